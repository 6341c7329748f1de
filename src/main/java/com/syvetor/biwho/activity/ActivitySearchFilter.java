/*
 * Shows and edits the current user's search filter: show-me genders, looking-for, location,
 * activity and age range. initData loads the user's SearchFilterInfo from DbSearchFilter and
 * builds a LocationInfo from its flat country, state and city fields, then setView renders each
 * row. Tapping a row opens either a single-choice dialog, whose result is written straight into
 * searchFilterInfo, or a pop-up, whose result arrives later as a broadcast handled by
 * MyBroadcastReciver. Edits stay in memory until the top-right button saves them to the database
 * and broadcasts a search action; the top-left button and the back key finish without saving.
 */
package com.syvetor.biwho.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvetor.biwho.R;
import com.syvetor.biwho.common.Dialog_DanXuan;
import com.syvetor.biwho.common.PopWindow_ChoiseAgeRange;
import com.syvetor.biwho.common.PopWindow_ChoiseArea;
import com.syvetor.biwho.common.PopWindow_ChoiseShowMe;
import com.syvetor.biwho.dbutils.DbSearchFilter;
import com.syvetor.biwho.model.City;
import com.syvetor.biwho.model.Country;
import com.syvetor.biwho.model.LocationInfo;
import com.syvetor.biwho.model.SearchFilterInfo;
import com.syvetor.biwho.model.State;
import com.syvetor.biwho.utils.MarketUtils;

/**
 * 定义：筛选条件页面
*/

public class ActivitySearchFilter extends ActivityBase implements View.OnClickListener {

    // control
    private RelativeLayout layout_show_me;
    /**
     * Clickable rows; all share this activity as click listener, and onClick tells them apart by
     * reference.
     */
    private RelativeLayout layout_looking_for;
    private RelativeLayout layout_location;
    private RelativeLayout layout_activity;
    private RelativeLayout layout_age_range;
    /**
     * Value labels, one per row, refreshed by setView and by the receiver.
     */
    private TextView tv_show_me;
    private TextView tv_looking_for;
    private TextView tv_location;
    private TextView tv_activity;
    private TextView tv_age_range;


    // Param
    private int ScreenWidth;
    /**
     * Together with ScreenWidth, the default display's size in pixels, read in onCreate and passed
     * only to the area pop-up.
     */
    private int ScreenHeight;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
     * unregistering a receiver that was never registered throws.
     */
    private MyBroadcastReciver myReceiver;
    /**
     * Location picker state: built from searchFilterInfo in initData, handed to the area pop-up,
     * and replaced by the object carried in each location broadcast.
     */
    private LocationInfo locationInfo;
    /**
     * Working copy of the filter; every edit lands here, and it is written to the database only in
     * TopRightButtonClick.
     */
    private SearchFilterInfo searchFilterInfo;
    private DbSearchFilter dbSearchFilter;
    // --------------------------------- Activity Override Start -------------------------------------------//
    /**
     * 初始化
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // set layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_searchfilter);

        // The container is handed to ActivityBase, and the title, back button and right-hand text
        // holding the done string are set before super.onCreate runs; the views of this screen are
        // looked up only afterwards.
        LinearLayout container = (LinearLayout) findViewById(R.id.layout);
        SetContentLayout(container);
        super.showTopLayout(true);
        super.showTitleOrImage(1);
        super.setTopTitle(getResources().getString(R.string.filter));
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.btn_back);

        super.SetIsShowRightTextview(true);
        super.SetRightTextviewStr(getResources().getString(R.string.done));

        super.onCreate(savedInstanceState);

        // Screen size in pixels of the default display, kept for the area pop-up.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        ScreenWidth = wm.getDefaultDisplay().getWidth();
        ScreenHeight = wm.getDefaultDisplay().getHeight();

        // 注册广播
        myReceiver = new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.syvetor.lgbtwho.choiselocation");
        intentFilter.addAction("com.syvetor.lgbtwho.choiseagerange");
        intentFilter.addAction("com.syvetor.lgbtwho.choiseshowme");
        // With a broadcast permission given, only senders holding that permission are delivered
        // here; the three actions match the three branches in MyBroadcastReciver.
        registerReceiver(myReceiver, intentFilter, com.syvetor.biwho.Manifest.permission.C2D_MESSAGE, null);

        // The database helper must exist before initData, which reads from it.
        dbSearchFilter = new DbSearchFilter(this);
        // init and set view
        initView();
        // initView must come first because it fills the view fields, and initData must precede
        // setView, which reads searchFilterInfo.
        initData();
        setView();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }
    // --------------------------------- Activity Override End -------------------------------------------//

    // --------------------------------- 进入页面设置控件需要的数据，和显示 start ---------------------------------- //
    /**
     * 初始化界面控件
    */
    private void initView(){
        layout_show_me = (RelativeLayout) findViewById(R.id.layout_show_me);
        layout_looking_for = (RelativeLayout) findViewById(R.id.layout_looking_for);
        layout_location = (RelativeLayout) findViewById(R.id.layout_location);
        layout_activity = (RelativeLayout) findViewById(R.id.layout_activity);
        layout_age_range = (RelativeLayout) findViewById(R.id.layout_age_range);

        tv_show_me = (TextView)findViewById(R.id.tv_show_me);
        tv_looking_for = (TextView)findViewById(R.id.tv_looking_for);
        tv_location = (TextView)findViewById(R.id.tv_location);
        tv_activity = (TextView)findViewById(R.id.tv_activity);
        tv_age_range = (TextView)findViewById(R.id.tv_age_range);

        layout_show_me.setOnClickListener(this);
        layout_looking_for.setOnClickListener(this);
        layout_location.setOnClickListener(this);
        layout_activity.setOnClickListener(this);
        layout_age_range.setOnClickListener(this);

    }

    /**
     * 初始化Model数据，由数据库加载
    */
    private void initData(){
        // 获得用户的筛选信息
        searchFilterInfo = dbSearchFilter.selectInfoByUserId(sp.getInt("user_id",0));
        // 封装locationInfo
        locationInfo = new LocationInfo();
        // The filter row is keyed by the user_id stored in sp, with 0 when absent. Country is
        // always copied, while state and city are attached only when their ids are non-empty, so
        // an empty id leaves that level of locationInfo unset.
        Country country = new Country();
        country.id = searchFilterInfo.country_id;
        country.name = searchFilterInfo.country_name;
        country.iso = searchFilterInfo.country_iso;
        locationInfo.country = country;
        if(!searchFilterInfo.state_id.equals("")) {
            State state = new State();
            state.id = searchFilterInfo.state_id;
            state.country_id = searchFilterInfo.country_id;
            state.name = searchFilterInfo.state_name;
            locationInfo.state = state;
        }
        if(!searchFilterInfo.city_id.equals("")) {
            City city = new City();
            city.id = searchFilterInfo.city_id;
            city.name = searchFilterInfo.city_name;
            // The city takes searchFilterInfo.state_id as its parent, linking it to the state
            // built above.
            city.state_id = searchFilterInfo.state_id;
            locationInfo.city = city;
        }
    }

    /**
     * 设置界面控件数据
    */
    private void setView(){
        // 设置showme
        setView_showme();
        // 设置Looking for
        tv_looking_for.setText(MarketUtils.GetUserLookingforByInt(this,searchFilterInfo.filter_lookfor));
        // 设置 location
        if(!searchFilterInfo.city_name.equals("")){
            // Shows the most specific level present: a city name gives city and state; otherwise a
            // state name gives state then country; otherwise country alone. For example, an empty
            // city with state set shows state, a space, then country.
            tv_location.setText(searchFilterInfo.city_name +", "+ searchFilterInfo.state_name);
        }
        else if(!searchFilterInfo.state_name.equals("")){
            tv_location.setText(searchFilterInfo.state_name + " " + searchFilterInfo.country_name);
        }
        else{
            tv_location.setText(searchFilterInfo.country_name);
        }

        // 设置activity
        tv_activity.setText(MarketUtils.GetFilterActivityByInt(this,searchFilterInfo.filter_activity + 1));
        // 设置min and max age
        tv_age_range.setText(searchFilterInfo.filter_min_age + " - " + searchFilterInfo.filter_max_age);
    }

    /**
     * 设置 show me 数据
    */
    private void setView_showme(){
        // filter_showme holds one flag character per entry of looking_for_gender, and each '1'
        // appends that entry's label plus a comma. Example: with three labels and "101", the first
        // and third labels give "first,third," and the trailing comma is then cut. If the flag
        // string and the array differ in length, nothing is added and the label is left empty.
        String[] looking_forArr = getResources().getStringArray(R.array.looking_for_gender);
        String message = "";
        char[] genderArr = searchFilterInfo.filter_showme.toCharArray();
        if(looking_forArr.length == genderArr.length){
            for (int i = 0; i < genderArr.length; i++) {
                if(String.valueOf(genderArr[i]).equals("1")){
                    message += looking_forArr[i] + ",";
                }
            }
        }
        // Trims only when something was added, because substring(0, -1) on an empty string would
        // throw.
        if(!message.equals(""))
            message = message.substring(0,message.length() - 1);
        tv_show_me.setText(message);
    }

    // --------------------------------- 进入页面设置控件需要的数据，和显示 end ---------------------------------- //

    // --------------------------------- 按钮点击跳转 start ---------------------------------- //
    @Override
    public void onClick(View v) {
        if(v == layout_show_me){
            // The pop-up is seeded with the current flag string; the new string is applied when
            // the show-me broadcast reaches MyBroadcastReciver.
            PopWindow_ChoiseShowMe pop = new PopWindow_ChoiseShowMe(this,searchFilterInfo.filter_showme);
            pop.showPopupWindow(layout_bottom);
        }
        else if(v == layout_looking_for){
            // Looking-for is chosen from the same gender labels as show-me, and the chosen index
            // is stored unchanged, unlike the activity choice below.
            final String[] show_meArr = getResources().getStringArray(R.array.looking_for_gender);
            final Dialog_DanXuan.Builder builder = new Dialog_DanXuan.Builder(this,show_meArr);
            builder.setCannel(true);
            builder.setChoiseButton(new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Index and label come from the builder's current choice, not from the which
                    // argument.
                    searchFilterInfo.filter_lookfor = builder.getChoiseIndex();
                    tv_looking_for.setText(builder.getChoiseContent());
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        else if(v == layout_location){
            // The current locationInfo seeds the pop-up; the chosen location comes back through
            // the location broadcast.
            PopWindow_ChoiseArea pop = new PopWindow_ChoiseArea(this,locationInfo,ScreenWidth,ScreenHeight,1);
            pop.showPopupWindow(layout_bottom);
        }
        else if(v == layout_activity){
            final String[] activityArr = getResources().getStringArray(R.array.activity_content);
            final Dialog_DanXuan.Builder builder = new Dialog_DanXuan.Builder(this,activityArr);
            builder.setCannel(true);
            builder.setChoiseButton(new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The stored activity is one less than the dialog index, and setView adds the
                    // one back before looking up the label; e.g. choosing index 2 stores 1, which
                    // setView shows with GetFilterActivityByInt(2).
                    searchFilterInfo.filter_activity = builder.getChoiseIndex() - 1;
                    tv_activity.setText(builder.getChoiseContent());
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        else if(v == layout_age_range){
            // The current bounds seed the pop-up; new ones arrive with the age-range broadcast.
            PopWindow_ChoiseAgeRange pop = new PopWindow_ChoiseAgeRange(this,searchFilterInfo.filter_min_age,searchFilterInfo.filter_max_age);
            pop.showPopupWindow(layout_bottom);
        }
    }
    // --------------------------------- 按钮点击跳转 end ---------------------------------- //


    // ----------------------------------- Common start----------------------------------//
    // 处理Top back按钮点击事件
    @Override
    public void TopLeftButtonClick(){
        // Leaves without saving, so pending edits in searchFilterInfo are dropped.
        finish();
    }

    // 处理系统回退逻辑(物理键的回退)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Same as the top-left button: finishes without saving and consumes the key.
            finish();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    // ----------------------------------- Common End----------------------------------//

    // --------------------------------- Top按钮点击事件 start ---------------------------------- //
    @Override
    public void TopRightButtonClick(){
        // 保存全部的修改内容
        dbSearchFilter.updateInfoByUserId(searchFilterInfo);
        // The update runs before the search broadcast, so the saved filter is already in the
        // database when the action goes out; the intent carries no extras.
        Intent intent = new Intent();
        intent.setAction("com.syvetor.lgbtwho.search");
        sendBroadcast(intent);
        finish();
    }
    // --------------------------------- Top按钮点击事件 end ---------------------------------- //


    //---------------------Inner Class Start--------------------//
    /**
     * 定义：广播接受，筛选结果返回
    */
    public class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is checked in its own if, and a given intent can match only one of them.
            String action = intent.getAction();
            if(action.equals("com.syvetor.lgbtwho.choiselocation")){
                // The received LocationInfo replaces the local one, so reopening the area pop-up
                // starts from it. An absent city or state is cleared to empty strings, which
                // initData and setView treat as unset, while an absent country leaves the previous
                // country fields in place.
                locationInfo = (LocationInfo)intent.getSerializableExtra("locationInfo");
                String msg = "";
                if(locationInfo.city != null) {
                    searchFilterInfo.city_id = locationInfo.city.id;
                    searchFilterInfo.city_name = locationInfo.city.name;
                }
                else{
                    searchFilterInfo.city_id = "";
                    searchFilterInfo.city_name = "";
                }
                if(locationInfo.state != null) {
                    searchFilterInfo.state_id = locationInfo.state.id;
                    searchFilterInfo.state_name = locationInfo.state.name;
                }
                else{
                    searchFilterInfo.state_id = "";
                    searchFilterInfo.state_name = "";
                }
                if(locationInfo.country != null) {
                    searchFilterInfo.country_id = locationInfo.country.id;
                    searchFilterInfo.country_name = locationInfo.country.name;
                    searchFilterInfo.country_iso = locationInfo.country.iso;
                }
                // The label uses the most specific level present: city and state; else state and
                // country; else country alone.
                if(locationInfo.city != null)
                    msg += locationInfo.city.name + ", " + locationInfo.state.name;
                else if(locationInfo.state != null)
                    msg += locationInfo.state.name + ", " + locationInfo.country.name;
                else
                    msg += locationInfo.country.name;
                tv_location.setText(msg);
            }
            if(action.equals("com.syvetor.lgbtwho.choiseagerange")){
                // The defaults 18 and 59 apply only when the intent lacks that extra.
                int min = intent.getIntExtra("min", 18);
                int max = intent.getIntExtra("max", 59);
                searchFilterInfo.filter_min_age = min;
                searchFilterInfo.filter_max_age = max;
                tv_age_range.setText(min + " - " + max);
            }
            if(action.equals("com.syvetor.lgbtwho.choiseshowme")){
                // Renders the newly received flag string the same way as setView_showme.
                searchFilterInfo.filter_showme = intent.getStringExtra("showme");
                String[] looking_forArr = getResources().getStringArray(R.array.looking_for_gender);
                String message = "";
                char[] genderArr = searchFilterInfo.filter_showme.toCharArray();
                if(looking_forArr.length == genderArr.length){
                    for (int i = 0; i < genderArr.length; i++) {
                        if(String.valueOf(genderArr[i]).equals("1")){
                            message += looking_forArr[i] + ",";
                        }
                    }
                }
                if(!message.equals(""))
                    message = message.substring(0,message.length() - 1);
                tv_show_me.setText(message);
            }
        }
    }
    //---------------------Inner Class End--------------------//

}
