/*
 * Runs the app's main screen: a four-page pager with swiping turned off, driven by a custom bottom
 * bar. Startup reads the saved token, registers two receivers, checks the app version, sets up the
 * views, starts the WebSocket manager, builds the pages and sends the last known location. The
 * selected tab is kept in currenttab_main. Bottom-bar taps, notification intents and the search
 * broadcast all change the page, and the adapter's finishUpdate keeps the bar's icons and colours
 * in step with the page. Connectivity broadcasts trigger socket reconnects, and the socket is
 * disconnected in onDestroy.
 */
package com.syvetor.biwho.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvetor.biwho.LGBTWhoApplication;
import com.syvetor.biwho.R;
import com.syvetor.biwho.common.Dialog_Model;
import com.syvetor.biwho.common.Fragment_Main_1;
import com.syvetor.biwho.common.Fragment_Main_2;
import com.syvetor.biwho.common.Fragment_Main_3;
import com.syvetor.biwho.common.Fragment_Main_4;
import com.syvetor.biwho.common.NoScrollViewPager;
import com.syvetor.biwho.model.AppVersion;
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.net.BaseCallback;
import com.syvetor.biwho.net.Result;
import com.syvetor.biwho.utils.MarketUtils;
import com.syvetor.biwho.websocket.WsManagerNew;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class ActivityMain extends FragmentActivity implements View.OnClickListener {
	private NoScrollViewPager viewpager_main;
	private List<Fragment> fragmentList_main;
	/**
	 * Index (0–3) of the highlighted bottom tab; it matches the pager page once finishUpdate has
	 * run.
	 */
	private int currenttab_main = 0;
	private RelativeLayout layout_bottom_item1;
	private RelativeLayout layout_bottom_item2;
	private RelativeLayout layout_bottom_item3;
	private RelativeLayout layout_bottom_item4;
	private ImageView img_bottom_1;
	private ImageView img_bottom_2;
	private ImageView img_bottom_3;
	private ImageView img_bottom_4;
	private TextView tv_bottom_1;
	private TextView tv_bottom_2;
	private TextView tv_bottom_3;
	private TextView tv_bottom_4;

	/**
	 * Badge on the bottom bar, shown or hidden by MyBroadcastReciver.
	 */
	private TextView tv_unread_cnt;

	private Fragment_Main_1 fragment_main_1;
	private Fragment_Main_2 fragment_main_2;
	private Fragment_Main_3 fragment_main_3;
	private Fragment_Main_4 fragment_main_4;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Read once in onCreate, with an empty string if it is absent; every request in this class
	 * sends it.
	 */
	private String token;
	private MyBroadcastReciver myReceiver;
	private NetStatusReceiver netStatusReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
		token = sp.getString("token", "");

		//注册网络状态监听
		netStatusReceiver= new NetStatusReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netStatusReceiver,intentFilter);


		myReceiver = new MyBroadcastReciver();
		IntentFilter intentFilter_1 = new IntentFilter();
		intentFilter_1.addAction("com.syvetor.lgbtwho.message_unread_cnt");
		intentFilter_1.addAction("com.syvetor.lgbtwho.turntosearch");
		// Only senders holding the app's signature permission (the app's own socket) reach it
		registerReceiver(myReceiver, intentFilter_1, com.syvetor.biwho.Manifest.permission.C2D_MESSAGE, null);

		// The request is asynchronous, so its dialog can appear after the rest of onCreate has
		// finished.
		CheckAppVersion();


		// initView must run before setView_main_content, because that method uses viewpager_main,
		// which is assigned here.
		initView();

		WsManagerNew.getInstance().init();

		setView_main_content();
		GetLocationInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(netStatusReceiver);
		this.unregisterReceiver(myReceiver);
		WsManagerNew.getInstance().disconnect();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The notification flag and push type are read from preferences rather than from the
		// intent, and are cleared afterwards so that a later onNewIntent does not act on them
		// again.
		boolean click_notification = sp.getBoolean("click_notification",false);
		if(click_notification){
			String push_type = sp.getString("push_type","");
			if(push_type.equals("like_you")){
				// Index 1 is the likes fragment; finishUpdate brings the bottom bar in line with
				// the new page.
				viewpager_main.setCurrentItem(1);
				Intent intent1 = new Intent();
				intent1.setAction("com.syvetor.lgbtwho.turnpage2");
				sendBroadcast(intent1);
			}else if(push_type.equals("message")){
				// Index 2 is the third page.
				viewpager_main.setCurrentItem(2);
			}
			// Both keys are reset even when push_type matched neither case.
			editor = sp.edit();
			editor.putString("push_type","");
			editor.putBoolean("click_notification",false);
			editor.apply();
		}

	}

	private void initView() {
		viewpager_main = (NoScrollViewPager) findViewById(R.id.viewpager_main);
		viewpager_main.setNoScroll(true);
		layout_bottom_item1 = (RelativeLayout) findViewById(R.id.layout_bottom_item1);
		layout_bottom_item2 = (RelativeLayout) findViewById(R.id.layout_bottom_item2);
		layout_bottom_item3 = (RelativeLayout) findViewById(R.id.layout_bottom_item3);
		layout_bottom_item4 = (RelativeLayout) findViewById(R.id.layout_bottom_item4);
		img_bottom_1 = (ImageView) findViewById(R.id.img_bottom_1);
		img_bottom_2 = (ImageView) findViewById(R.id.img_bottom_2);
		img_bottom_3 = (ImageView) findViewById(R.id.img_bottom_3);
		img_bottom_4 = (ImageView) findViewById(R.id.img_bottom_4);
		tv_bottom_1 = (TextView) findViewById(R.id.tv_bottom_1);
		tv_bottom_2 = (TextView) findViewById(R.id.tv_bottom_2);
		tv_bottom_3 = (TextView) findViewById(R.id.tv_bottom_3);
		tv_bottom_4 = (TextView) findViewById(R.id.tv_bottom_4);

		layout_bottom_item1.setOnClickListener(this);
		layout_bottom_item2.setOnClickListener(this);
		layout_bottom_item3.setOnClickListener(this);
		layout_bottom_item4.setOnClickListener(this);

		tv_unread_cnt = (TextView) findViewById(R.id.tv_unread_cnt);
	}

	/**
	 * For the selected index n, tab n gets its "_n2" icon and the on colour, and every other tab
	 * gets its "_x1" icon and the off colour. With currenttab_main 2, for example, only
	 * main_bottom_32 and tv_bottom_3 are highlighted. Values outside 0–3 leave the bar unchanged.
	 */
	private void setView_main() {
		if (currenttab_main == 0) {
			img_bottom_1.setImageResource(R.mipmap.main_bottom_12);
			img_bottom_2.setImageResource(R.mipmap.main_bottom_21);
			img_bottom_3.setImageResource(R.mipmap.main_bottom_31);
			img_bottom_4.setImageResource(R.mipmap.main_bottom_41);
			tv_bottom_1.setTextColor(getResources().getColor(R.color.bottom_color_on));
			tv_bottom_2.setTextColor(getResources().getColor(R.color.bottom_color_off));
			tv_bottom_3.setTextColor(getResources().getColor(R.color.bottom_color_off));
			tv_bottom_4.setTextColor(getResources().getColor(R.color.bottom_color_off));
		} else if (currenttab_main == 1) {
			img_bottom_1.setImageResource(R.mipmap.main_bottom_11);
			img_bottom_2.setImageResource(R.mipmap.main_bottom_22);
			img_bottom_3.setImageResource(R.mipmap.main_bottom_31);
			img_bottom_4.setImageResource(R.mipmap.main_bottom_41);
			tv_bottom_1.setTextColor(getResources().getColor(R.color.bottom_color_off));
			tv_bottom_2.setTextColor(getResources().getColor(R.color.bottom_color_on));
			tv_bottom_3.setTextColor(getResources().getColor(R.color.bottom_color_off));
			tv_bottom_4.setTextColor(getResources().getColor(R.color.bottom_color_off));
		} else if (currenttab_main == 2) {
			img_bottom_1.setImageResource(R.mipmap.main_bottom_11);
			img_bottom_2.setImageResource(R.mipmap.main_bottom_21);
			img_bottom_3.setImageResource(R.mipmap.main_bottom_32);
			img_bottom_4.setImageResource(R.mipmap.main_bottom_41);
			tv_bottom_1.setTextColor(getResources().getColor(R.color.bottom_color_off));
			tv_bottom_2.setTextColor(getResources().getColor(R.color.bottom_color_off));
			tv_bottom_3.setTextColor(getResources().getColor(R.color.bottom_color_on));
			tv_bottom_4.setTextColor(getResources().getColor(R.color.bottom_color_off));
		} else if (currenttab_main == 3) {
			img_bottom_1.setImageResource(R.mipmap.main_bottom_11);
			img_bottom_2.setImageResource(R.mipmap.main_bottom_21);
			img_bottom_3.setImageResource(R.mipmap.main_bottom_31);
			img_bottom_4.setImageResource(R.mipmap.main_bottom_42);
			tv_bottom_1.setTextColor(getResources().getColor(R.color.bottom_color_off));
			tv_bottom_2.setTextColor(getResources().getColor(R.color.bottom_color_off));
			tv_bottom_3.setTextColor(getResources().getColor(R.color.bottom_color_off));
			tv_bottom_4.setTextColor(getResources().getColor(R.color.bottom_color_on));
		}
	}

	private void setView_main_content() {
		// List order sets the page index: position 0 is Fragment_Main_1, up to position 3 for
		// Fragment_Main_4.
		fragmentList_main = new ArrayList<>();
		fragment_main_1 = new Fragment_Main_1();
		fragmentList_main.add(fragment_main_1);
		fragment_main_2 = new Fragment_Main_2();
		fragmentList_main.add(fragment_main_2);
		fragment_main_3 = new Fragment_Main_3();
		fragmentList_main.add(fragment_main_3);
		fragment_main_4 = new Fragment_Main_4();
		fragmentList_main.add(fragment_main_4);

		viewpager_main.setAdapter(new MyFrageStatePagerAdapter(getSupportFragmentManager()));
		// A limit equal to the page count keeps every page alive next to the current one, so
		// switching tabs does not recreate fragments.
		viewpager_main.setOffscreenPageLimit(fragmentList_main.size());
	}


	/*
	 * 获取定位信息
	 */
	private void GetLocationInfo() {
		LocationManager mlocationmanager;
		mlocationmanager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// getProviders(true) returns enabled providers only; GPS is chosen before network, and the
		// method returns when neither is enabled.
		List<String> prividerLists = mlocationmanager.getProviders(true);
		String locationProvider;
		if (prividerLists.contains(LocationManager.GPS_PROVIDER)) {
			locationProvider = LocationManager.GPS_PROVIDER;
		} else if (prividerLists.contains(LocationManager.NETWORK_PROVIDER)) {
			locationProvider = LocationManager.NETWORK_PROVIDER;
		} else {
			return;
		}
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

		}else{
			// Only the cached last fix is used and no updates are requested, so a null result
			// means nothing is sent.
			Location location = mlocationmanager.getLastKnownLocation(locationProvider);
			if (location != null) {
				String latitude = String.valueOf(location.getLatitude());
				String longitude = String.valueOf(location.getLongitude());
				UpdateLonAndLat(latitude, longitude);
			}
		}
	}
	/*
	 * 上传经纬度信息
	 */
	private void UpdateLonAndLat(String latitude, String longitude) {
		// The response is ignored.
		ApiClient.getApiService().updateLonAndLat(token,longitude,latitude).enqueue(new BaseCallback<Void>() {
			@Override
			protected void onSuccess(Call<Result<Void>> call, Void data) {

			}
		});

	}
	/*
     * 检测App版本
     */


	private void CheckAppVersion() {

		ApiClient.getApiService().checkAppversion(token).enqueue(new BaseCallback<AppVersion>() {
			@Override
			protected void onSuccess(Call<Result<AppVersion>> call, AppVersion data) {
				// can_use 0 blocks the app: the dialog cannot be cancelled, Exit ends the whole
				// process and Done passes this package name to MarketUtils.launchAppDetail.
				if(data.can_use==0){
					Dialog_Model.Builder dialog_model = new Dialog_Model.Builder(ActivityMain.this);
					dialog_model.setCannel(false);
					dialog_model.setTitle(getResources().getString(R.string.update_app_notice));
					dialog_model.setNegativeButton(getResources().getString(R.string.exit),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									System.exit(0);
								}
							});
					dialog_model.setPositiveButton(getResources().getString(R.string.done),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									MarketUtils.launchAppDetail(ActivityMain.this,
											"com.syvetor.biwho");
								}
							});
					dialog_model.create().show();
				}
			}
		});

	}


	/**
	 * 自定义的广播接收器
	 *
	 */
	public class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the two actions registered in onCreate reach this receiver.
			String action = intent.getAction();
			if (action.equals("com.syvetor.lgbtwho.message_unread_cnt")) {
				// cnt defaults to 0, so a missing extra hides the badge; cnt 5 shows "5".
				int cnt = intent.getIntExtra("cnt", 0);
				if (cnt > 0) {
					tv_unread_cnt.setVisibility(View.VISIBLE);
					tv_unread_cnt.setText(String.valueOf(cnt));
				} else {
					tv_unread_cnt.setVisibility(View.GONE);
				}
			} else if (action.equals("com.syvetor.lgbtwho.turntosearch")) {
				// Page changes made here and in onNewIntent bypass onClick, and finishUpdate
				// updates the bottom bar.
				viewpager_main.setCurrentItem(1);
			}
		}

	}
	public class NetStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
				ConnectivityManager connectivityManager = (ConnectivityManager) LGBTWhoApplication.getGlobalContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
				// Reconnection is asked for only when an active, available network exists; loss of
				// the network is ignored here.
				if (activeNetInfo != null && activeNetInfo.isAvailable()) {
					WsManagerNew.getInstance().reconnect();
				}
			}
		}

	}


	@Override
	public void onClick(View v) {
		// currenttab_main is set before the page changes, so finishUpdate finds them equal and
		// skips a second redraw; tapping the current tab does nothing.
		if (v == layout_bottom_item1) {
			if (currenttab_main != 0) {
				currenttab_main = 0;
				setView_main();
				viewpager_main.setCurrentItem(currenttab_main);
			}
		} else if (v == layout_bottom_item2) {
			if (currenttab_main != 1) {
				currenttab_main = 1;
				setView_main();
				viewpager_main.setCurrentItem(currenttab_main);
			}
		} else if (v == layout_bottom_item3) {
			if (currenttab_main != 2) {
				currenttab_main = 2;
				setView_main();
				viewpager_main.setCurrentItem(currenttab_main);
			}
		} else if (v == layout_bottom_item4) {
			if (currenttab_main != 3) {
				currenttab_main = 3;
				setView_main();
				viewpager_main.setCurrentItem(currenttab_main);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the task to the background instead of finishing, so the receivers and the
			// socket survive until onDestroy.
			moveTaskToBack(true);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {

		public MyFrageStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instances from fragmentList_main instead of creating new ones.
			return fragmentList_main.get(position);
		}

		@Override
		public int getCount() {
			// Fixed at 4 and must match the size of fragmentList_main, or getItem goes out of
			// range.
			return 4;
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			int currentItem = viewpager_main.getCurrentItem();
			if (currentItem != currenttab_main) {
				currenttab_main = viewpager_main.getCurrentItem();
				setView_main();
			}
		}


		@Override
		public Parcelable saveState() {
			return null;
		}
	}
}
