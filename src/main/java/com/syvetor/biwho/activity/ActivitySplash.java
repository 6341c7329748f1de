/*
 * Shows the splash screen, then routes the user after a fixed delay, based on stored credentials
 * and the server's user record. With no saved token or secret it goes to login or registration.
 * Otherwise it fetches the user, caches it, and picks the main screen or the extra-info screen
 * depending on whether a bio exists. Every route is posted as a delayed message to one handler,
 * which starts the target activity and finishes this one.
 */
package com.syvetor.biwho.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Window;
import android.widget.LinearLayout;

import com.syvetor.biwho.LGBTWhoApplication;
import com.syvetor.biwho.R;
import com.syvetor.biwho.model.UserInfo;
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.net.BaseCallback;
import com.syvetor.biwho.net.Result;
import com.syvetor.biwho.utils.MarketUtils;
import com.umeng.analytics.MobclickAgent;

import retrofit2.Call;
import retrofit2.Response;

public class ActivitySplash extends ActivityBase {
	/**
	 * The delay counts from when init or the network callback posts the message, so with a fetch
	 * the total wait is the request time plus 2000 ms.
	 */
	private static final long SPLASH_DELAY_MILLIS = 2000;

	private static final int GO_HOME = 1000;
	private static final int GO_LogOrReg = 1001;
	private static final int GO_MoreInfo = 1002;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		
		LinearLayout MainLayout = (LinearLayout) findViewById(R.id.layout);
		SetContentLayout(MainLayout);
		super.showTopLayout(false);
		super.onCreate(savedInstanceState);
		
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		init();
	}
	
	private void init() {
		token = sp.getString("token", "");
		secret = sp.getString("secret", "");
		if (token.equals("") || secret.equals("")) {
			mHandler.sendEmptyMessageDelayed(GO_LogOrReg, SPLASH_DELAY_MILLIS);
		}else {
			GetUserInfo();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Message codes map one to one onto the three navigation methods; any other code only
			// reaches the default handling.
			switch (msg.what) {
			case GO_HOME:
				goHome();
				break;
			case GO_LogOrReg:
				goLogOrReg();
				break;
			case GO_MoreInfo:
				goMoreInfo();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onDestroy() {
		// Drops any pending delayed route so no navigation fires after the splash has been
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void goHome() {
		Intent intent = new Intent(ActivitySplash.this, ActivityMain.class);
		startActivity(intent);
		finish();
	}
	
	private void goLogOrReg() {
		Intent intent = new Intent(ActivitySplash.this, ActivityLogOrReg.class);
		startActivity(intent);
		finish();
	}
	
	private void goMoreInfo() {
		Intent intent = new Intent(ActivitySplash.this, ActivityMoreInfo.class);
		startActivity(intent);
		finish();
	}
	
	private void GetUserInfo() {
		ApiClient.getApiService().getUserInfo(token, 1).enqueue(new BaseCallback<UserInfo>(){
			@Override
			protected void onSuccess(Call<Result<UserInfo>> call, UserInfo data) {
				UserInfo userInfo = data;
				MarketUtils.SaveUserInfo(sp, userInfo);
				LGBTWhoApplication.getInstance().set_commentInfo(userInfo.comments);
				
				// A missing extra-info block or an empty bio sends the user to complete the
				// profile instead of to the home screen.
				if (userInfo.plus == null || userInfo.plus.bio.equals("")) {
					mHandler.sendEmptyMessageDelayed(GO_MoreInfo, SPLASH_DELAY_MILLIS);
				}else {
					mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
				}
			}
			@Override
			protected void onFail(Call<Result<UserInfo>> call, @Nullable Throwable t, @Nullable Response<Result<UserInfo>> response) {
				// A failed fetch clears the cached user data before routing to login or
				// registration.
				MarketUtils.ClearUserInfo(sp);
				mHandler.sendEmptyMessageDelayed(GO_LogOrReg, SPLASH_DELAY_MILLIS);
			}
		});
	}
}
