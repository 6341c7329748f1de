/*
 * Settings screen: each row opens another screen (notifications, blocked users, email, password,
 * feedback, account disabling, about, or a web page for the privacy policy or terms), and the
 * stored nickname is shown at the top. Sign out asks for confirmation and then calls the logout
 * API. Whether that call succeeds or fails, local user data is cleared and the app restarts at
 * ActivityLogOrReg in a fresh task. Views are bound in initView after super.onCreate, and setView
 * fills the nickname from sp.
 */
package com.syvetor.biwho.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvetor.biwho.LGBTWhoApplication;
import com.syvetor.biwho.R;
import com.syvetor.biwho.common.Dialog_Model;
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.net.BaseCallback;
import com.syvetor.biwho.net.Result;
import com.syvetor.biwho.utils.MarketUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 定义：设置页面（Me点击进入的页面）
*/

public class ActivitySetting extends ActivityBase implements View.OnClickListener {

    /**
     * One row per setting; each has this activity as click listener, and onClick matches them by
     * reference.
     */
    private RelativeLayout  layout_notifications;
    private RelativeLayout  layout_blocked_profiles;
    private RelativeLayout  layout_email_address;
    private RelativeLayout  layout_password;
    private RelativeLayout  layout_send_us_feedback;
    private RelativeLayout  layout_disable_your_account;
    private RelativeLayout  layout_sign_out;
    private RelativeLayout  layout_about;
    private RelativeLayout  layout_privacy_policy;
    private RelativeLayout  layout_terms_conditions;
    /**
     * Shows the nickname stored in sp.
     */
    private TextView tv_name;

    // ----------------------------------------- Activity Override Start --------------------------------------//
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        // The container and top bar are handed to ActivityBase before super.onCreate runs;
        // initView and setView follow it.
        LinearLayout container = (LinearLayout) findViewById(R.id.layout);
        SetContentLayout(container);
        super.showTopLayout(true);
        super.showTitleOrImage(1);
        super.setTopTitle(getResources().getString(R.string.setting));

        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.btn_back);
        super.onCreate(savedInstanceState);

        initView();
        setView();
    }

    // -------------------------------------- Activity Override End ------------------------------------//

    // ------------------------------------- 页面加载 start-----------------------------------------------//
    /**
     * 初始化界面控件
     */
    private void initView(){
        layout_notifications = (RelativeLayout) findViewById(R.id.layout_notifications);
        layout_blocked_profiles = (RelativeLayout) findViewById(R.id.layout_blocked_profiles);
        layout_email_address = (RelativeLayout) findViewById(R.id.layout_email_address);
        layout_password = (RelativeLayout) findViewById(R.id.layout_password);
        layout_send_us_feedback = (RelativeLayout) findViewById(R.id.layout_send_us_feedback);
        layout_disable_your_account = (RelativeLayout) findViewById(R.id.layout_disable_your_account);
        layout_sign_out = (RelativeLayout) findViewById(R.id.layout_sign_out);
        layout_about = (RelativeLayout) findViewById(R.id.layout_about);
        layout_privacy_policy = (RelativeLayout) findViewById(R.id.layout_privacy_policy);
        layout_terms_conditions = (RelativeLayout) findViewById(R.id.layout_terms_conditions);
        tv_name = (TextView)findViewById(R.id.tv_name);
        layout_notifications.setOnClickListener(this);
        layout_blocked_profiles.setOnClickListener(this);
        layout_email_address.setOnClickListener(this);
        layout_password.setOnClickListener(this);
        layout_send_us_feedback.setOnClickListener(this);
        layout_disable_your_account.setOnClickListener(this);
        layout_sign_out.setOnClickListener(this);
        layout_about.setOnClickListener(this);
        layout_privacy_policy.setOnClickListener(this);
        layout_terms_conditions.setOnClickListener(this);
    }

    private void setView(){
        // Shows an empty string when no nickname is stored.
        tv_name.setText(sp.getString("nickname",""));
    }
    // ------------------------------------- 页面加载 end-----------------------------------------------//

    // ------------------------------------- Call api start-----------------------------------------------//
    private void LogOut(){
        // dialog_loading, token and sp are inherited from ActivityBase; the loading dialog is
        // shown only when it exists.
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }

        // Both callbacks do the same local sign-out, so the user ends up signed out locally
        // whether the server answers with an error or the request throws.
        ApiClient.getApiService().logout(token).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void data) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                // Clears the stored user info and the cached comment info in the application
                // object before leaving, so the next screen starts signed out.
                MarketUtils.ClearUserInfo(sp);
                LGBTWhoApplication.getInstance().set_commentInfo(null);
                Intent intent = new Intent();
                intent.setClass(ActivitySetting.this, ActivityLogOrReg.class);
                // NEW_TASK with CLEAR_TASK removes every activity in the current task, so pressing
                // back on the login screen cannot return to a signed-in page; finish then closes
                // this one as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            protected void onFail(Call<Result<Void>> call, @Nullable Throwable t, @Nullable Response<Result<Void>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                // Kept identical to onSuccess; any change to the sign-out steps must be made in
                // both callbacks.
                MarketUtils.ClearUserInfo(sp);
                LGBTWhoApplication.getInstance().set_commentInfo(null);
                Intent intent = new Intent();
                intent.setClass(ActivitySetting.this, ActivityLogOrReg.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
    // ------------------------------------- Call api end-----------------------------------------------//

    // ------------------------------------- 页面跳转 start---------------------------------------------//

    /**
     * 控件点击事件
    */
    @Override
    public void onClick(View v) {
        // Every row except sign out only starts another activity, and this screen stays on the
        // back stack.
        if(v == layout_notifications){
            Intent intent = new Intent();
            intent.setClass(this, ActivityNotifications.class);
            startActivity(intent);
        }
        else if(v == layout_blocked_profiles){
            Intent intent = new Intent();
            intent.setClass(this, ActivityBlockedUsers.class);
            startActivity(intent);
        }
        else if(v == layout_email_address){
            Intent intent = new Intent();
            intent.setClass(this, ActivityChangeEmail.class);
            startActivity(intent);
        }
        else if(v == layout_password){
            Intent intent = new Intent();
            intent.setClass(this, ActivityChangePassword.class);
            startActivity(intent);
        }
        else if(v == layout_send_us_feedback){
            Intent intent = new Intent();
            intent.setClass(this, ActivityFeedback.class);
            startActivity(intent);
        }
        else if(v == layout_disable_your_account){
            Intent intent = new Intent();
            intent.setClass(this, ActivityDisableAccount.class);
            startActivity(intent);
        }
        else if(v == layout_sign_out){
            // Sign out goes through a cancelable confirmation; only the positive button calls
            // LogOut.
            Dialog_Model.Builder builder = new Dialog_Model.Builder(this);
            builder.setCannel(true);
            builder.setTitle(getResources().getString(R.string.sign_out_tip));
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // LogOut only starts the asynchronous request; this activity finishes later,
                    // from its callback.
                    LogOut();
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        else if(v == layout_about){
            Intent intent = new Intent();
            intent.setClass(this, ActivityAbout.class);
            startActivity(intent);
        }
        else if(v == layout_privacy_policy){
            Intent intent = new Intent();
            intent.setClass(this, ActivityDefaultWeb.class);
            // ActivityDefaultWeb receives a title extra and a url extra; the two policy rows
            // differ only in these values.
            intent.putExtra("title",getResources().getString(R.string.privacy_policy));
            intent.putExtra("url","https://app.example/privacy.html");
            startActivity(intent);
        }
        else if(v == layout_terms_conditions){
            Intent intent = new Intent();
            intent.setClass(this, ActivityDefaultWeb.class);
            intent.putExtra("title",getResources().getString(R.string.terms_conditions));
            intent.putExtra("url","https://app.example/terms.html");
            startActivity(intent);
        }
    }
    // ------------------------------------- 页面跳转 end-----------------------------------------------//

    // 处理Top back按钮点击事件
    @Override
    public void TopLeftButtonClick(){
        // Same as the back key below: finishes with no confirmation.
        finish();
    }

    // 处理系统回退逻辑(物理键的回退)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
}
