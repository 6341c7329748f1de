/*
 * Shows the About screen with the app version. It configures ActivityBase's top bar before calling
 * super.onCreate, and both the back key and the top-left button close the screen.
 */
package com.syvetor.biwho.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvetor.biwho.R;
import com.syvetor.biwho.utils.MarketUtils;

/**
 * 关于我们的界面
 */
public class ActivityAbout extends ActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature has to come before any setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);

		LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		SetContentLayout(layout);

		super.showTopLayout(true);
		super.showTitleOrImage(1);
		super.setTopTitle(getResources().getString(R.string.about));
		super.SetIsShowLeftButton(true);
		super.SetLeftButtonBG(R.mipmap.btn_back);

		// Must come after the setters above, because ActivityBase reads those flags and inserts
		// the layout during onCreate.
		super.onCreate(savedInstanceState);

		TextView tv_version= (TextView) findViewById(R.id.tv_version);
		// For example, a version label plus a space plus the client version string.
		tv_version.setText(getResources().getString(R.string.version)+ " "+ MarketUtils.GetClientVersion(this));
	}

	@Override
	public void TopLeftButtonClick() {
		finish();
	}

	/**
	 * 按键拦截
	 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
