/*
 * Changes the account's sign-in e-mail. The Done button on the top bar checks that the old e-mail,
 * the new e-mail and the password are all filled in, then ChangeEmail sends them with the token
 * and with the password passed through MarketUtils.encrypt. On success the new address is saved
 * under the login name preference, a toast confirms it and the screen closes. On failure the
 * spinner stops and the base callback handles the error.
 */
package com.syvetor.biwho.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syvetor.biwho.R;
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.net.BaseCallback;
import com.syvetor.biwho.net.Result;
import com.syvetor.biwho.utils.MarketUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Settings: changes the sign-in e-mail; the password confirms it.
 */
public class ActivityChangeEmail extends ActivityBase {
    /**
     * Read only when Done is pressed; nothing is validated as it is typed.
     */
    private EditText et_email_old, et_email_new, et_password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_changeemail);
        LinearLayout container = (LinearLayout) findViewById(R.id.layout);
        SetContentLayout(container);
        super.showTopLayout(true);
        super.showTitleOrImage(1);
        super.setTopTitle(getResources().getString(R.string.change_email));
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.btn_back);
        super.SetIsShowRightTextview(true);
        super.SetRightTextviewStr(getResources().getString(R.string.done));
        super.onCreate(savedInstanceState);

        et_email_old = (EditText) findViewById(R.id.et_email_old);
        et_email_new = (EditText) findViewById(R.id.et_email_new);
        et_password = (EditText) findViewById(R.id.et_password);
    }

    /**
     * new_email is final because the success callback saves it after the reply arrives.
     */
    private void ChangeEmail(String old_email, final String new_email, String password) {
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }
        // The old e-mail is sent as typed; only the password is passed through encrypt.
        ApiClient.getApiService().changeEmail(token, old_email, new_email, MarketUtils.encrypt(password)).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void data) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                // The sign-in screen fills its e-mail field from "loginname".
                editor = sp.edit();
                editor.putString("loginname", new_email);
                editor.apply();
                Toast.makeText(ActivityChangeEmail.this, getResources().getString(R.string.successfully), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            protected void onFail(Call<Result<Void>> call, @Nullable Throwable t, @Nullable Response<Result<Void>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });
    }

    @Override
    public void TopLeftButtonClick() {
        finish();
    }

    @Override
    public void TopRightButtonClick() {
        // All three are trimmed, so a field of only spaces counts as empty, and a password with
        // outer spaces is sent without them.
        String old_email = et_email_old.getEditableText().toString().trim();
        String new_email = et_email_new.getEditableText().toString().trim();
        String password = et_password.getEditableText().toString().trim();
        // Fields are checked in screen order and only the first empty one gets a toast; nothing is
        // sent until all three have text.
        if (old_email.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.reg_email_empty_tip), Toast.LENGTH_SHORT).show();
        } else if (new_email.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.new_email_empty_tip), Toast.LENGTH_SHORT).show();
        } else if (password.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.reg_password_empty_tip), Toast.LENGTH_SHORT).show();
        } else {
            ChangeEmail(old_email, new_email, password);
        }
    }
}
