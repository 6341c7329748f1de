/*
 * Resets a forgotten password in two server steps keyed by the email address. Tapping send-code
 * reads the email and asks the server to send a verification code. On success it locks the button
 * and runs Daojishi, a background countdown that posts one message per second to the handler, so
 * the button text counts down and the button unlocks at zero. Tapping done re-reads the email,
 * code and new password, stops at the first empty one with its own tip, and sends all three to the
 * reset call, with the password passed through MarketUtils.encrypt; success shows a toast and
 * closes the screen. The fields email, code, password and backtime are shared by the click
 * handler, the network callbacks and the countdown thread.
 */
package com.syvetor.biwho.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetor.biwho.R;
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.net.BaseCallback;
import com.syvetor.biwho.net.Result;
import com.syvetor.biwho.utils.MarketUtils;

import retrofit2.Response;

/**
 * 忘记密码
 *
 */
public class ActivityForgotPwd extends ActivityBase implements View.OnClickListener{
    /**
     * 输入邮箱的布局
     */
    private LinearLayout layout_email;
    /**
     * 输入验证码的布局
     */
    private LinearLayout layout_verifycode;
    /**
     * 输入密码的布局
     */
    private LinearLayout layout_password;
    /**
     * 输入邮箱
     */
    private EditText et_email;
    /**
     * 发送验证码
     */
    private TextView tv_send_code;
    /**
     * 验证码
     */
    private EditText et_verifycode;
    /**
     * 密码
     */
    private EditText et_password;
    /**
     * 完成
     */
    private TextView tv_done;


    /**
     * 重新发送验证码的倒计时(秒)
     */
    private int backtime = 60;
    /**
     * 邮箱地址
     */
    private String email;
    /**
     * 验证码
     */
    private String code;
    /**
     * 密码
     */
    private String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
        this.setContentView(R.layout.activity_forgotpwd);
        LinearLayout container = findViewById(R.id.layout);
        SetContentLayout(container);
        super.showTopLayout(true); // 显示top
        super.showTitleOrImage(1); // 0显示文字,1显示图片
        super.setTopTitle(getResources().getString(R.string.reset_password)); // 设置Top中间文字
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.btn_back);
        // No top-right button is enabled here; the done view in the layout submits the form
        // instead.
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView(){
        et_email = findViewById(R.id.et_email);
        tv_send_code = findViewById(R.id.tv_send_code);
        et_verifycode = findViewById(R.id.et_verifycode);
        et_password = findViewById(R.id.et_password);
        tv_done = findViewById(R.id.tv_done);
        layout_email = findViewById(R.id.layout_email);
        layout_verifycode = findViewById(R.id.layout_verifycode);
        layout_password = findViewById(R.id.layout_password);


        tv_send_code.setOnClickListener(this);
        tv_done.setOnClickListener(this);
        // The three focus listeners below follow one rule: the layout wrapping the focused input
        // gets the black border and goes back to gray when focus leaves.
        et_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    layout_email.setBackgroundResource(R.drawable.bg_bk_black);
                }else{
                    layout_email.setBackgroundResource(R.drawable.bg_bk_gray);
                }
            }
        });
        et_verifycode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    layout_verifycode.setBackgroundResource(R.drawable.bg_bk_black);
                }else{
                    layout_verifycode.setBackgroundResource(R.drawable.bg_bk_gray);
                }
            }
        });
        et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    layout_password.setBackgroundResource(R.drawable.bg_bk_black);
                }else{
                    layout_password.setBackgroundResource(R.drawable.bg_bk_gray);
                }
            }
        });
    }

    /**
     * 发送验证码
     */
    private void SendCode(){
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }
        // Only the trimmed email read in onClick is sent for this step.
        ApiClient.getApiService().resetPwdSendCode(email).enqueue(new BaseCallback<Void>(){
            @Override
            protected void onSuccess(retrofit2.Call<Result<Void>> call, Void data) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                Toast.makeText(ActivityForgotPwd.this,getResources().getString(R.string.sendcode_tip), Toast.LENGTH_SHORT).show();
                // The button is locked only after the server accepts the request, so a failed send
                // leaves it tappable for a retry.
                tv_send_code.setClickable(false);
                tv_send_code.setBackgroundResource(R.drawable.gray_bg);
                // Starts the 60-second countdown that later unlocks the button.
                Daojishi();
            }

            @Override
            protected void onFail(retrofit2.Call<Result<Void>> call, @Nullable Throwable t, @Nullable Response<Result<Void>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });
    }

    private void ResetPassword(){
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }
        // Sends the email, the typed code and the new password passed through MarketUtils.encrypt,
        // all read in onClick just before this call.
        ApiClient.getApiService().resetPwd(email,code,MarketUtils.encrypt(password)).enqueue(new BaseCallback<Void>(){
            @Override
            protected void onSuccess(retrofit2.Call<Result<Void>> call, Void data) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                Toast.makeText(ActivityForgotPwd.this, getResources().getString(R.string.resetpwd_success),Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            protected void onFail(retrofit2.Call<Result<Void>> call, @Nullable Throwable t, @Nullable Response<Result<Void>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; only the two views registered in initView reach this method.
        switch (v.getId()){
            case R.id.tv_send_code:
                email = et_email.getEditableText().toString().trim();
                if(email.equals("")){
                    Toast.makeText(this, getResources().getString(R.string.reg_email_empty_tip),Toast.LENGTH_SHORT).show();
                    return;
                }
                SendCode();
                break;
            case R.id.tv_done:
                // Fields are checked in the order email, code, password, and the first empty one
                // shows its own tip and ends the click without a request.
                email = et_email.getEditableText().toString().trim();
                if(email.equals("")){
                    Toast.makeText(this, getResources().getString(R.string.reg_email_empty_tip),Toast.LENGTH_SHORT).show();
                    return;
                }
                code = et_verifycode.getEditableText().toString().trim();
                if(code.equals("")){
                    Toast.makeText(this, getResources().getString(R.string.sendcode_empty_tip),Toast.LENGTH_SHORT).show();
                    return;
                }
                password = et_password.getEditableText().toString().trim();
                if(password.equals("")){
                    Toast.makeText(this, getResources().getString(R.string.reg_password_empty_tip),Toast.LENGTH_SHORT).show();
                    return;
                }
                ResetPassword();
                break;
        }
    }

    /**
     *60秒倒计时
     */
    private void Daojishi() {
        // Resetting to 60 before the thread starts makes each successful send begin a full minute.
        backtime = 60;
        // The countdown runs off the main thread so sleeping does not block the UI; it never
        // touches views itself and only posts messages to handler.
        new Thread(new Runnable() {
            public void run() {
                while (backtime > 0) {
                    try {
                        // Each pass sleeps one second and then decrements. Starting from 60, the
                        // first tick leaves 59 and the sixtieth leaves 0, so 59 update messages
                        // are followed by one finish message.
                        Thread.sleep(1000);
                        backtime--;
                        // 301 marks the end of the countdown and 302 a remaining-seconds update;
                        // handler switches on exactly these two values.
                        if (backtime == 0) {
                            Message message = new Message();
                            message.what = 301;
                            handler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = 302;
                            handler.sendMessage(message);
                        }
                    } catch (InterruptedException e) {
                        // An interrupted sleep is printed and the loop goes on with backtime
                        // unchanged, since the decrement is skipped.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * This handler is created while the activity is constructed on the main thread, so it binds to
     * the main looper and handleMessage runs where views may be changed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 301:
                    // At the end of the countdown the button is made clickable and enabled again,
                    // and its send background and label are restored.
                    tv_send_code.setClickable(true);
                    tv_send_code.setBackgroundResource(R.drawable.sendcode_bg);
                    tv_send_code.setText(getResources().getString(R.string.send));
                    tv_send_code.setEnabled(true);
                    super.handleMessage(msg);
                    break;
                case 302:
                    // Shows the current backtime as plain text, e.g. 59 after the first second.
                    tv_send_code.setText(backtime + "");
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        backtime = 0;   // the countdown thread ends at its next tick
        // Passing null clears every message and callback still queued on this handler, so ticks
        // that were already posted are not delivered after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void TopLeftButtonClick() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and finishes the screen; other keys fall through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
