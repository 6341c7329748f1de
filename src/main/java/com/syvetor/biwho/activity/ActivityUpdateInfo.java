/*
 * Edits the user's basic profile (nickname, birthday, location and gender), starting from values
 * cached in shared preferences. The birthday comes from a date picker, gender from a single-choice
 * dialog and location from an area popup, while a registered receiver takes in a LocationInfo sent
 * through a location-choice broadcast. Saving checks the nickname, turns the current location into
 * ids and posts the update. It then refetches the full user record, caches it, broadcasts a
 * user-info refresh and closes. Fields such as gender, birth and locationInfo are shared state:
 * the pickers write them and save reads them.
 */
package com.syvetor.biwho.activity;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetor.biwho.LGBTWhoApplication;
import com.syvetor.biwho.R;
import com.syvetor.biwho.common.Dialog_DanXuan;
import com.syvetor.biwho.common.PopWindow_ChoiseArea;
import com.syvetor.biwho.model.City;
import com.syvetor.biwho.model.Country;
import com.syvetor.biwho.model.LocationInfo;
import com.syvetor.biwho.model.State;
import com.syvetor.biwho.model.UserInfo;
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.net.BaseCallback;
import com.syvetor.biwho.net.Result;
import com.syvetor.biwho.utils.MarketUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityUpdateInfo extends ActivityBase implements View.OnClickListener{

	private RelativeLayout layout_nickname;
	private RelativeLayout layout_birthday;
	private RelativeLayout layout_location;
	private RelativeLayout layout_gender;
	private EditText et_nickname;
	private TextView tv_birthday;
	private TextView tv_location;
	private TextView tv_gender;
	
	/**
	 * Gender code as stored in preferences, 1-based; the string array is indexed with gender - 1.
	 */
	private int gender;
	private String country_id;
	private String state_id;
	private String city_id;
	private String nickname;
	private String birth;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only receives while this screen
	 * exists.
	 */
	private MyBroadcastReciver myReceiver;
	private int ScreenWidth;
	private int ScreenHeight;
	/**
	 * The current location selection: built from cached preferences in setView, replaced by the
	 * receiver, passed to the area popup and read on save.
	 */
	private LocationInfo locationInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_updateinfo);
		
		LinearLayout MainLayout = (LinearLayout) findViewById(R.id.layout);
		SetContentLayout(MainLayout);
		super.showTopLayout(true);
    	super.showTitleOrImage(1);
        super.setTopTitle(getResources().getString(R.string.detail));
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.btn_back);
    	super.SetIsShowRightTextview(true); 
        super.SetRightTextviewStr(getResources().getString(R.string.save));
		super.onCreate(savedInstanceState);
		
		myReceiver = new MyBroadcastReciver();
		IntentFilter intentFilter_getlocation = new IntentFilter();
		intentFilter_getlocation.addAction("com.syvetor.lgbtwho.choiselocation");
		// Because a broadcast permission is passed, only senders holding that permission can
		// deliver the location-choice action to this receiver.
		registerReceiver(myReceiver, intentFilter_getlocation, com.syvetor.biwho.Manifest.permission.C2D_MESSAGE, null);
		
		 WindowManager wm = (WindowManager) this
	                .getSystemService(Context.WINDOW_SERVICE);
        // The screen size is passed to the area popup.
        ScreenWidth = wm.getDefaultDisplay().getWidth();
		ScreenHeight = wm.getDefaultDisplay().getHeight();
		
		initView();
		setView();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	
	private void initView() {
		layout_nickname = (RelativeLayout) findViewById(R.id.layout_nickname);
		layout_birthday = (RelativeLayout) findViewById(R.id.layout_birthday);
		layout_location = (RelativeLayout) findViewById(R.id.layout_location);
		layout_gender = (RelativeLayout) findViewById(R.id.layout_gender);
		
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		
		layout_birthday.setOnClickListener(this);
		layout_location.setOnClickListener(this);
		layout_gender.setOnClickListener(this);
	}
	
	private void setView() {
		et_nickname.setText(sp.getString("nickname", ""));
		birth = sp.getString("birth", "");
		tv_birthday.setText(birth);
		String country = sp.getString("country_name", "");
		String state = sp.getString("state_name", "");
		String city = sp.getString("city_name", "");
		country_id = sp.getString("country_id", "");
		state_id = sp.getString("state_id", "");
		city_id = sp.getString("city_id", "");
		String country_iso = sp.getString("country_iso", "");
		
		//建立locationInfo
		locationInfo = new LocationInfo();
		// Rebuilds a LocationInfo from the cached ids and names, so saving has ids to send even if
		// the location popup is never opened; the state and city entries carry their parent ids.
		Country mcountry = new Country();
		mcountry.id = country_id;
		mcountry.name = country;
		mcountry.iso = country_iso;
		locationInfo.country = mcountry;
		State mstate = new State();
		mstate.id = state_id;
		mstate.country_id = country_id;
		mstate.name = state;
		locationInfo.state = mstate;
		City mcity = new City();
		mcity.id = city_id;
		mcity.name = city;
		mcity.state_id = state_id;
		locationInfo.city = mcity;
		
		// Shows the most specific level available. For example, city "A" with state "B" gives "A,
		// B"; with no city it falls back to "state, country", and with neither it shows the
		// country alone, which may be empty.
		if(!city.equals("")){
			tv_location.setText(city + ", " + state);
		}else if(!state.equals("")){
			tv_location.setText(state + ", " + country);
		}else{
			tv_location.setText(country);
		}
		gender = sp.getInt("gender", 1);
		// A stored gender of 1 picks index 0 of the array; when nothing is stored the default is
		// 1.
		tv_gender.setText(getResources().getStringArray(R.array.xingbie)[gender-1]);
	}
	
	private void UpdateUserInfo() {
		if (dialog_loading != null) {
			dialog_loading.create().show();
		}
		ApiClient.getApiService().updateUserBasicInfo(token, gender, nickname, country_id, state_id, city_id, birth).enqueue(new BaseCallback<Void>(){
			@Override
			protected void onSuccess(Call<Result<Void>> call, Void data) {
				if (dialog_loading != null) {
					dialog_loading.DialogStop();
				}
				// After a successful update the full record is fetched again, so the cache holds
				// the server's copy of every field, not just the edited ones.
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
	
	private void GetUserInfo() {
		ApiClient.getApiService().getUserInfo(token, 1).enqueue(new BaseCallback<UserInfo>(){
			@Override
			protected void onSuccess(Call<Result<UserInfo>> call, UserInfo data) {
				UserInfo userInfo = data;
				MarketUtils.SaveUserInfo(sp, userInfo);
				LGBTWhoApplication.getInstance().set_commentInfo(userInfo.comments);
				
				Intent intent = new Intent();
				intent.setAction("com.syvetor.lgbtwho.refreshuserinfo");
				// Sent after the new record is cached, then the screen closes; a fetch failure
				// leaves the screen open and uses the base error handling.
				sendBroadcast(intent);
				
				finish();
			}
			@Override
			protected void onFail(Call<Result<UserInfo>> call, @Nullable Throwable t, @Nullable Response<Result<UserInfo>> response) {
				super.onFail(call, t, response);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if (v ==layout_birthday) {
			// The picker opens at dateAndTime, which holds today until a date is picked on this
			// screen and the last picked date after that.
			DatePickerDialog dateDlg = new DatePickerDialog(this, d_start,
					dateAndTime.get(Calendar.YEAR),
					dateAndTime.get(Calendar.MONTH),
					dateAndTime.get(Calendar.DAY_OF_MONTH));
			dateDlg.show();
		}else if (v == layout_location) {
			PopWindow_ChoiseArea pop = new PopWindow_ChoiseArea(this, locationInfo, ScreenWidth, ScreenHeight);
			pop.showPopupWindow(layout_bottom);
		}else if (v == layout_gender) {
			final String[] xingbieArr = getResources().getStringArray(R.array.xingbie);
			final Dialog_DanXuan.Builder builder = new Dialog_DanXuan.Builder(this, xingbieArr);
			builder.setCannel(true);
			builder.setChoiseButton(new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the in-memory gender and its label change here; nothing is sent until
					// the save button is pressed.
					gender = builder.getChoiseIndex();
					tv_gender.setText(builder.getChoiseContent());
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	/**
	 * Field initializers run at construction, before onCreate, so these exist before any click
	 * even though they are declared after onClick.
	 */
	DateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	Calendar dateAndTime = Calendar.getInstance(Locale.ENGLISH);
	DatePickerDialog.OnDateSetListener d_start = new DatePickerDialog.OnDateSetListener() {// 弹出起始日期控件
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// DatePicker months are 0-based like Calendar.MONTH, so they are copied as
					// they are; for example year 1990, month 0, day 5 formats to "1990-01-05".
					dateAndTime.set(Calendar.YEAR, year);
					dateAndTime.set(Calendar.MONTH, monthOfYear);
					dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					
					birth = fmtDate.format(dateAndTime.getTime());
					tv_birthday.setText(birth);
				}
			};
	
	@Override
	public void TopLeftButtonClick() {
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true; 
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void TopRightButtonClick() {
		nickname = et_nickname.getEditableText().toString().trim();
		// The nickname is trimmed and must be non-empty; the other fields are sent as they stand.
		if (nickname.equals("")) {
			Toast.makeText(this, getResources().getString(R.string.reg_nickname_empty_tip), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Without a country, the id loaded from preferences stays. A missing or empty state or
		// city id is sent as "0"; for example, a country-only pick sends state_id and city_id as
		// "0".
		if (locationInfo.country != null) {
			country_id = locationInfo.country.id;
		}
		if (locationInfo.state != null && !"".equals(locationInfo.state.id)) {
			state_id = locationInfo.state.id;
		}else {
			state_id = "0";
		}
		if (locationInfo.city != null && !"".equals(locationInfo.city.id)) {
			city_id = locationInfo.city.id;
		}else {
			city_id = "0";
		}
		UpdateUserInfo();
	}
	
	public class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.syvetor.lgbtwho.choiselocation".equals(intent.getAction())) {
				Object extra;
				try {
					// Deserializing the extra can throw. Such a broadcast, or one whose extra is
					// not a LocationInfo, is ignored and the previous selection is kept.
					extra = intent.getSerializableExtra("locationInfo");
				} catch (RuntimeException e) {
					return;
				}
				if (!(extra instanceof LocationInfo)) {
					return;
				}
				locationInfo = (LocationInfo) extra;
				String msg = "";
				// Follows the same label rules as setView but checks each level for null, since a
				// received LocationInfo may lack any level.
				if(locationInfo.city !=null && locationInfo.city.name != null && !locationInfo.city.name.equals("")){
					msg += locationInfo.city.name + ", " + (locationInfo.state != null ? locationInfo.state.name : "");
				}else if(locationInfo.state !=null && locationInfo.state.name != null && !locationInfo.state.name.equals("")){
					msg += locationInfo.state.name + ", " + (locationInfo.country != null ? locationInfo.country.name : "");
				}else if(locationInfo.country != null){
					msg += locationInfo.country.name;
				}
				tv_location.setText(msg);
			}
		}
	}
}
