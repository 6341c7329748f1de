/*
 * Settings screen with two switches, for push and email notifications. The state is read from
 * preferences, where a missing key counts as 1 (on). A tap sends the opposite value to the server
 * through pushSwitch, and preferences and icons change only when that request succeeds. The
 * loading dialog is shown during the request and stopped on both success and failure. sp, editor,
 * token and dialog_loading are inherited from ActivityBase.
 */
package com.syvetor.biwho.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvetor.biwho.R;
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.net.BaseCallback;
import com.syvetor.biwho.net.Result;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityNotifications extends ActivityBase implements View.OnClickListener{
    private ImageView img_push;
    private ImageView img_email;
    private int push_notification;
    private int email_notification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notifications);
        // The layout's container is handed to ActivityBase, which is set up with a title and a
        // back-arrow left button before its onCreate runs.
        LinearLayout container = (LinearLayout)findViewById(R.id.layout);
        SetContentLayout(container);
        super.showTopLayout(true);
        super.showTitleOrImage(1);
        super.setTopTitle(getResources().getString(R.string.notifications));
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.btn_back);
        super.onCreate(savedInstanceState);

        initView();
        setView();
    }
    private void initView(){
        img_push = (ImageView)findViewById(R.id.img_push);
        img_email = (ImageView)findViewById(R.id.img_email);

        img_push.setOnClickListener(this);
        img_email.setOnClickListener(this);
    }
    /**
     * Reloads both cached values from preferences and redraws; a stored value other than 0 or 1
     * leaves that icon unchanged.
     */
    private void setView(){
        push_notification = sp.getInt("push_notification",1);
        email_notification = sp.getInt("email_notification",1);
        if(push_notification==0){
            img_push.setImageResource(R.mipmap.switch_off);
        }else if(push_notification==1){
            img_push.setImageResource(R.mipmap.switch_on);
        }
        if(email_notification==0){
            img_email.setImageResource(R.mipmap.switch_off);
        }else if(email_notification==1){
            img_email.setImageResource(R.mipmap.switch_on);
        }
    }

    private void setNotification(final String type, final int value){
        if(dialog_loading!=null){
            dialog_loading.create().show();
        }

        ApiClient.getApiService().pushSwitch(token,type,value).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void data) {
                if(dialog_loading!=null){
                    dialog_loading.DialogStop();
                }

                // The preference key is the same string as the server type, so only the toggled
                // setting is written.
                if(type.equals("push_notification")){
                    editor = sp.edit();
                    editor.putInt("push_notification",value);
                    editor.apply();
                }else if(type.equals("email_notification")){
                    editor = sp.edit();
                    editor.putInt("email_notification",value);
                    editor.apply();
                }
                setView();
            }

            @Override
            protected void onFail(Call<Result<Void>> call, @Nullable Throwable t, @Nullable Response<Result<Void>> response) {
                if(dialog_loading!=null){
                    dialog_loading.DialogStop();
                }
                // On failure the preferences and icons keep their old state, and the base callback
                // handles the error.
                super.onFail(call, t, response);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v==img_push){
            // With push_notification 1, for example, a tap sends 0; the icon turns off only after
            // the request succeeds.
            if(push_notification==1){
                setNotification("push_notification",0);
            }else if(push_notification==0){
                setNotification("push_notification",1);
            }
        }else if(v==img_email){
            if(email_notification==1){
                setNotification("email_notification",0);
            }else if(email_notification==0){
                setNotification("email_notification",1);
            }
        }
    }
    @Override
    public void TopLeftButtonClick() {
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The back key finishes the screen, the same as the top-left button.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            finish();
            result =true;
        }else{
            result =super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
