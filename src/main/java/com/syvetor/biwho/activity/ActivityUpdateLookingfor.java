/*
 * Edits "looking for" preferences: a gender string, a dating-type string and an age range. The two
 * strings use '0'/'1' characters, where position i selects element i of a string array. Values
 * load from sp into fields and labels. Tapping a row opens a popup anchored at layout_bottom. The
 * inner receiver accepts three choice actions and updates the matching field and label. The
 * receiver is registered in onCreate and unregistered in onDestroy. The done button sends gender,
 * dating type and both ages with the token. On success, the profile is refetched, saved to sp, a
 * refresh action is broadcast and the screen closes.
 */
package com.syvetor.biwho.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvetor.biwho.LGBTWhoApplication;
import com.syvetor.biwho.R;
import com.syvetor.biwho.common.PopWindow_ChoiseAgeRange;
import com.syvetor.biwho.common.PopWindow_ChoiseLookfor;
import com.syvetor.biwho.common.PopWindow_ChoiseShowMe;
import com.syvetor.biwho.model.UserInfo;
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.net.BaseCallback;
import com.syvetor.biwho.net.Result;
import com.syvetor.biwho.utils.MarketUtils;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityUpdateLookingfor extends ActivityBase implements View.OnClickListener {

    private RelativeLayout layout_interested_in,layout_purpose,layout_location,layout_age_range;
    private TextView tv_interested_in,tv_purpose,tv_location,tv_age_range;

    //屏幕的宽和高
    private int ScreenWidth,ScreenHeight;
    /**
     * Kept as a field so that onDestroy unregisters the same instance that onCreate registered.
     */
    private MyBroadcastReciver myReceiver ;
    // looking for 的 内容
    private String gender,dating_type;
    /**
     * Plain ages shown as "min - max"; 0 and 0 when sp holds nothing.
     */
    private int min_age,max_age;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_updatelookingfor);
        LinearLayout m_LinearLayout = (LinearLayout) findViewById(R.id.layout);
        SetContentLayout(m_LinearLayout);
        super.showTopLayout(true);
        super.showTitleOrImage(1);
        super.setTopTitle(getResources().getString(R.string.looking_for)); //注意 这里的tittle
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.btn_back);
        super.SetIsShowRightTextview(true);
        super.SetRightTextviewStr(getResources().getString(R.string.done));

        super.onCreate(savedInstanceState);

        //获取屏幕的信息
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        ScreenWidth = wm.getDefaultDisplay().getWidth(); //得到手机的屏幕宽和高
        ScreenHeight = wm.getDefaultDisplay().getHeight();

        //注册 我自定义的 广播
        myReceiver=new MyBroadcastReciver();
        // These three actions match the branches in MyBroadcastReciver.onReceive. Any other action
        // reaching the receiver falls through every branch and is ignored.
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.syvetor.lgbtwho.choiseagerange");
        intentFilter.addAction("com.syvetor.lgbtwho.choiselookfor");
        intentFilter.addAction("com.syvetor.lgbtwho.choiseshowme");
        registerReceiver(myReceiver, intentFilter);
        initView();
        setView();

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    private void initView() {
        layout_interested_in = (RelativeLayout)findViewById(R.id.layout_interested_in);
        layout_purpose = (RelativeLayout)findViewById(R.id.layout_purpose);
        layout_location = (RelativeLayout)findViewById(R.id.layout_location);
        layout_age_range = (RelativeLayout)findViewById(R.id.layout_age_range);
        tv_interested_in = (TextView)findViewById(R.id.tv_interested_in);
        tv_purpose = (TextView)findViewById(R.id.tv_purpose);
        tv_location = (TextView)findViewById(R.id.tv_location);
        tv_age_range= (TextView)findViewById(R.id.tv_age_range);

        layout_interested_in.setOnClickListener(this);
        layout_purpose.setOnClickListener(this);
        layout_location.setOnClickListener(this);
        layout_age_range.setOnClickListener(this);
    }

    private void setView() {
        // The default is eight '0' characters, so with nothing saved no entry is selected and the
        // label is empty.
        gender = sp.getString("lookfor_gender", "00000000"); // 00000000 转成文字
        String [] looking_forArr = getResources().getStringArray(R.array.looking_for_gender);
        String message = "";
        char[] genderArr = gender.toCharArray();
        // Labels are built only when the string length equals the array length; otherwise the
        // label is left empty. For example, "10100000" against eight labels gives elements 0 and
        // 2, comma-joined.
        if (looking_forArr.length == genderArr.length) {
            for (int i = 0; i < genderArr.length; i++) {
                if (String.valueOf(genderArr[i]).equals("1")) {
                    message = message + looking_forArr[i] + ",";
                }
            }
        }
        // Drops the comma left after the last label.
        if (!message.equals("")) {
            message = message.substring(0, message.length() - 1);
        }
        tv_interested_in.setText(message);

        // An empty default gives an empty label, since the loop below never runs.
        dating_type = sp.getString("lookfor_dating_type", "");
        setView_dating_type();

        min_age = sp.getInt("lookfor_min_age", 0);// 得到 最小年龄
        max_age = sp.getInt("lookfor_max_age", 0);
        tv_age_range.setText(min_age + " - " + max_age);
    }

    /**
     * Unlike the gender decoding, this stops at the shorter of the string and the array instead of
     * requiring equal lengths. It also joins with ", ", so two characters are trimmed. For
     * example, "011" gives elements 1 and 2 joined by a comma and a space.
     */
    private void setView_dating_type(){
        char[] datingtypeArr=dating_type.toCharArray();
        String [] defaultArr = getResources().getStringArray(R.array.connnections_open_to);
        String message ="";
        for(int i=0;i< datingtypeArr.length && i < defaultArr.length;i++){
            if(String.valueOf(datingtypeArr[i]).equals("1")){
                message = message+defaultArr[i]+", ";
            }
        }
        if(!message.equals("")){
            message =message.substring(0, message.length()-2);
        }
        tv_purpose.setText(message);
    }

    /**
     * Sends the current fields, including any values changed through the popups since setView ran.
     */
    private  void UpdateLookfor() // token, gender, dating_type, min_age, max_age  这5个参数 来更新lookfor
    {
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }

        ApiClient.getApiService()
                .updateUserLookfor(token, gender, dating_type, min_age, max_age)
                .enqueue(new BaseCallback<Void>() {
                    @Override
                    protected void onSuccess(Call<Result<Void>> call, Void data) {
                        if (dialog_loading != null) {
                            dialog_loading.DialogStop();
                        }
                        // Closing is left to GetUserInfo, which finishes only after the profile
                        // has been refetched and saved.
                        GetUserInfo();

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

    /**
     * Refetches and saves the profile into sp, and stores its comments on the application object.
     * It then broadcasts the refresh action and finishes, in that order, so readers of sp see the
     * new values.
     */
    private void GetUserInfo(){
        ApiClient.getApiService()
                .getUserInfo(token, 1)
                .enqueue(new BaseCallback<UserInfo>() {
                    @Override
                    protected void onSuccess(Call<Result<UserInfo>> call, UserInfo data) {

                        UserInfo userInfo=data;
                        MarketUtils.SaveUserInfo(sp,userInfo);
                        LGBTWhoApplication.getInstance().set_commentInfo(userInfo.comments);
                        Intent intent=new Intent();
                        intent.setAction("com.syvetor.lgbtwho.refreshuserinfo");
                        sendBroadcast(intent);
                        finish();
                    }

                    @Override
                    protected void onFail(Call<Result<UserInfo>> call, @Nullable Throwable t, @Nullable Response<Result<UserInfo>> response) {
                        // On failure the screen stays open and the update has already been applied
                        // on the server.
                        super.onFail(call, t, response);
                    }
                });
    }

    @Override
    public void onClick(View v){
        // Each popup is handed the current value and anchored at layout_bottom. layout_location
        // has a listener but no branch, so taps on it do nothing.
        if(v == layout_interested_in){
          //跳转 到 showme
            PopWindow_ChoiseShowMe pop=new PopWindow_ChoiseShowMe(ActivityUpdateLookingfor.this,gender);
            pop.showPopupWindow(layout_bottom);

        } else if(v==layout_purpose){
            PopWindow_ChoiseLookfor pop= new PopWindow_ChoiseLookfor(ActivityUpdateLookingfor.this,dating_type);
            pop.showPopupWindow(layout_bottom);

        }else if (v==layout_age_range){
            PopWindow_ChoiseAgeRange pop = new PopWindow_ChoiseAgeRange(ActivityUpdateLookingfor.this , min_age,max_age);
            pop.showPopupWindow(layout_bottom);

        }
    }

    @Override
    public void TopRightButtonClick() {
        // Starts the update-then-refetch chain; the screen closes only if both calls succeed.
        UpdateLookfor();
    }

    @Override
    public void TopLeftButtonClick() {
        // Closes without sending, so popup choices are dropped.
        finish();

    }

    // 重写按键方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and behaves like the top-left button; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Being an inner class, it writes straight into the activity's fields and TextViews. It is
     * registered without a handler, so onReceive runs on the main thread.
     */
    public class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction() ;

            if(action.equals("com.syvetor.lgbtwho.choiseagerange")){
                // Missing extras fall back to 18 and 59. These differ from the 0 used when sp has
                // no stored ages.
                min_age = intent.getIntExtra("min",18) ;
                max_age = intent.getIntExtra("max",59) ;
                tv_age_range.setText(min_age+" - "+max_age);

            }else if(action.equals("com.syvetor.lgbtwho.choiselookfor")){
                String datingType = intent.getStringExtra("dating_type") ;
                // A broadcast without the extra is ignored, and the previous dating_type is kept.
                if (datingType != null) {
                    dating_type = datingType;
                    setView_dating_type();
                }
            } else if(action.equals("com.syvetor.lgbtwho.choiseshowme")){
                String showme = intent.getStringExtra("showme") ;
                // Without the extra, gender and its label stay unchanged.
                if (showme == null) {
                    return;
                }
                gender = showme;

                // Repeats the decoding in setView: labels appear only when the lengths match, are
                // comma-joined, and lose the trailing comma.
                String [] looking_forArr = getResources().getStringArray(R.array.looking_for_gender);
                String message = "";
                char[] genderArr = gender.toCharArray();

                if (looking_forArr.length == genderArr.length) {
                    for (int i = 0; i < genderArr.length; i++) {
                        if (String.valueOf(genderArr[i]).equals("1")) {
                            message = message + looking_forArr[i] + ",";
                        }
                    }
                }
                if (!message.equals("")) {
                    message = message.substring(0, message.length() - 1);
                }
                tv_interested_in.setText(message);

            }
        }
    }


}
