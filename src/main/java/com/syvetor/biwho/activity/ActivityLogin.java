/*
 * Signs a user in with email and password. On create, the last email stored under loginname in the
 * shared preferences is put back into the email field. Tapping sign-in validates both inputs,
 * takes the current time in seconds as a nonce, and turns the password into a three-step digest
 * that mixes in the nonce. It then sends the email, digest and nonce to the login call. On success
 * the returned UserInfo is saved and the email remembered, and the user goes to ActivityMain or
 * ActivityMoreInfo depending on whether a bio is present; a broadcast is then sent and this screen
 * closes.
 */
package com.syvetor.biwho.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetor.biwho.R;
import com.syvetor.biwho.model.UserInfo;
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.net.BaseCallback;
import com.syvetor.biwho.net.Result;
import com.syvetor.biwho.utils.MD5;
import com.syvetor.biwho.utils.MarketUtils;

import java.util.Calendar;
import java.util.Date;

import retrofit2.Response;

/**
 * 登录界面
 * 
 */
public class ActivityLogin extends ActivityBase implements View.OnClickListener{
    /**
     * 输入邮箱的布局
     */
    private LinearLayout layout_email;
    /**
     * 输入密码的布局
     */
    private LinearLayout layout_password;
    /**
     * 输入邮箱
     */
    private EditText et_email;
    /**
     * 输入密码
     */
    private EditText et_password;
    /**
     * 忘记密码
     */
    private TextView tv_forgetPwd;
    /**
     * 登录
     */
    private TextView tv_signin;

    /**
     * 登录邮箱地址
     */
    private String email;
    /**
     * 登录密码
     */
    private String password;
    /**
     * 密码
     */
    private String password_1;
    /**
     * 时间戳(秒)
     */
    private long nonce;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		this.setContentView(R.layout.activity_login);
        LinearLayout container = findViewById(R.id.layout);
        SetContentLayout(container);
        super.showTopLayout(true); // 显示top
        super.showTitleOrImage(1); // 0显示文字,1显示图片
        super.setTopTitle(getResources().getString(R.string.login)); // 设置Top中间文字
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.btn_back);
		super.onCreate(savedInstanceState);
        initView();
        // The empty default means nothing is prefilled on first use; the value is written by an
        // earlier successful login in onClick.
        String em = sp.getString("loginname", "");
        if (!em.equals("")) {
            et_email.setText(em);
        }
	}

    /**
     * 初始化界面
     */
    private void initView(){
        layout_email = findViewById(R.id.layout_email);
        layout_password = findViewById(R.id.layout_password);
        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
        tv_forgetPwd = findViewById(R.id.tv_forgetPwd);
        tv_signin = findViewById(R.id.tv_signin);

        tv_forgetPwd.setOnClickListener(this);
        tv_signin.setOnClickListener(this);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_forgetPwd:
                Intent intent = new Intent(this,ActivityForgotPwd.class);
                startActivity(intent);
                break;
            case R.id.tv_signin:
                email = et_email.getEditableText().toString().trim();
                if(email.equals("")){
                    Toast.makeText(this, getResources().getString(R.string.reg_email_empty_tip),Toast.LENGTH_SHORT).show();
                    return;
                }
                password = et_password.getEditableText().toString().trim();
                // password_1 keeps the trimmed plain text, because password itself is overwritten
                // with the digest further down.
                password_1 = password;
                if(password.equals("")){
                    Toast.makeText(this, getResources().getString(R.string.reg_password_empty_tip),Toast.LENGTH_SHORT).show();
                    return;
                }

                Calendar currentCal = Calendar.getInstance();
                Date currentDate = new Date();

                currentCal.setTime(currentDate);
                // Integer division drops the milliseconds, so 12345 ms becomes 12; the same value
                // goes into the digest and is also sent as its own parameter.
                nonce = (currentCal.getTimeInMillis() / 1000);
                try {
                    // The digest takes three chained steps: encryptToSHA of the password, then
                    // getMD5 of that, then getMD5 of that result followed by the nonce's decimal
                    // digits. If any step throws, the exception is swallowed and password keeps
                    // the trimmed input.
                    String temp = MD5.encryptToSHA(password);
                    String temp2 = MD5.getMD5(temp);
                    String temp3 = MD5.getMD5(temp2 + String.valueOf(nonce));
                    password = temp3;
                } catch (Exception e) {
                }
                if(dialog_loading != null){
                    dialog_loading.create().show();
                }
                // Sends the email, the digest and the nonce as a decimal string; the reply arrives
                // asynchronously in one of the callbacks below.
                ApiClient.getApiService().loginUser(email, password, String.valueOf(nonce)).enqueue(new BaseCallback<UserInfo>(){

                    @Override
                    protected void onSuccess(retrofit2.Call<Result<UserInfo>> call, UserInfo data) {
                        if(dialog_loading != null){
                            dialog_loading.DialogStop();
                        }
                        // User data from the reply is saved through MarketUtils before any
                        // navigation happens.
                        MarketUtils.SaveUserInfo_Login(sp,data);
                        // Only the email is remembered for prefilling, any loginpwd entry is
                        // removed, and commit writes the change synchronously.
                        if (!email.equals("") && !password.equals("")) {
                            editor = sp.edit();
                            editor.putString("loginname", email);
                            editor.remove("loginpwd");
                            editor.commit();
                        }

                        // A user whose plus data exists with a non-empty bio goes to the main
                        // screen; a null plus or an empty bio leads to ActivityMoreInfo instead.
                        if(data.plus != null && !data.plus.bio.equals("")) {
                            Intent intent = new Intent(ActivityLogin.this, ActivityMain.class);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(ActivityLogin.this, ActivityMoreInfo.class);
                            startActivity(intent);
                        }
                        Intent intent = new Intent();
                        // The broadcast carries only this fixed action, and any receiver
                        // registered for it reacts before or while this screen finishes.
                        intent.setAction("com.syvetor.lgbtwho.closelogorreg");
                        sendBroadcast(intent);
                        finish();
                    }

                    @Override
                    protected void onFail(retrofit2.Call<Result<UserInfo>> call, @Nullable Throwable t, @Nullable Response<Result<UserInfo>> response) {
                        // The base failure handling runs first, and the loading dialog is stopped
                        // afterwards.
                        super.onFail(call, t, response);
                        if (dialog_loading != null) {
                            dialog_loading.DialogStop();
                        }
                    }
                });
                break;
        }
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
