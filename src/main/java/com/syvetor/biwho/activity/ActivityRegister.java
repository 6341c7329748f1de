/*
 * Runs a two-step sign-up screen and sends the finished form to the server. Step one collects the
 * user's own gender and the set of genders they are looking for. Step two collects nickname,
 * location, birthday, email, password and agreement consent, then calls createUser, saves the
 * returned user and opens ActivityMoreInfo. Location comes either from the last known device fix,
 * reverse-geocoded over HTTP into country, state and city names that a broadcast then hands to the
 * API's locationLookup, or from an area chooser pop-up. Fields such as step, gender,
 * looking_for_genderHM and locationInfo are shared between the click handlers, the adapter and the
 * receiver.
 */
package com.syvetor.biwho.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetor.biwho.R;
import com.syvetor.biwho.common.Dialog_DanXuan;
import com.syvetor.biwho.common.HttpUtil;
import com.syvetor.biwho.common.MyGridView;
import com.syvetor.biwho.common.PopWindow_ChoiseArea;
import com.syvetor.biwho.model.LocationInfo;
import com.syvetor.biwho.model.UserInfo;
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.net.BaseCallback;
import com.syvetor.biwho.net.Result;
import com.syvetor.biwho.utils.AndroidUtils;
import com.syvetor.biwho.utils.MarketUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Handles every click itself: onClick compares the clicked view against the stored view fields, so
 * only views registered in initView ever reach it.
 */
public class ActivityRegister extends ActivityBase implements View.OnClickListener {
    /**
     * Both screen sizes are read once in onCreate and passed to each area chooser pop-up.
     */
    private int ScreenWidth;   // 屏幕宽度
    private int ScreenHeight;   // 屏幕高度

    /**
     * 用户是否同意协议
     */
    private int is_click = 0;

    private LinearLayout layout_step1;
    private RelativeLayout layout_xingbie;
    private TextView tv_xingbie;
    private MyGridView gridview_lookingfor;
    private TextView tv_continue1;

    private LinearLayout layout_step2;
    private LinearLayout layout_nickname;
    private EditText et_nickname;
    private RelativeLayout layout_location;
    private TextView tv_location;
    private RelativeLayout layout_birthday;
    private TextView tv_birthday;
    private LinearLayout layout_email;
    private EditText et_email;
    private LinearLayout layout_password;
    private EditText et_password;
    private ImageView img_xieyi;
    private TextView tv_xieyi;
    private TextView tv_signup;

    /**
     * PageChangeBack reads this to decide whether back closes the screen or returns to step one.
     */
    private int step = 1;   // 1第一步  2第二步
    /**
     * 0 means no gender has been picked yet, which blocks the continue button; any other value is
     * the index reported by the choice dialog.
     */
    private int gender = 0;   // 性别
    /**
     * A string of '0'/'1' characters, one per entry of looking_for_genderArr in array order; it is
     * rebuilt from the map on continue and sent to createUser.
     */
    private String looking_for_gender = "";   // 伴侣性别
    private String[] looking_for_genderArr;
    /**
     * Maps each displayed label to "0" or "1"; the adapter reads it to draw each cell and toggles
     * it on tap, so labels must be distinct or two cells share one flag.
     */
    private HashMap<String, String> looking_for_genderHM;
    private String nickname = "";   // 昵称
    /**
     * Stays empty until a date is picked; sign-up refuses to continue while it is empty.
     */
    private String birth = "";   // 生日

    /**
     * Filled by showResponse from the geocoding reply's short names and sent to locationLookup; a
     * part not found in the reply keeps its previous value.
     */
    private String currCountry;   // 当前国家
    private String currState;   // 当前省/州
    private String currCity;   // 当前市
    /**
     * Null until a lookup succeeds or a broadcast supplies a choice; sign-up requires it, and
     * tapping the location row runs detection again while it is null.
     */
    private LocationInfo locationInfo;
    /**
     * Copied from locationInfo at sign-up; state and city fall back to "0" when missing, while the
     * country id keeps its previous value if there is no country.
     */
    private String country_id;   // 用户一级地址id
    private String state_id;   // 用户二级地址id
    private String city_id;   // 用户三级地址id
    private String email = "";   // 邮箱
    private String password = "";   // 密码
    private LookingForAdapter lookingforAdapter;

    private MyBroadcastReciver myReceiver;   // 广播
    /**
     * Set from the last known fix as decimal strings; they stay null when no fix was read and are
     * sent to createUser as they are.
     */
    private String longitude;   // 经度
    private String latitude;   // 纬度

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.layout);
        SetContentLayout(container);
        super.showTopLayout(true);
        super.showTitleOrImage(1);
        super.setTopTitle(getResources().getString(R.string.welcome));
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.btn_back);
        super.SetIsShowRightButton(false);
        super.SetIsShowRightTextview(false);
        super.onCreate(savedInstanceState);
        myReceiver = new MyBroadcastReciver();
        IntentFilter intentFilter_getlocation = new IntentFilter();
        intentFilter_getlocation.addAction("com.syvetor.lgbtwho.getlocation");
        intentFilter_getlocation.addAction("com.syvetor.lgbtwho.choiselocation");
        // The receiver is registered with a broadcast permission, so only senders holding that
        // permission reach it; both the detection hand-off and the chooser result come in through
        // this one receiver.
        registerReceiver(myReceiver, intentFilter_getlocation, com.syvetor.biwho.Manifest.permission.C2D_MESSAGE, null);

        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        ScreenWidth = wm.getDefaultDisplay().getWidth();
        ScreenHeight = wm.getDefaultDisplay().getHeight();

        // Order matters: initView must fill the view fields before initLookingFor sets the grid
        // adapter and setView_xieyi writes the agreement text.
        initView();
        initLookingFor();
        setView_xieyi();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; leaving the receiver registered would leak the
        // activity.
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    /**
     * 页面控件初始化
     */
    private void initView() {
        // Only caches views and attaches this activity as click listener; the nickname, email and
        // password fields are read only at sign-up time.
        layout_step1 = (LinearLayout) findViewById(R.id.layout_step1);
        layout_xingbie = (RelativeLayout) findViewById(R.id.layout_xingbie);
        tv_xingbie = (TextView) findViewById(R.id.tv_xingbie);
        gridview_lookingfor = (MyGridView) findViewById(R.id.gridview_lookingfor);
        tv_continue1 = (TextView) findViewById(R.id.tv_continue1);
        layout_xingbie.setOnClickListener(this);
        tv_continue1.setOnClickListener(this);

        layout_step2 = (LinearLayout) findViewById(R.id.layout_step2);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_signup = (TextView) findViewById(R.id.tv_signup);
        img_xieyi = (ImageView) findViewById(R.id.img_xieyi);
        tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
        layout_nickname = (LinearLayout) findViewById(R.id.layout_nickname);
        layout_location = (RelativeLayout) findViewById(R.id.layout_location);
        layout_birthday = (RelativeLayout) findViewById(R.id.layout_birthday);
        layout_email = (LinearLayout) findViewById(R.id.layout_email);
        layout_password = (LinearLayout) findViewById(R.id.layout_password);
        layout_location.setOnClickListener(this);
        layout_birthday.setOnClickListener(this);
        img_xieyi.setOnClickListener(this);
        tv_signup.setOnClickListener(this);
    }

    /**
     * 程序进入，初始化 looking for
     */
    private void initLookingFor() {
        // Every label starts with "0", so nothing is selected until a gender is picked or a cell
        // is tapped; the map is filled before the adapter exists so that each getView finds its
        // key.
        looking_for_genderArr = getResources().getStringArray(R.array.looking_for_gender);
        looking_for_genderHM = new HashMap<>();
        for (int i = 0; i < looking_for_genderArr.length; i++) {
            looking_for_genderHM.put(looking_for_genderArr[i], "0");
        }
        lookingforAdapter = new LookingForAdapter();
        gridview_lookingfor.setAdapter(lookingforAdapter);
    }

    /**
     * 根据用户性别，设置looking for
     */
    private void setLookingForBySex() {
        // Picks an eight-character preset per gender value, where each character is the flag for
        // the label at the same array index; unknown values, including 0, clear every flag.
        if (gender == 1) {
            looking_for_gender = "10010000";
        } else if (gender == 2) {
            looking_for_gender = "01100000";
        } else if (gender == 3) {
            looking_for_gender = "01000001";
        } else if (gender == 4) {
            looking_for_gender = "00010010";
        } else if (gender == 5) {
            looking_for_gender = "00000100";
        } else if (gender == 6) {
            looking_for_gender = "00001000";
        } else if (gender == 7) {
            looking_for_gender = "00010000";
        } else if (gender == 8) {
            looking_for_gender = "00100000";
        } else {
            looking_for_gender = "00000000";
        }
        // Copies the preset into the map by index, e.g. gender 1 gives "10010000", so the labels
        // at indices 0 and 3 become "1" and the rest "0"; the array must hold no more than eight
        // entries or this indexing fails.
        char[] tempArr = looking_for_gender.toCharArray();
        for (int i = 0; i < looking_for_genderArr.length; i++) {
            looking_for_genderHM.put(looking_for_genderArr[i], String.valueOf(tempArr[i]));
        }
    }

    /**
     * 打开选择地址弹窗
     */
    private void openChoiseAreaPop() {
        // The pop-up receives the current locationInfo, which may still be null, and is anchored
        // to layout_bottom.
        PopWindow_ChoiseArea pop = new PopWindow_ChoiseArea(ActivityRegister.this, locationInfo, ScreenWidth, ScreenHeight);
        pop.showPopupWindow(layout_bottom);
    }

    /**
     * 设置协议内容
     */
    private void setView_xieyi() {
        String agreement_privacy = getResources().getString(R.string.agreement_privacy);
        String agreement_termsofuse = getResources().getString(R.string.agreement_termsofuse);
        // indexOf returns the first match, so the two spans land on the right words as long as
        // neither label text contains the other.
        String agreement_info = agreement_termsofuse + " & " + agreement_privacy;
        int start1 = agreement_info.indexOf(agreement_termsofuse);
        int end1 = agreement_info.indexOf(agreement_termsofuse) + agreement_termsofuse.length();

        int start2 = agreement_info.indexOf(agreement_privacy);
        int end2 = agreement_info.indexOf(agreement_privacy) + agreement_privacy.length();

        // Each span forwards taps to its listener; LinkMovementMethod is needed, because without
        // it a TextView never delivers taps to ClickableSpan.
        SpannableString spanableInfo = new SpannableString(agreement_info);
        spanableInfo.setSpan(new Clickable(clickListener_1), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new Clickable(clickListener_2), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_xieyi.setText(spanableInfo);
        tv_xieyi.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 点击事件处理
     *
     * @param v 被点击的控件
     */
    @Override
    public void onClick(View v) {
        // Gender row: shows a single-choice dialog of the gender labels and applies the pick only
        // when its choice button is pressed.
        if (v == layout_xingbie) {
            String[] xingbieArr = getResources().getStringArray(R.array.xingbie);
            final Dialog_DanXuan.Builder builder = new Dialog_DanXuan.Builder(ActivityRegister.this, xingbieArr);
            builder.setCannel(true);
            builder.setChoiseButton(
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing a gender overwrites any cells the user toggled by hand with
                            // that gender's preset, then redraws the grid.
                            gender = builder.getChoiseIndex();
                            tv_xingbie.setText(builder.getChoiseContent());
                            setLookingForBySex();
                            if (lookingforAdapter != null) {
                                lookingforAdapter.notifyDataSetChanged();
                            }
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else if (v == tv_continue1) {
            if (gender == 0) {
                Toast.makeText(ActivityRegister.this, getResources().getString(R.string.register_tip_1), Toast.LENGTH_SHORT).show();
            } else {
                // Rebuilds the flag string from the map in array order, which needs at least eight
                // labels in the array; cells toggled by hand are included.
                looking_for_gender = looking_for_genderHM.get(looking_for_genderArr[0]) +
                        looking_for_genderHM.get(looking_for_genderArr[1]) +
                        looking_for_genderHM.get(looking_for_genderArr[2]) +
                        looking_for_genderHM.get(looking_for_genderArr[3]) +
                        looking_for_genderHM.get(looking_for_genderArr[4]) +
                        looking_for_genderHM.get(looking_for_genderArr[5]) +
                        looking_for_genderHM.get(looking_for_genderArr[6]) +
                        looking_for_genderHM.get(looking_for_genderArr[7]);
                // With no cell selected the user stays on step one and only sees a tip.
                if (looking_for_gender.equals("00000000")) {
                    Toast.makeText(ActivityRegister.this, getResources().getString(R.string.register_tip_3), Toast.LENGTH_SHORT).show();
                } else {
                    // step is changed before the animations start; step one is hidden when its
                    // slide-out ends and step two is shown when its slide-in begins, so both are
                    // visible during the slide.
                    step = 2;
                    // 执行动画

                    Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.layout_leftout);
                    LinearInterpolator lin1 = new LinearInterpolator();
                    anim1.setInterpolator(lin1);
                    layout_step1.startAnimation(anim1);
                    anim1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            layout_step1.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.layout_rightin);
                    LinearInterpolator lin2 = new LinearInterpolator();
                    anim2.setInterpolator(lin2);
                    layout_step2.startAnimation(anim2);
                    anim2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            layout_step2.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        } else if (v == layout_birthday) {
            Calendar calendar = Calendar.getInstance();
            // The picker's latest allowed date is today minus eighteen years, while its starting
            // date comes from dateAndTime, which holds the last picked date or the creation time.
            calendar.add(Calendar.YEAR, -18);
            DatePickerDialog dateDlg = new DatePickerDialog(this, d_start,
                    dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
            dateDlg.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            dateDlg.show();
        } else if (v == layout_location) {
            // The first tap tries detection; once a location exists, later taps open the chooser
            // so the user can change it.
            if (locationInfo == null) {
                GetLocationInfo();
            } else {
                openChoiseAreaPop();
            }

        } else if (v == img_xieyi) {
            // Toggles consent and swaps the checkbox image to match.
            if (is_click == 0) {
                is_click = 1;
                img_xieyi.setImageResource(R.mipmap.reg_agree_yes);
            } else if (is_click == 1) {
                is_click = 0;
                img_xieyi.setImageResource(R.mipmap.reg_agree_no);
            }
        } else if (v == tv_signup) {
            // Checks run in order: nickname present, nickname length 2 to 25 after trimming,
            // location, birthday, email, password, consent; the first failure shows a tip and
            // nothing is sent.
            nickname = et_nickname.getEditableText().toString().trim();
            if (nickname.equals("")) {
                Toast.makeText(ActivityRegister.this, getResources().getString(R.string.reg_nickname_empty_tip), Toast.LENGTH_SHORT).show();
            } else if (nickname.length() < 2 || nickname.length() > 25) {
                Toast.makeText(ActivityRegister.this, getResources().getString(R.string.reg_nickname_length_tip), Toast.LENGTH_SHORT).show();
            } else {
                if (locationInfo == null) {
                    Toast.makeText(ActivityRegister.this, getResources().getString(R.string.reg_location_empty_tip), Toast.LENGTH_SHORT).show();
                } else {
                    // Only ids are sent; a missing state or city is sent as "0".
                    if (locationInfo.country != null) {
                        country_id = locationInfo.country.id;
                    }
                    if (locationInfo.state != null) {
                        state_id = locationInfo.state.id;
                    } else {
                        state_id = "0";
                    }
                    if (locationInfo.city != null) {
                        city_id = locationInfo.city.id;
                    } else {
                        city_id = "0";
                    }
                    if (birth == null || birth.equals("")) {
                        Toast.makeText(ActivityRegister.this, getResources().getString(R.string.reg_birth_empty_tip), Toast.LENGTH_SHORT).show();
                    } else {
                        email = et_email.getEditableText().toString().trim();
                        if (email.equals("")) {
                            Toast.makeText(ActivityRegister.this, getResources().getString(R.string.reg_email_empty_tip), Toast.LENGTH_SHORT).show();
                        } else {
                            password = et_password.getEditableText().toString().trim();
                            if (password.equals("")) {
                                Toast.makeText(ActivityRegister.this, getResources().getString(R.string.reg_password_empty_tip), Toast.LENGTH_SHORT).show();
                            } else if (is_click == 0) {
                                Toast.makeText(ActivityRegister.this, getResources().getString(R.string.xieyi_agree_tip), Toast.LENGTH_SHORT).show();
                            } else {
                                // The loading dialog is stopped in both callbacks, so it never
                                // outlives the request.
                                if (dialog_loading != null) {
                                    dialog_loading.create().show();
                                }
                                // The password is passed through MarketUtils.encrypt before
                                // sending, and the email is only checked for being non-empty.
                                ApiClient.getApiService().createUser(gender, looking_for_gender, nickname, country_id, state_id, city_id, birth,
                                        email, MarketUtils.encrypt(password), longitude, latitude).enqueue(new BaseCallback<UserInfo>() {
                                    @Override
                                    protected void onSuccess(Call<Result<UserInfo>> call, UserInfo data) {
                                        if (dialog_loading != null) {
                                            dialog_loading.DialogStop();
                                        }
                                        // The returned user is saved into sp before
                                        // ActivityMoreInfo starts; this screen is not finished and
                                        // stays on the back stack.
                                        MarketUtils.SaveUserInfo_Login(sp, data);
                                        Intent intent = new Intent();
                                        intent.setClass(ActivityRegister.this, ActivityMoreInfo.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    protected void onFail(Call<Result<UserInfo>> call, @Nullable Throwable t, @Nullable Response<Result<UserInfo>> response) {
                                        if (dialog_loading != null) {
                                            dialog_loading.DialogStop();
                                        }
                                        // After the dialog is stopped, error handling is left to
                                        // BaseCallback's default.
                                        super.onFail(call, t, response);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 页面回退
     */
    private void PageChangeBack() {
        // From step one, back closes the screen; from step two it plays the reverse slide and
        // returns to step one with every entered value kept.
        if (step == 1) {
            finish();
        } else if (step == 2) {
            step = 1;
            // 执行动画

            Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.layout_leftin);
            LinearInterpolator lin1 = new LinearInterpolator();
            anim1.setInterpolator(lin1);
            layout_step1.startAnimation(anim1);
            anim1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    layout_step1.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.layout_rightout);
            LinearInterpolator lin2 = new LinearInterpolator();
            anim2.setInterpolator(lin2);
            layout_step2.startAnimation(anim2);
            anim2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layout_step2.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    @Override
    public void TopLeftButtonClick() {
        // The top-left button and the hardware back key share this path, so both behave the same.
        PageChangeBack();
    }

    /**
     * 重写父类 back 按钮
     *
     * @param keyCode 按键码
     * @param event   按键事件
     * @return 是否已处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean yn;
        // Back is always consumed here, so the base class never sees it; other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PageChangeBack();
            yn = true;
        } else {
            yn = super.onKeyDown(keyCode, event);
        }
        return yn;
    }

    /**
     * 获取当前定位信息，先获取经纬度，取得经纬度再取位置信息
     */
    private void GetLocationInfo() {
        // Prefers GPS, then network, then the passive provider among enabled ones; with none
        // enabled the user goes straight to the chooser.
        String locationProvider = "";
        //获取地理位置管理器
        LocationManager mlocationmanager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        List<String> prividerLists = mlocationmanager.getProviders(true);
        if (prividerLists.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (prividerLists.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else if (prividerLists.contains(LocationManager.PASSIVE_PROVIDER)) {
            locationProvider = LocationManager.PASSIVE_PROVIDER;
        } else {
            openChoiseAreaPop();
            return;
        }
        // 已有定位权限时才读取最后位置
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // getLastKnownLocation returns a cached fix without waiting for a new one; a null
            // result, or neither location permission being granted, falls back to the chooser, and
            // no permission request is made here.
            Location location = mlocationmanager.getLastKnownLocation(locationProvider);
            if (location != null) {
                latitude = String.valueOf(location.getLatitude());   // 纬度
                longitude = String.valueOf(location.getLongitude());   //  经度
                // Latitude and longitude are formatted into a reverse-geocoding request that asks
                // for English names.
                String url = String.format("https://maps.google.cn/maps/api/geocode/json?latlng=%s,%s&sensor=false&language=en_us",
                        latitude, longitude);
                sendLocationAdressRequest(url);
            } else {
                openChoiseAreaPop();
            }
        } else {
            openChoiseAreaPop();
        }
    }

    /**
     * 根据经纬度取位置信息
     *
     * @param address 请求的url地址
     */
    private void sendLocationAdressRequest(String address) {
        // The request runs asynchronously; its callbacks stop the loading dialog themselves.
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }
        HttpUtil.sendOkHttpRequest(address, new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // OkHttp calls back on a background thread, so the chooser is posted to the UI
                // thread and opened only when the screen is not finishing.
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {   // the user may have left while the request failed
                            openChoiseAreaPop();
                        }
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                // The body is read once and parsed into the curr fields, then the broadcast hands
                // off to the receiver's locationLookup; it is sent whatever the parse found, so
                // the lookup can run with fields still null.
                if (response != null) {
                    final String responseData = response.body().string();
                    showResponse(responseData);
                    Intent intent = new Intent();
                    intent.setAction("com.syvetor.lgbtwho.getlocation");
                    sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * 解析服务器返回的地址信息JSON
     *
     * @param response 服务器返回的JSON
     */
    private void showResponse(final String response) {
        // Malformed JSON returns without changing anything; a JSON error while walking the results
        // also stops parsing, keeping whatever fields were already set.
        JSONObject object;
        try {
            object = new JSONObject(response);
        } catch (JSONException e) {
            return;
        }
        try {
            JSONArray jsonArray = AndroidUtils.getJsonArray(object, "results");
            if (jsonArray.length() > 0) {
                // Uses the second result when there is more than one, otherwise the first; e.g.
                // with three results, index 1 is read.
                JSONArray address_components = jsonArray.getJSONObject(jsonArray.length() > 1 ? 1 : 0).getJSONArray("address_components");
                if (address_components.length() > 0) {
                    for (int i = 0; i < address_components.length(); i++) {
                        JSONObject subJsonObiect = address_components.getJSONObject(i);
                        JSONArray tempArr = AndroidUtils.getJsonArray(subJsonObiect, "types");
                        // Only the first entry of each component's types is compared: "locality"
                        // sets the city, "administrative_area_level_1" the state and "country" the
                        // country, using short_name with "" as default; other types are ignored
                        // and a later match overwrites an earlier one.
                        if (tempArr.getString(0).equals("locality")) {
                            currCity = AndroidUtils.getJsonString(subJsonObiect, "short_name", "");
                        } else if (tempArr.getString(0).equals("administrative_area_level_1")) {
                            currState = AndroidUtils.getJsonString(subJsonObiect, "short_name", "");
                        } else if (tempArr.getString(0).equals("country")) {
                            currCountry = AndroidUtils.getJsonString(subJsonObiect, "short_name", "");
                        }
                    }
                }
            }
        } catch (JSONException e) {

        }
    }

    /**
     * 点击协议跳转
     */
    private View.OnClickListener clickListener_1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the in-app web screen with the terms-of-use title and page address as extras.
            Intent intent = new Intent();
            intent.setClass(ActivityRegister.this, ActivityDefaultWeb.class);
            intent.putExtra("title", getResources().getString(R.string.agreement_termsofuse));
            intent.putExtra("url", "https://datingapp.example/terms.html");
            startActivity(intent);
        }
    };

    /**
     * 点击协议跳转
     */
    private View.OnClickListener clickListener_2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same as the terms listener but for the privacy page.
            Intent intent = new Intent();
            intent.setClass(ActivityRegister.this, ActivityDefaultWeb.class);
            intent.putExtra("title", getResources().getString(R.string.agreement_privacy));
            intent.putExtra("url", "https://datingapp.example/privacy.html");
            startActivity(intent);
        }
    };

    /**
     * 重新设置部分文字点击事件
     */
    class Clickable extends ClickableSpan {
        /**
         * Wraps a plain click listener so that a tapped span forwards the tap to it.
         */
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        /**
         * 重写父类点击事件
         */
        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        /**
         * 重写父类updateDrawState
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // The default link styling is applied first and then changed: underline removed,
            // colour set to the app's orange.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);   // 去掉下划线
            ds.setColor(getResources().getColor(R.color.textcolor_orange));   // 改变字体颜色
        }
    }


    /**
     * 对话框选择日期响应事件
     */
    DateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Shared between the picker and its listener: it seeds the picker's starting date and keeps
     * the last picked date for the next opening.
     */
    Calendar dateAndTime = Calendar.getInstance(Locale.ENGLISH);
    DatePickerDialog.OnDateSetListener d_start = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based like Calendar.MONTH, so a value of 4 formats as 05 in the
            // yyyy-MM-dd text stored in birth and shown on screen.
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            birth = fmtDate.format(dateAndTime.getTime());
            tv_birthday.setText(birth);
        }
    };

    /**
     * looking for 适配器
     */
    public class LookingForAdapter extends BaseAdapter {
        /**
         * Draws one cell per label in looking_for_genderArr, reading and writing selection state
         * in looking_for_genderHM.
         */
        private Context mContext;

        public LookingForAdapter() {
            this.mContext = ActivityRegister.this;
        }

        @Override
        public int getCount() {
            // The count follows the label array, so the grid always shows every label.
            return looking_for_genderArr.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated on each call and convertView is not reused; a "0" flag
            // draws a white cell with orange text, "1" an orange-backed cell with white text.
            convertView = View.inflate(mContext, R.layout.item_lookingfor, null);
            LinearLayout layout_item = (LinearLayout) convertView.findViewById(R.id.layout_item);
            TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            final String content = looking_for_genderArr[position];
            tv_content.setText(content);
            if (looking_for_genderHM.get(content).equals("0")) {
                layout_item.setBackgroundResource(R.drawable.white_bg);
                tv_content.setTextColor(getResources().getColor(R.color.textcolor_orange));
            } else {
                layout_item.setBackgroundResource(R.drawable.joinus_bg);
                tv_content.setTextColor(getResources().getColor(R.color.white));
            }
            layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the label's flag and redraws the whole grid; the flag string sent to
                    // the server is rebuilt from these flags only when continue is pressed.
                    if (looking_for_genderHM.get(content).equals("0")) {
                        looking_for_genderHM.put(content, "1");
                    } else {
                        looking_for_genderHM.put(content, "0");
                    }
                    lookingforAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Receives the location hand-off from detection and the chosen area from the chooser flow,
     * updating locationInfo and the location label.
     */
    public class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // After detection, the names are sent to locationLookup; on success the label shows
            // city and state, else state and country, else country alone, while a null result or
            // failure opens the chooser.
            if (action.equals("com.syvetor.lgbtwho.getlocation")) {
                ApiClient.getApiService().locationLookup(currCountry, currState, currCity).enqueue(new BaseCallback<LocationInfo>() {
                    @Override
                    protected void onSuccess(Call<Result<LocationInfo>> call, LocationInfo data) {
                        locationInfo = data;
                        if (locationInfo != null) {
                            if (locationInfo.city != null && !locationInfo.city.name.equals("")) {
                                tv_location.setText(locationInfo.city.name + ", " + locationInfo.state.name);
                            } else if (locationInfo.state != null && !locationInfo.state.name.equals("")) {
                                tv_location.setText(locationInfo.state.name + ", " + locationInfo.country.name);
                            } else {
                                tv_location.setText(locationInfo.country.name);
                            }
                        } else {
                            openChoiseAreaPop();
                        }
                    }

                    @Override
                    protected void onFail(Call<Result<LocationInfo>> call, @Nullable Throwable t, @Nullable Response<Result<LocationInfo>> response) {
                        locationInfo = null;
                        openChoiseAreaPop();
                    }
                });
            } else if (action.equals("com.syvetor.lgbtwho.choiselocation")) {
                // A chosen area arrives as a serialized LocationInfo in the "locationInfo" extra;
                // the label uses city and state, else state and country, else country.
                locationInfo = (LocationInfo) intent.getSerializableExtra("locationInfo");
                String msg = "";
                if (locationInfo.city != null) {
                    msg += locationInfo.city.name + ", " + locationInfo.state.name;
                } else if (locationInfo.state != null) {
                    msg += locationInfo.state.name + ", " + locationInfo.country.name;
                } else {
                    msg += locationInfo.country.name;
                }
                tv_location.setText(msg);
            }
        }
    }
}
