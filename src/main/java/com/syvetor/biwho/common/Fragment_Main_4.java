/*
 * Shows the signed-in user's own profile tab, filled from profile fields cached in the "setting"
 * SharedPreferences and from the comment list held by LGBTWhoApplication, and opens an editing
 * screen when one of its icons is tapped. onCreateView registers a broadcast receiver, then
 * inflates, binds the views (initView) and fills them (setView). initView must run first because
 * setView writes into the fields it binds. The receiver handles two actions: one re-renders from
 * the cached preferences, and the other calls GetUserInfo, which fetches from the server, saves to
 * preferences and the application's comment holder, and then calls setView again. The receiver is
 * registered in onCreateView and unregistered in onDestroyView, so each created view has exactly
 * one registration.
 */
package com.syvetor.biwho.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvetor.biwho.LGBTWhoApplication;
import com.syvetor.biwho.R;
import com.syvetor.biwho.activity.ActivityComment;
import com.syvetor.biwho.activity.ActivitySetting;
import com.syvetor.biwho.activity.ActivityUpdateDes;
import com.syvetor.biwho.activity.ActivityUpdateInfo;
import com.syvetor.biwho.activity.ActivityUpdateInfo_1;
import com.syvetor.biwho.activity.ActivityUpdateLookingfor;
import com.syvetor.biwho.activity.ActivityUpdatePhoto;
import com.syvetor.biwho.activity.ActivityUserHomePage;
import com.syvetor.biwho.model.CommentInfo;
import com.syvetor.biwho.model.CommentInfoList;
import com.syvetor.biwho.model.PhotoInfo;
import com.syvetor.biwho.model.UserInfo;
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.net.BaseCallback;
import com.syvetor.biwho.net.Result;
import com.syvetor.biwho.utils.CircleTransform;
import com.syvetor.biwho.utils.MarketUtils;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class Fragment_Main_4 extends Fragment implements View.OnClickListener{

    private ImageView img_setting;
    private ImageView img_head;
    private TextView tv_name;
    private ImageView img_edit;
    private TextView tv_info;
    private ImageView img_sex;
    private TextView tv_age;
    private ImageView img_edit_aboutme;
    private ExpandableTextView expand_text_about_me;
    private ImageView img_edit_lookfor;
    private ImageView img_edit_detail;
    private TextView tv_look_for;
    private TextView tv_body_type;
    private TextView tv_smoking;
    private TextView tv_drinking;
    private TextView tv_danshen;
    private TextView tv_shengao;
    private LinearLayout layout_info;
    private LinearLayout layout_comments;
    private LinearLayout layout_comments_info;
    private TextView tv_comment_more;
    private TextView tv_comment_tip;

    /**
     * mContext and token are captured once in onCreateView; GetUserInfo sends this token, so a
     * token changed in preferences later is not used until the view is created again.
     */
    private Context mContext;
    private SharedPreferences sp;
    private String token;
    private MyBroadcastReciver myReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same context object is used to register and unregister the receiver, which Android
        // requires for unregisterReceiver to find it.
        mContext=getContext();
        sp = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        token=sp.getString("token","");

        //注册广播接收
        myReceiver= new MyBroadcastReciver();
        // Two separate actions are registered so that senders can choose between a cheap re-render
        // from the cache and a full network refresh.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.syvetor.lgbtwho.refreshuserinfo");
        intentFilter.addAction("com.syvetor.lgbtwho.refreshuserinfo_1");
        mContext.registerReceiver(myReceiver, intentFilter);

        // Inflating with attachToRoot false hands the view back to the fragment framework, which
        // attaches it to the container itself.
        View view = inflater.inflate(R.layout.fragment_main_4, container, false);

        initView(view);
        setView();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onCreateView; each onCreateView
        // creates a new receiver object, so a recreated view never leaves a stale registration
        // behind.
        mContext.unregisterReceiver(myReceiver);
        super.onDestroyView();
    }

    /**
     * Binds every view field; setView and setView_comment depend on these references being set
     * before they run.
     */
    private void initView(View view){
        img_setting=(ImageView)view.findViewById(R.id.img_setting);
        img_head=(ImageView)view.findViewById(R.id.img_head);
        tv_name=(TextView)view.findViewById(R.id.tv_name);
        img_edit=(ImageView)view.findViewById(R.id.img_edit);
        tv_info=(TextView)view.findViewById(R.id.tv_info);
        layout_info=(LinearLayout)view.findViewById(R.id.layout_info);
        img_sex=(ImageView)view.findViewById(R.id.img_sex);
        tv_age=(TextView)view.findViewById(R.id.tv_age);
        img_edit_aboutme=(ImageView)view.findViewById(R.id.img_edit_aboutme);
        expand_text_about_me=(ExpandableTextView)view.findViewById(R.id.expand_text_about_me);
        img_edit_lookfor=(ImageView)view.findViewById(R.id.img_edit_lookfor);
        tv_look_for=(TextView)view.findViewById(R.id.tv_look_for);
        img_edit_detail=(ImageView)view.findViewById(R.id.img_edit_detail);
        tv_body_type=(TextView)view.findViewById(R.id.tv_body_type);
        tv_smoking=(TextView)view.findViewById(R.id.tv_smoking);
        tv_drinking=(TextView)view.findViewById(R.id.tv_drinking);
        tv_danshen=(TextView)view.findViewById(R.id.tv_danshen);
        tv_shengao=(TextView)view.findViewById(R.id.tv_shengao);

        // All the clickable views share this fragment as their listener, and onClick tells them
        // apart by comparing references.
        img_setting.setOnClickListener(this);
        img_head.setOnClickListener(this);
        img_edit.setOnClickListener(this);
        img_edit_aboutme.setOnClickListener(this);
        img_edit_lookfor.setOnClickListener(this);
        img_edit_detail.setOnClickListener(this);

        layout_comments=(LinearLayout)view.findViewById(R.id.layout_comments);
        layout_comments_info=(LinearLayout)view.findViewById(R.id.layout_comments_info);
        tv_comment_more=(TextView)view.findViewById(R.id.tv_comment_more);
        tv_comment_tip=(TextView)view.findViewById(R.id.tv_comment_tip);

        tv_comment_more.setOnClickListener(this);
    }

    /**
     * Can run many times, from onCreateView, the receiver and the network callback; each call
     * rewrites the texts from whatever the preferences hold at that moment.
     */
    private void setView(){
        //设置头像
        String photos=sp.getString("photos","");
        // Photos are stored as one JSON string and parsed here; only the first entry is used as
        // the avatar, and a missing list or an empty URL skips the load, leaving the image view as
        // it was.
        List<PhotoInfo> list_photo=MarketUtils.GetPhotoListByJson(photos);
        if(list_photo!=null && list_photo.size()>0){
            String photo_url=list_photo.get(0).url;
            if(!photo_url.equals("")){
                Picasso.with(mContext)
                        .load(photo_url)
                        .placeholder(R.mipmap.head_default)
                        .into(img_head);
            }
        }

        //设置昵称
        tv_name.setText(sp.getString("nickname",""));

        //设置所在地
        String birth=sp.getString("birth","");
        // Gender defaults to 0 when the key is absent.
        final int gender=sp.getInt("gender",0);
        String country_name=sp.getString("country_name","");
        String state_name=sp.getString("state_name","");
        String city_name=sp.getString("city_name","");
        tv_info.setText(MarketUtils.GetUserInfoByCondition(mContext,country_name,state_name,city_name));

        //设置性别和年龄
        if(MarketUtils.GetSexImageByCondition(gender)==1) {
            img_sex.setImageResource(R.mipmap.male);
            layout_info.setBackgroundResource(R.drawable.bg_banyuan_male);
        }else if(MarketUtils.GetSexImageByCondition(gender)==2) {
            img_sex.setImageResource(R.mipmap.female);
            layout_info.setBackgroundResource(R.drawable.bg_banyuan_female);
        }
        // Concatenating with an empty string makes the argument a CharSequence, so a numeric age
        // is shown as text instead of being taken by setText as a resource id.
        tv_age.setText(""+MarketUtils.GetUserAgeByBirthday(birth));

        //设置身高
        int height=sp.getInt("height",0);
        // A value of 0 is what getInt returns when the key is missing and is shown as "-";
        // relationship, body type, smoking and drinking below follow the same rule, so for example
        // a height of 0 displays "-" while any other value is formatted by MarketUtils.
        if(height==0){
            tv_shengao.setText("-");
        }else{
            tv_shengao.setText(MarketUtils.GetUserHeightByInt(mContext,height));
        }

        //设置单身
        int relationship=sp.getInt("relationship",0);
        if(relationship==0){
            tv_danshen.setText("-");
        }else{
            tv_danshen.setText(MarketUtils.GetUserRelationshipByInt(mContext,relationship));
        }

        //设置身材
        int body_type=sp.getInt("body_type",0);
        if(body_type==0){
            tv_body_type.setText("-");
        }else{
            tv_body_type.setText(MarketUtils.GetUserBodyTypeByInt(mContext,body_type));
        }

        //设置抽烟
        int smoking=sp.getInt("smoking",0);
        if(smoking==0){
            tv_smoking.setText("-");
        }else{
            tv_smoking.setText(MarketUtils.GetUserSmokingByInt(mContext,smoking));
        }

        //设置喝酒
        int drinking=sp.getInt("drinking",0);
        if(drinking==0){
            tv_drinking.setText("-");
        }else{
            tv_drinking.setText(MarketUtils.GetUserDrinkingByInt(mContext,drinking));
        }

        //设置关于我
        expand_text_about_me.setText(sp.getString("bio",""));

        //设置想要找的人
        String lookingfor=sp.getString("lookfor_dating_type","");
        int min_age=sp.getInt("lookfor_min_age",0);
        int max_age=sp.getInt("lookfor_max_age",0);
        // An empty dating type hides the whole line; otherwise the text built from the type and
        // age bounds is parsed as HTML, so markup in it is rendered. The age bounds default to 0
        // when absent.
        if(lookingfor.equals("")){
            tv_look_for.setVisibility(View.GONE);
        }else{
            tv_look_for.setVisibility(View.VISIBLE);
            tv_look_for.setText(Html.fromHtml(MarketUtils.GetUserLookingfor(mContext,lookingfor,min_age,max_age)));
        }

        // Comments are refreshed on every setView call, so a re-render after GetUserInfo also
        // picks up the comments it stored.
        setView_comment();
    }

    @Override
    public void onClick(View v) {
        // Each branch opens a different activity with no extras; only the "more comments" branch
        // passes the user's own id, which is 0 if the key is missing.
        if(v==img_edit){
            Intent intent=new Intent();
            intent.setClass(mContext,ActivityUpdateInfo.class);
            startActivity(intent);
        }else if(v==img_edit_detail){
            Intent intent=new Intent();
            intent.setClass(mContext,ActivityUpdateInfo_1.class);
            startActivity(intent);
        }else if(v==img_edit_aboutme){
            Intent intent=new Intent();
            intent.setClass(mContext,ActivityUpdateDes.class);
            startActivity(intent);
        }else if(v==img_edit_lookfor){
            Intent intent=new Intent();
            intent.setClass(mContext,ActivityUpdateLookingfor.class);
            startActivity(intent);
        }else if(v==img_head){
            Intent intent=new Intent();
            intent.setClass(mContext,ActivityUpdatePhoto.class);
            startActivity(intent);
        }else if(v==img_setting){
            Intent intent=new Intent();
            intent.setClass(mContext,ActivitySetting.class);
            startActivity(intent);
        }else if(v==tv_comment_more){
            Intent intent=new Intent();
            intent.setClass(mContext,ActivityComment.class);
            intent.putExtra("user_id",sp.getInt("user_id",0));
            startActivity(intent);
        }
    }

    /**
     * Reads the comment list shared through the application singleton. A null holder, a null list
     * or an empty list all hide the section and show the tip text instead; a non-empty list
     * rebuilds every row.
     */
    private void setView_comment(){
        CommentInfoList commentInfoList= LGBTWhoApplication.getInstance().get_commentInfo();
        if(commentInfoList!=null && commentInfoList.comments!=null){
            if(commentInfoList.comments.size()>0){
                layout_comments.setVisibility(View.VISIBLE);
                tv_comment_tip.setVisibility(View.GONE);

                LayoutInflater _mInflater = LayoutInflater.from(mContext);
                // Clearing the old rows first is what keeps repeated setView calls from appending
                // duplicate comment rows.
                layout_comments_info.removeAllViewsInLayout();
                // One row is added for every comment in the list; the "more" link below depends on
                // total rather than on how many rows were drawn.
                for(int i=0;i<commentInfoList.comments.size();i++){
                    // Declared final so the row's click listener can capture it.
                    final CommentInfo model=commentInfoList.comments.get(i);

                    // Inflating with a null parent means the item's root layout_ attributes from
                    // XML are not applied; addView later gives it the container's default
                    // parameters.
                    View convertView = _mInflater.inflate(R.layout.item_user_comment, null);

                    final LinearLayout layout_item=(LinearLayout)convertView.findViewById(R.id.layout_item);
                    ImageView img_head=(ImageView)convertView.findViewById(R.id.img_head);
                    TextView tv_comment=(TextView)convertView.findViewById(R.id.tv_comment);
                    TextView tv_name=(TextView)convertView.findViewById(R.id.tv_name);
                    // The avatar is loaded, cropped by CircleTransform, only when the comment has
                    // a user and a non-empty photo URL; otherwise the layout's default image
                    // stays.
                    if(model.user!=null && !model.user.photo_url.equals("")){
                        Picasso.with(mContext)
                                .load(model.user.photo_url)
                                .placeholder(R.mipmap.head_default)
                                .transform(new CircleTransform())
                                .into(img_head);
                    }
                    if(model.user!=null){
                        tv_name.setText(model.user.nickname);
                    }
                    // Comment text is parsed as HTML, so tags in it are rendered rather than shown
                    // literally.
                    tv_comment.setText(Html.fromHtml(model.comment));

                    layout_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping your own comment, or one without its user, does nothing; only
                            // other users' comments open their home page.
                            if(model.user!=null && sp.getInt("user_id",0)!=model.user.user_id){
                                Intent intent=new Intent();
                                intent.setClass(mContext,ActivityUserHomePage.class);
                                intent.putExtra("user_id",model.user.user_id);
                                intent.putExtra("nickname",model.user.nickname);
                                startActivity(intent);
                            }
                        }
                    });

                    layout_comments_info.addView(convertView);
                }

                // The link appears only when total exceeds 5: for example, a total of 8 shows it,
                // while a total of 5 hides it.
                if(commentInfoList.total>5){
                    tv_comment_more.setVisibility(View.VISIBLE);
                }else{
                    tv_comment_more.setVisibility(View.GONE);
                }
            }else{
                layout_comments.setVisibility(View.GONE);
                tv_comment_tip.setVisibility(View.VISIBLE);
            }
        }else{
            layout_comments.setVisibility(View.GONE);
            tv_comment_tip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends an asynchronous request with the stored token. On success the data is written to
     * preferences and the comment holder before setView runs, because setView reads only from
     * those two places; a failure leaves the screen unchanged.
     */
    private void GetUserInfo(){
        ApiClient.getApiService().getUserInfo(token,1).enqueue(new BaseCallback<UserInfo>() {
            @Override
            protected void onSuccess(Call<Result<UserInfo>> call, UserInfo data) {
                UserInfo userInfo=data;
                MarketUtils.SaveUserInfo(sp,userInfo);
                LGBTWhoApplication.getInstance().set_commentInfo(userInfo.comments);
                setView();
            }
            @Override
            protected void onFail(Call<Result<UserInfo>> call, @Nullable Throwable t, @Nullable Response<Result<UserInfo>> response) { }
        });
    }

    //广播接收器
    public class MyBroadcastReciver extends BroadcastReceiver {

        /**
         * Only the two registered actions are handled: the first just re-renders from the cache,
         * and the second starts a network refresh that re-renders when it returns.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action= intent.getAction();
            if(action.equals("com.syvetor.lgbtwho.refreshuserinfo")){
                setView();
            }else if(action.equals("com.syvetor.lgbtwho.refreshuserinfo_1")){
                GetUserInfo();
            }
        }
    }
}
