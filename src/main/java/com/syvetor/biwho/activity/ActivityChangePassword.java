/*
 * Lets a signed-in user change their password. Tapping the top-right "done" text reads and checks
 * the three entry fields. Only when all are non-empty and the two new entries match does
 * ChangePassword send the old and new password, each passed through MarketUtils.encrypt, with the
 * inherited token. On success it drops the saved "loginpwd" preference, shows a toast and closes
 * the screen. On failure it stops the loading dialog and leaves the rest to BaseCallback; the
 * forgot-password link opens ActivityForgotPwd instead.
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
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.net.BaseCallback;
import com.syvetor.biwho.net.Result;
import com.syvetor.biwho.utils.MarketUtils;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityChangePassword extends ActivityBase implements View.OnClickListener {
    private EditText et_password_old, et_password_new, et_password_new1;
    private TextView tv_forgotpwd;
    /**
     * Trimmed field values filled in by TopRightButtonClick. ChangePassword reads old_password and
     * new_password from here, so it may only run after validation has set them.
     */
    private String old_password,new_password,new_password1;

    public void onCreate(Bundle savedInstanceState) {
        // Android requires requestWindowFeature before setContentView. The container and top-bar
        // settings are given to ActivityBase before super.onCreate runs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_changepassword);
        LinearLayout container = (LinearLayout) findViewById(R.id.layout);
        SetContentLayout(container);
        super.showTopLayout(true);
        super.showTitleOrImage(1);
        super.setTopTitle(getResources().getString(R.string.change_password));
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.btn_back);
        super.SetIsShowRightTextview(true);
        super.SetRightTextviewStr(getResources().getString(R.string.done));
        super.onCreate(savedInstanceState);
        initView();
    }

    /*****控件及变量初始化*******/
    private void initView(){
        et_password_old = (EditText) findViewById(R.id.et_password_old);
        et_password_new = (EditText)findViewById(R.id.et_password_new);
        et_password_new1 = (EditText)findViewById(R.id.et_password_new1);
        tv_forgotpwd = (TextView)findViewById(R.id.tv_forgotpwd);

        tv_forgotpwd.setOnClickListener(this);
    }

    private void ChangePassword(){
        // dialog_loading is inherited, and the null checks let the request run without a dialog.
        // The confirmation entry is never sent; it is only compared locally.
        if(dialog_loading != null) {
            dialog_loading.create().show();
        }
        ApiClient.getApiService().changePassword(token, MarketUtils.encrypt(old_password),MarketUtils.encrypt(new_password)).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void data) {
                if(dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                // The saved login password under "loginpwd" no longer matches the account after
                // the change, so it is removed; apply writes it asynchronously.
                editor = sp.edit();
                editor.remove("loginpwd");
                editor.apply();
                Toast.makeText(ActivityChangePassword.this,getResources().getString(R.string.successfully),Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            protected void onFail(Call<Result<Void>> call, @Nullable Throwable t, @Nullable Response<Result<Void>> response) {
                // Stop the dialog first so it does not stay on screen after the request, then let
                // BaseCallback's default failure handling run.
                if(dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == tv_forgotpwd){
            Intent intent = new Intent(this, ActivityForgotPwd.class);
            startActivity(intent);
        }
    }

    @Override
    public void TopLeftButtonClick() {
        finish();
    }

    /**
     * Back closes the screen directly and returns true, so the key is consumed and not passed on
     * to the base handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void TopRightButtonClick() {
        // The checks run in order and stop at the first problem, each with its own toast: empty
        // old, empty new, empty confirmation, then mismatch. Values are trimmed, so "abc " and
        // "abc" count as equal, and an entry of only spaces counts as empty.
        old_password = et_password_old.getEditableText().toString().trim();
        if(old_password.equals("")){
            Toast.makeText(this,getResources().getString(R.string.reg_password_empty_tip),Toast.LENGTH_SHORT).show();
        }else{
            new_password = et_password_new.getEditableText().toString().trim();
            if(new_password.equals("")){
                Toast.makeText(this,getResources().getString(R.string.new_password_empty_tip),Toast.LENGTH_SHORT).show();
            }else{
                new_password1 = et_password_new1.getEditableText().toString().trim();
                if(new_password1.equals("")){
                    Toast.makeText(this,getResources().getString(R.string.new_password_confire_empty_tip),Toast.LENGTH_SHORT).show();
                }else{
                    if(!new_password.equals(new_password1)){
                        Toast.makeText(this,getResources().getString(R.string.password_equal_tip),Toast.LENGTH_SHORT).show();
                    }else{
                        ChangePassword();
                    }
                }
            }
        }
    }
}
