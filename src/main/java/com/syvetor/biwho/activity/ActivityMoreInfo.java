/*
 * A four-step profile completion screen: the user toggles which connection kinds they are open to,
 * sets an age range, picks photos into a six-cell grid and writes a bio, then everything is sent
 * to the server. Only one step layout is meant to be on screen at a time; the step field records
 * which one, onClick moves forward with slide animations, and PageChangeBack reverses them on the
 * back key or the top-left button. Picked file paths arrive in onActivityResult as pictureVec, the
 * grid adapter turns each shown picture into a Base64 PNG string in dataVec, and tv_done copies
 * dataVec into photo_1 to photo_6 before UpdateUserDetails. A successful update chains to
 * GetUserInfo, which stores the returned profile and replaces this screen with ActivityMain.
 */
package com.syvetor.biwho.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetor.biwho.R;
import com.syvetor.biwho.common.MyGridView;
import com.syvetor.biwho.common.SeekBarPressure;
import com.syvetor.biwho.imagepicker.MultiImageSelectorActivity;
import com.syvetor.biwho.model.UserInfo;
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.net.BaseCallback;
import com.syvetor.biwho.net.Result;
import com.syvetor.biwho.utils.MarketUtils;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import retrofit2.Call;
import retrofit2.Response;

/**
 * One onClick serves every button; it tells them apart by comparing the clicked view against each
 * field by identity.
 */
public class ActivityMoreInfo extends ActivityBase implements View.OnClickListener {

    private LinearLayout layout_step1;
    //打开选项
    private TextView tv_opento_1,tv_opento_2,tv_opento_3,tv_opento_4;

    private SeekBarPressure seekBar;
    private TextView tv_min_age,tv_max_age;

    private MyGridView gridview_picture;
    private ImagePublishAdapter myadapter;

    private EditText et_message;
    private TextView tv_continue1,tv_continue2,tv_continue3,tv_done;

    /**
     * Labels read from the connnections_open_to string array; each label is a key in
     * opentoHashmap, so the labels must be distinct.
     */
    private String[] opentoArr;
    /**
     * Maps each label to "0" (off) or "1" (on); the four values are joined in array order to build
     * dating_type.
     */
    private HashMap<String,String> opentoHashmap;

    /**
     * Which step layout is showing, 1 to 4; PageChangeBack reads it to pick the reverse transition
     * and has no branch for 1.
     */
    private int step = 1;

    private String dating_type = "";
    /**
     * The defaults 18 and 59 match the seek bar's initial 0 and 41 once the +18 offset in
     * onProgressChanged is applied.
     */
    private int min_age = 18;
    private int max_age = 59;
    private String bio;
    /**
     * Base64 PNG strings for the chosen pictures, filled by the adapter's getView as cells are
     * drawn and replaced by an empty vector on each new picker result.
     */
    private Vector<String> dataVec;

    private int ScreenWidth;
    private Bitmap bitmap;
    /**
     * Positions already encoded into dataVec, stored as "N#" markers, e.g. "0#1#2#" after three
     * cells; cleared on each new picker result.
     */
    private String tempStr;

    private static final int REQUEST_IMAGE = 2;
    /**
     * File paths returned by the picker under "select_result"; handed back to the picker as
     * "default_list" when it is opened again.
     */
    private ArrayList<String> pictureVec;

    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Filled from dataVec only when tv_done is pressed; unused slots are sent as empty strings.
     */
    private String photo_1 = "",photo_2 = "",photo_3 = "",photo_4 = "",photo_5 = "",photo_6 = "";

    private LinearLayout layout_step2;
    private LinearLayout layout_step3;
    private LinearLayout layout_step4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before setContentView adds content, so this call
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_moreinfo);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.layout);
        // The base activity's top bar is configured here, before super.onCreate runs.
        this.SetContentLayout(container);
        super.showTopLayout(true);
        super.showTitleOrImage(1);
        super.SetIsShowLeftButton(false);
        super.SetIsShowLeftTextview(false);
        super.SetIsShowRightButton(false);
        super.SetIsShowRightTextview(false);
        super.onCreate(savedInstanceState);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Screen width in pixels; it must be set before initView, because the adapter constructor
        // derives the cell size from it.
        ScreenWidth = wm.getDefaultDisplay().getWidth();
        // Both lists exist before initView, since the adapter's getView reads pictureVec.size() as
        // soon as the grid draws.
        pictureVec = new ArrayList<String>();
        dataVec = new Vector<String>();

        initView();

        super.ShowTopMidTextviewSetStr(getResources().getString(R.string.relationship));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView(){
        layout_step1 = (LinearLayout)findViewById(R.id.layout_step1);
        tv_opento_1 = (TextView)findViewById(R.id.tv_opento_1);
        tv_opento_2 = (TextView)findViewById(R.id.tv_opento_2);
        tv_opento_3 = (TextView)findViewById(R.id.tv_opento_3);
        tv_opento_4 = (TextView)findViewById(R.id.tv_opento_4);
        tv_continue1 = (TextView)findViewById(R.id.tv_continue1);

        tv_opento_1.setOnClickListener(this);
        tv_opento_2.setOnClickListener(this);
        tv_opento_3.setOnClickListener(this);
        tv_opento_4.setOnClickListener(this);
        tv_continue1.setOnClickListener(this);

        initView_step1();

        layout_step2 = (LinearLayout)findViewById(R.id.layout_step2);
        seekBar = (SeekBarPressure)findViewById(R.id.seekBar);
        tv_min_age = (TextView)findViewById(R.id.tv_min_age);
        tv_max_age = (TextView)findViewById(R.id.tv_max_age);
        tv_continue2 = (TextView)findViewById(R.id.tv_continue2);
        tv_continue2.setOnClickListener(this);
        // The bar works in offsets from 18: low 0 is age 18 and high 41 is age 59, matching the
        // labels set below.
        seekBar.setProgressLow(0);
        seekBar.setProgressHigh(41);
        tv_min_age.setText("18");
        tv_max_age.setText("59");
        seekBar.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
            @Override
            public void onProgressBefore() {

            }

            @Override
            public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh) {
                // Progress is a double, so the cast truncates; e.g. low 5.7 gives min_age 23 and
                // high 30.2 gives max_age 48.
                min_age = (int) (progressLow+18);
                max_age = (int) (progressHigh+18);
                tv_min_age.setText(String.valueOf(min_age));
                tv_max_age.setText(String.valueOf(max_age));
            }
            @Override
            public void onProgressAfter() {

            }
        });

        layout_step3 = (LinearLayout)findViewById(R.id.layout_step3);
        gridview_picture = (MyGridView) findViewById(R.id.gridview_picture);
        tv_continue3 = (TextView)findViewById(R.id.tv_continue3);
        myadapter = new ImagePublishAdapter(this);
        gridview_picture.setAdapter(myadapter);
        tv_continue3.setOnClickListener(this);
        gridview_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Cells at or past pictureVec.size() are empty slots and open the picker; tapping
                // a filled cell does nothing here.
                if (position >= pictureVec.size()) {
                    insertDummyContactWrapper();
                }

            }
        });
        // tv_continue3 is disabled when the picker is launched and is enabled again on the next
        // layout pass of the grid, such as the redraw after a picker result.
        gridview_picture.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                tv_continue3.setEnabled(true);
            }
        });

        layout_step4 = (LinearLayout)findViewById(R.id.layout_step4);
        et_message = (EditText)findViewById(R.id.et_message);
        tv_done = (TextView)findViewById(R.id.tv_done);
        tv_done.setOnClickListener(this);
        et_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This only restyles the button and tests the untrimmed text; the trimmed check in
                // onClick still rejects a bio made of spaces.
                if (s.toString().equals("")){
                    tv_done.setBackgroundResource(R.drawable.gray_bg);
                }else{
                    tv_done.setBackgroundResource(R.drawable.joinus_bg);
                }
            }
        });
    }

    private void initView_step1(){
        // Each label starts as "0" (not selected); at least four labels are needed, since exactly
        // four text views are filled.
        opentoArr = getResources().getStringArray(R.array.connnections_open_to);
        opentoHashmap = new HashMap<String, String>();
        for (int i=0 ; i<opentoArr.length ; i++){
            opentoHashmap.put(opentoArr[i],"0");
        }
        tv_opento_1.setText(opentoArr[0]);
        tv_opento_2.setText(opentoArr[1]);
        tv_opento_3.setText(opentoArr[2]);
        tv_opento_4.setText(opentoArr[3]);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void insertDummyContactWrapper() {
        int hasWriteContactsPermission = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasWriteContactsPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS);
                return;
            }else{
                // Continue stays off while the picker is open; the grid's layout listener turns it
                // back on.
                tv_continue3.setEnabled(false);
                Intent intent = new Intent(this, MultiImageSelectorActivity.class);

                if (pictureVec != null && pictureVec.size() > 0) {
                    intent.putExtra("default_list", pictureVec);
                }

                startActivityForResult(intent, REQUEST_IMAGE);
                return;
            }
        }else{
            tv_continue3.setEnabled(false);
            Intent intent = new Intent(this, MultiImageSelectorActivity.class);

            if (pictureVec != null && pictureVec.size() > 0) {
                intent.putExtra("default_list", pictureVec);
            }

            startActivityForResult(intent, REQUEST_IMAGE);
            return;
        }

    }

    /**
     * Sends token, dating_type, the age range, bio, the number of encoded photos and the six photo
     * strings; on failure the dialog is stopped and BaseCallback's own onFail handling runs.
     */
    private void UpdateUserDetails(){
        if (dialog_loading!=null){
            // A loading dialog is shown only if the base class supplied one; both callbacks stop
            // it.
            dialog_loading.create().show();
        }

        ApiClient.getApiService().updateUserDetails(token,dating_type,min_age,max_age,bio,dataVec.size(),photo_1,photo_2,photo_3,photo_4,photo_5,photo_6).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void data) {
                if (dialog_loading!=null){
                    dialog_loading.DialogStop();
                }

                // Profile details are fetched only after the update succeeded, so the saved user
                // info includes the new values.
                GetUserInfo();
            }

            @Override
            protected void onFail(Call<Result<Void>> call, @Nullable Throwable t, @Nullable Response<Result<Void>> response) {
                if (dialog_loading!=null){
                    dialog_loading.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });
    }

    private void GetUserInfo(){
        // On success the profile is saved to sp through MarketUtils and ActivityMain is opened;
        // finish() removes this screen from the back stack. No onFail override is given, so
        // failures use BaseCallback's default.
        ApiClient.getApiService().getUserInfo(token,0).enqueue(new BaseCallback<UserInfo>() {
            @Override
            protected void onSuccess(Call<Result<UserInfo>> call, UserInfo data) {

                //保存用户信息
                MarketUtils.SaveUserInfo(sp,data);

                Intent intent = new Intent(ActivityMoreInfo.this, ActivityMain.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each of the four buttons flips its label's value between "0" and "1" and restyles
        // itself: white text on joinus_bg when on, black text on bk_gray_tc_white_bg when off.
        if (v == tv_opento_1){
            if (opentoHashmap.get(opentoArr[0]).equals("0")){
                opentoHashmap.put(opentoArr[0],"1");
                tv_opento_1.setTextColor(getResources().getColor(R.color.white));
                tv_opento_1.setBackgroundResource(R.drawable.joinus_bg);
            }else{
                opentoHashmap.put(opentoArr[0],"0");
                tv_opento_1.setTextColor(getResources().getColor(R.color.textcolor_black));
                tv_opento_1.setBackgroundResource(R.drawable.bk_gray_tc_white_bg);
            }

        }else if (v == tv_opento_2){
            if (opentoHashmap.get(opentoArr[1]).equals("0")){
                opentoHashmap.put(opentoArr[1],"1");
                tv_opento_2.setTextColor(getResources().getColor(R.color.white));
                tv_opento_2.setBackgroundResource(R.drawable.joinus_bg);
            }else{
                opentoHashmap.put(opentoArr[1],"0");
                tv_opento_2.setTextColor(getResources().getColor(R.color.textcolor_black));
                tv_opento_2.setBackgroundResource(R.drawable.bk_gray_tc_white_bg);
            }

        }else if (v == tv_opento_3){
            if (opentoHashmap.get(opentoArr[2]).equals("0")){
                opentoHashmap.put(opentoArr[2],"1");
                tv_opento_3.setTextColor(getResources().getColor(R.color.white));
                tv_opento_3.setBackgroundResource(R.drawable.joinus_bg);
            }else{
                opentoHashmap.put(opentoArr[2],"0");
                tv_opento_3.setTextColor(getResources().getColor(R.color.textcolor_black));
                tv_opento_3.setBackgroundResource(R.drawable.bk_gray_tc_white_bg);
            }

        }else if (v == tv_opento_4){
            if (opentoHashmap.get(opentoArr[3]).equals("0")){
                opentoHashmap.put(opentoArr[3],"1");
                tv_opento_4.setTextColor(getResources().getColor(R.color.white));
                tv_opento_4.setBackgroundResource(R.drawable.joinus_bg);
            }else{
                opentoHashmap.put(opentoArr[3],"0");
                tv_opento_4.setTextColor(getResources().getColor(R.color.textcolor_black));
                tv_opento_4.setBackgroundResource(R.drawable.bk_gray_tc_white_bg);
            }

        }else if (v == tv_continue1){
            // Four "0"/"1" flags in label order; e.g. picking the first and third options gives
            // "1010".
            dating_type = opentoHashmap.get(opentoArr[0])+
                    opentoHashmap.get(opentoArr[1])+
                    opentoHashmap.get(opentoArr[2])+
                    opentoHashmap.get(opentoArr[3]);

            // "0000" means nothing was chosen, so the screen silently stays on step 1.
            if (dating_type.equals("0000")){

            }else{
                //标题修改
                super.ShowTopMidTextviewSetStr(getResources().getString(R.string.age));
                // The back button appears from step 2 onward; PageChangeBack hides it again when
                // returning to step 1.
                super.ShowLeftButtonSetBG(true,R.mipmap.btn_back);
                step = 2;

                // The outgoing layout is hidden only when its slide-out ends and the incoming one
                // is shown when its slide-in starts, so both are visible during the transition.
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

        }else if (v == tv_continue2){
            //标题修改
            super.ShowTopMidTextviewSetStr(getResources().getString(R.string.photo));
            // The age step has no check; min_age and max_age already hold either the defaults or
            // the last seek bar values.
            step = 3;

            Animation anim3 = AnimationUtils.loadAnimation(this, R.anim.layout_leftout);
            LinearInterpolator lin3 = new LinearInterpolator();
            anim3.setInterpolator(lin3);
            layout_step2.startAnimation(anim3);
            anim3.setAnimationListener(new Animation.AnimationListener() {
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
            Animation anim4 = AnimationUtils.loadAnimation(this, R.anim.layout_rightin);
            LinearInterpolator lin4 = new LinearInterpolator();
            anim4.setInterpolator(lin4);
            layout_step3.startAnimation(anim4);
            anim4.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    layout_step3.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animation animation) {

                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });

        }else if (v == tv_continue3){
            // At least one picture is needed to leave the photo step; otherwise a toast is shown
            // and the step stays.
            if (pictureVec != null && pictureVec.size()>0){
                //标题修改
                super.ShowTopMidTextviewSetStr(getResources().getString(R.string.summary));
                step = 4;

                Animation anim5 = AnimationUtils.loadAnimation(this, R.anim.layout_leftout);
                LinearInterpolator lin5 = new LinearInterpolator();
                anim5.setInterpolator(lin5);
                layout_step3.startAnimation(anim5);
                anim5.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        layout_step3.setVisibility(View.GONE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                });
                Animation anim6 = AnimationUtils.loadAnimation(this, R.anim.layout_rightin);
                LinearInterpolator lin6 = new LinearInterpolator();
                anim6.setInterpolator(lin6);
                layout_step4.startAnimation(anim6);
                anim6.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        layout_step4.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                });
            }else{
                Toast.makeText(this, getResources().getString(R.string.reg_picture_empty_tip), Toast.LENGTH_SHORT).show();
            }

        }else if (v == tv_done){
            // The bio is trimmed, so text made only of whitespace counts as empty.
            bio =et_message.getEditableText().toString().trim();

            if (bio.equals("")){
                Toast.makeText(this, getResources().getString(R.string.reg_bio_empty_tip), Toast.LENGTH_SHORT).show();
            }else{
                // size()-1 >= i is the same as i < size(); e.g. with two encoded pictures photo_1
                // and photo_2 are set and photo_3 to photo_6 become "".
                if (dataVec.size()-1 >= 0) {
                    photo_1 = dataVec.get(0);
                }else{
                    photo_1 = "";
                }

                if (dataVec.size()-1 >= 1) {
                    photo_2 = dataVec.get(1);
                }else{
                    photo_2 = "";
                }

                if (dataVec.size()-1 >= 2) {
                    photo_3 = dataVec.get(2);
                }else{
                    photo_3 = "";
                }

                if (dataVec.size()-1 >= 3) {
                    photo_4 = dataVec.get(3);
                }else{
                    photo_4 = "";
                }

                if (dataVec.size()-1 >= 4) {
                    photo_5 = dataVec.get(4);
                }else{
                    photo_5 = "";
                }

                if (dataVec.size()-1 >= 5) {
                    photo_6 = dataVec.get(5);
                }else{
                    photo_6 = "";
                }

                // The photo fields must be filled before this call, because UpdateUserDetails
                // sends the fields rather than dataVec itself.
                UpdateUserDetails();
            }
        }
    }

    /**
     * Undoes one forward step, using the mirrored leftin and rightout animations; at step 1
     * nothing matches and nothing happens.
     */
    private void PageChangeBack(){

        if (step == 2){
            step = 1;
            super.ShowTopMidTextviewSetStr(getResources().getString(R.string.relationship));
            // Step 1 is the first page, so the back button is hidden again.
            super.ShowLeftButtonSetBG(false,0);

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

        }else if (step == 3){
            // Unlike step 2, steps 3 and 4 keep the back button, since there is still a step to
            // return to.
            step = 2;
            super.ShowTopMidTextviewSetStr(getResources().getString(R.string.age));


            Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.layout_leftin);
            LinearInterpolator lin1 = new LinearInterpolator();
            anim1.setInterpolator(lin1);
            layout_step2.startAnimation(anim1);
            anim1.setAnimationListener(new Animation.AnimationListener() {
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
            Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.layout_rightout);
            LinearInterpolator lin2 = new LinearInterpolator();
            anim2.setInterpolator(lin2);
            layout_step3.startAnimation(anim2);
            anim2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    layout_step3.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });

        }else if (step == 4){
            step = 3;
            super.ShowTopMidTextviewSetStr(getResources().getString(R.string.photo));


            Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.layout_leftin);
            LinearInterpolator lin1 = new LinearInterpolator();
            anim1.setInterpolator(lin1);
            layout_step3.startAnimation(anim1);
            anim1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    layout_step3.setVisibility(View.VISIBLE);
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
            layout_step4.startAnimation(anim2);
            anim2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    layout_step4.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });

        }
    }

    @Override
    public void TopLeftButtonClick(){
        PageChangeBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is always consumed and only moves one step back, so on step 1 it neither
        // changes the page nor closes the activity.
        boolean flag = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            flag = true;
            PageChangeBack();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing; an OK result replaces the selection entirely.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // Clearing tempStr and dataVec together makes the adapter encode every new path again
            // from position 0 on the redraw started below.
            tempStr = "";
            dataVec = new Vector<String>();
            pictureVec = data.getStringArrayListExtra("select_result");

            //添加图片展示
            myadapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // A grant opens the picker exactly as insertDummyContactWrapper does; a denial
                // only leaves the grid as it was.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 打开图片选择
                    tv_continue3.setEnabled(false);
                    Intent intent = new Intent(this, MultiImageSelectorActivity.class);

                    if (pictureVec != null && pictureVec.size() > 0) {
                        intent.putExtra("default_list", pictureVec);
                    }

                    startActivityForResult(intent, REQUEST_IMAGE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws a fixed grid of six square cells: filled cells show a picture from pictureVec with its
     * delete icon, the rest are empty slots that open the picker when tapped.
     */
    public class ImagePublishAdapter extends BaseAdapter {
        private Context mContext;
        private int tempH = 0;

        public ImagePublishAdapter(Context context) {
            mContext = context;
            // Cell side in pixels: screen width minus 60 dp of spacing, split three ways; e.g. a
            // 1080 px screen where dip2px gives 180 for 60 dp yields (1080 - 180) / 3 = 300.
            tempH = (ScreenWidth - MarketUtils.dip2px(mContext,60))/3;
            // The adapter starts with no positions marked as encoded.
            tempStr = "";
        }

        @Override
        public int getCount() {
            int count = 0;
            // The grid always has six cells, whatever the number of pictures.
            count = 6;
            return count;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;

            // A new view is inflated on every call and convertView is not reused, so each redraw
            // rebuilds every cell.
            view = View.inflate(mContext, R.layout.item_add_picture, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tempH, tempH);

            ImageView item_image = (ImageView) view.findViewById(R.id.item_image);
            ImageView item_image_del = (ImageView) view.findViewById(R.id.item_image_del);
            item_image.setLayoutParams(params);

            // Positions 0 to size-1 hold a picture; e.g. with three paths, cells 0 to 2 are filled
            // and cells 3 to 5 are empty slots.
            if (position <= pictureVec.size()-1){
                item_image_del.setVisibility(View.VISIBLE);
                String path = pictureVec.get(position);
                File file = new File(path);
                Picasso.with(mContext)
                        .load(file)
                        .resize(tempH,tempH)
                        .centerCrop()
                        .into(item_image);

                // getView can run many times for the same position, so the "N#" marker in tempStr
                // makes each position encode and append to dataVec only once per selection.
                if (tempStr.indexOf(position+"#")<0) {
                    bitmap = MarketUtils.decodeBitmap(path);
                    // 上传服务器前的文件转化
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument has no effect; Base64.DEFAULT
                    // output contains line breaks.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] imagedata = baos.toByteArray();
                    dataVec.add(Base64.encodeToString(imagedata,
                            Base64.DEFAULT));
                    tempStr += position + "#";
                }
            }

            // Removes this cell's entry from both pictureVec and dataVec by position and redraws,
            // so later pictures move up one cell.
            item_image_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pictureVec.remove(position);
                    dataVec.remove(position);
                    myadapter.notifyDataSetChanged();
                }
            });

            return view;
        }
    }
}
