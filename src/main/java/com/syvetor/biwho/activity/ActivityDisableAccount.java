/*
 * Lets a signed-in user disable their account after re-entering the password. The top-right button
 * reads the trimmed password into a field, rejects an empty one with a toast, and otherwise asks
 * for confirmation in a Dialog_Model. Only the dialog's positive button calls DisableAccount,
 * which sends the inherited token with the encrypted password. A successful reply wipes the stored
 * user data and restarts the app at ActivityLogOrReg in a fresh task, while a failure hands
 * control to the callback's base failure handling. The forgot-password link opens
 * ActivityForgotPwd, and both the back key and the top-left button just close the screen.
 */
package com.syvetor.biwho.activity;

import android.content.DialogInterface;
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
import com.syvetor.biwho.common.Dialog_Model;
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.net.BaseCallback;
import com.syvetor.biwho.net.Result;
import com.syvetor.biwho.utils.MarketUtils;

import retrofit2.Response;

/**
 * 设置---禁用账号
 *
 */
public class ActivityDisableAccount extends ActivityBase implements View.OnClickListener{
    /**
     * 密码
     */
    private String password;
    /**
     * 输入密码
     */
    private EditText et_password;
    /**
     * 遗忘密码
     */
    private TextView tv_forgotpwd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
        this.setContentView(R.layout.activity_disableaccount);
        LinearLayout container = findViewById(R.id.layout);
        SetContentLayout(container);
        super.showTopLayout(true); // 显示top
        super.showTitleOrImage(1); // 0显示文字,1显示图片
        super.setTopTitle(getResources().getString(R.string.disable_your_account)); // 设置Top中间文字
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.btn_back);
        super.SetIsShowRightTextview(true);
        super.SetRightTextviewStr(getResources().getString(R.string.done));
        // The top-bar setters all run before super.onCreate, and initView runs after
        // setContentView so findViewById can find the inflated views.
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView(){
        et_password = findViewById(R.id.et_password);
        tv_forgotpwd = findViewById(R.id.tv_forgotpwd);
        tv_forgotpwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The view is compared by identity with the field set in initView, so only the
        // forgot-password link reacts here.
        if(v == tv_forgotpwd){
            Intent intent = new Intent(this,ActivityForgotPwd.class);
            startActivity(intent);
        }
    }

    /**
     * 禁用账号
     */
    private void DisableAccount(){
        // The loading dialog is inherited and may be null, so every show and stop is guarded.
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }
        // The password captured in TopRightButtonClick goes through MarketUtils.encrypt and is
        // sent with the session token; the call runs asynchronously and its result arrives in one
        // of the two callbacks below.
        ApiClient.getApiService().disableAccount(token, MarketUtils.encrypt(password)).enqueue(new BaseCallback<Void>(){
            @Override
            protected void onSuccess(retrofit2.Call<Result<Void>> call, Void data) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                // Stored user data in the shared preferences is cleared before navigating, so the
                // next screen starts signed out.
                MarketUtils.ClearUserInfo(sp);
                Intent intent = new Intent();
                intent.setClass(ActivityDisableAccount.this, ActivityLogOrReg.class);
                // NEW_TASK together with CLEAR_TASK removes every existing activity of the task
                // before ActivityLogOrReg starts, so back cannot return to screens of the disabled
                // account.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            protected void onFail(retrofit2.Call<Result<Void>> call, @Nullable Throwable t, @Nullable Response<Result<Void>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                // Once the dialog is stopped, reporting the failure is left to BaseCallback's own
                // handling.
                super.onFail(call, t, response);
            }
        });
    }

    @Override
    public void TopLeftButtonClick() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed: the screen finishes and returning true keeps the event from the
        // default handling, while other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void TopRightButtonClick() {
        // Trimming makes input of only spaces count as empty, e.g. "  " becomes "" and triggers
        // the tip below, while " pw " is stored as "pw".
        password = et_password.getEditableText().toString().trim();
        if(password.equals("")){
            Toast.makeText(this, getResources().getString(R.string.reg_password_empty_tip),Toast.LENGTH_SHORT).show();
            return;
        }
        Dialog_Model.Builder builder = new Dialog_Model.Builder(this);
        builder.setCannel(true);
        builder.setTitle(getResources().getString(R.string.disable_account_confirm));
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request starts only from the positive button, so cancelling or dismissing
                // the dialog leaves the account untouched.
                DisableAccount();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
