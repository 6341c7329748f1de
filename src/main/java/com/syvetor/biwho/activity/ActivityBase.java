/*
 * Base screen that wraps a subclass's content in a shared layout with a configurable top bar,
 * records session time with the analytics agent, and gives subclasses preferences and two loading
 * dialogs. A subclass sets its layout and calls the Set and show setters before super.onCreate.
 * onCreate then inflates activity_base, inserts that content, reads token and secret, and applies
 * the stored flags to the bar once. After that, the Show methods change the bar directly. Taps on
 * the left and right bar areas go to TopLeftButtonClick and TopRightButtonClick, which do nothing
 * unless overridden.
 */
package com.syvetor.biwho.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvetor.biwho.R;
import com.syvetor.biwho.common.Dialog_Loading;
import com.syvetor.biwho.common.Dialog_Loading_1;
import com.umeng.analytics.MobclickAgent;

/**
 * base Activity
 */
public class ActivityBase extends Activity {

	/**
	 * Has to be set through SetContentLayout before onCreate, since addView fails for a null
	 * child.
	 */
	private ViewGroup contentLayout;

	private String navTitle;

	private LinearLayout layout_content;
	private LinearLayout layout_top;
	private LinearLayout layout_top_left;
	private LinearLayout layout_top_right;
	private ImageView img_top_left;
	private ImageView img_top_right;
	private TextView tv_top_left;
	private TextView tv_top_right;
	private TextView tv_title;
	private ImageView img_top_logo;
	protected View layout_bottom;
	private boolean  isShowTopLayout = false;
	/**
	 * 1 shows the text title, 2 shows the logo image, and any other value hides both.
	 */
	private int  isShowTitleOrImage = 0;
	private boolean isShowLeftButton = false;
	private boolean isShowRightButton = false;
	private boolean  isShowLeftTextview = false;
	private boolean  isShowRightTextview = false;
	private int topImgResource;
	private int  leftButtonBG;
	private int  rightButtonBG;
	private String leftTextviewStr;
	private String rightTextviewStr;

	protected SharedPreferences sp;
	protected SharedPreferences.Editor editor;
	protected String token;
	protected String secret;

	protected Dialog_Loading.Builder dialog_loading;
	protected Dialog_Loading_1.Builder dialog_loading_1;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_base);
		LinearLayout ly_Content = (LinearLayout) findViewById(R.id.layout_content);
		ly_Content.addView(contentLayout);
		super.onCreate(savedInstanceState);

		dialog_loading = new Dialog_Loading.Builder(this);
		dialog_loading.setCannel(false);

		dialog_loading_1 = new Dialog_Loading_1.Builder(this);
		dialog_loading_1.setCannel(false);

		sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Missing keys give empty strings, so subclasses see "" rather than null.
		token = sp.getString("token", "");
		secret = sp.getString("secret", "");

		// The bar views are null until initView runs, so it has to come before the flags are
		// applied.
		initView();
		if (isShowTopLayout) {
			layout_top.setVisibility(View.VISIBLE);
			if(isShowTitleOrImage==1){
				//title
				tv_title.setVisibility(View.VISIBLE);
				img_top_logo.setVisibility(View.GONE);
				tv_title.setText(navTitle);
			}else if(isShowTitleOrImage==2){
				//image
				tv_title.setVisibility(View.GONE);
				img_top_logo.setVisibility(View.VISIBLE);
				img_top_logo.setImageResource(topImgResource);
			}else{
				//中间控件都隐藏
				tv_title.setVisibility(View.GONE);
				img_top_logo.setVisibility(View.GONE);
			}
			
			//topLeft
			if((isShowLeftButton == false)&&(isShowLeftTextview == false)){
				layout_top_left.setVisibility(View.INVISIBLE);
			}else{
				layout_top_left.setVisibility(View.VISIBLE);
				
				if(isShowLeftButton){
					img_top_left.setVisibility(View.VISIBLE);
					img_top_left.setImageResource(leftButtonBG);
				}else{
					img_top_left.setVisibility(View.GONE);
				}
				
				if(isShowLeftTextview){
					tv_top_left.setVisibility(View.VISIBLE);
					tv_top_left.setText(leftTextviewStr);
				}else{
					tv_top_left.setVisibility(View.GONE);
				}
				
			}
			// The listener is attached in both cases, but an INVISIBLE area receives no taps.
			layout_top_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TopLeftButtonClick();
				}
			});

			//topRight
			if ((isShowRightButton == false) && (isShowRightTextview == false)) {
				layout_top_right.setVisibility(View.INVISIBLE);
			} else {
				layout_top_right.setVisibility(View.VISIBLE);
				if (isShowRightButton) {
					img_top_right.setVisibility(View.VISIBLE);
					img_top_right.setImageResource(rightButtonBG);
				} else {
					img_top_right.setVisibility(View.GONE);
				}
				if (isShowRightTextview) {
					tv_top_right.setVisibility(View.VISIBLE);
					tv_top_right.setText(rightTextviewStr);
				} else {
					tv_top_right.setVisibility(View.GONE);
				}
			}
			layout_top_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TopRightButtonClick();
					
				}
			});

		}else{
			layout_top.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// DialogStop is called on each builder that exists, and the references are dropped so the
		// dialogs are not kept after the activity.
		if (dialog_loading!=null){
			dialog_loading.DialogStop();
			dialog_loading=null;
		}
		if (dialog_loading_1!=null){
			dialog_loading_1.DialogStop();
			dialog_loading_1=null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below, so the agent can measure how long the screen
		// was shown.
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Looks the bar views up in activity_base, so it only works after that layout has been set.
	 */
	private void initView() {
		layout_top = (LinearLayout) findViewById(R.id.layout_top);
		layout_top_left = (LinearLayout) findViewById(R.id.layout_top_left);
		layout_top_right = (LinearLayout) findViewById(R.id.layout_top_right);

		img_top_left = (ImageView) findViewById(R.id.img_top_left);
		img_top_right = (ImageView) findViewById(R.id.img_top_right);
		tv_top_left = (TextView) findViewById(R.id.tv_top_left);
		tv_top_right = (TextView) findViewById(R.id.tv_top_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
		img_top_logo = (ImageView) findViewById(R.id.img_top_logo);
		layout_bottom = (View) findViewById(R.id.layout_bottom);
	}

	public void SetContentLayout(ViewGroup layout) {
		contentLayout = layout;
	}

	public void SetNavTitle(String title) {
		navTitle = title;
	}

	public void showTopLayout(boolean isShow) {
		isShowTopLayout = isShow;
	}

	/**
	 * Read only once in onCreate; see isShowTitleOrImage for the meaning of each value.
	 */
	public void showTitleOrImage(int isShow) {
		isShowTitleOrImage = isShow;
	}

	public void setTopTitle(String title) {
		navTitle = title;
	}

	public void setTopImage(int imgResource) {
		topImgResource = imgResource;
	}

	/**
	 * The Boolean is unboxed, so passing null throws a NullPointerException.
	 */
	public void SetIsShowLeftButton(Boolean isShow) {
		isShowLeftButton = isShow;
	}

	public void SetIsShowRightButton(Boolean isShow) {
		isShowRightButton = isShow;
	}

	public void SetIsShowLeftTextview(Boolean isShow) {
		isShowLeftTextview = isShow;
	}

	public void SetIsShowRightTextview(Boolean isShow) {
		isShowRightTextview = isShow;
	}

	public void SetLeftButtonBG(int leftButtonBG) {
		this.leftButtonBG = leftButtonBG;
	}

	public void SetRightButtonBG(int rightButtonBG) {
		this.rightButtonBG = rightButtonBG;
	}

	public void SetLeftTextviewStr(String leftStr) {
		this.leftTextviewStr=leftStr;
	}

	public void SetRightTextviewStr(String rightStr) {
		this.rightTextviewStr=rightStr;
	}

	/**
	 * Takes effect immediately and needs onCreate to have run initView first. Hiding affects only
	 * the image: ShowLeftButtonSetBG(false, x) leaves the left area visible and ignores x.
	 */
	public void ShowLeftButtonSetBG(Boolean leftbuttonIsVisiableBool,int leftButtonBG) {

		if(leftbuttonIsVisiableBool){
			layout_top_left.setVisibility(View.VISIBLE);
			img_top_left.setVisibility(View.VISIBLE);
			img_top_left.setImageResource(leftButtonBG);
		}else{
			img_top_left.setVisibility(View.GONE);
		}

	}

	/**
	 * Same behaviour as the left version: it works only after initView, and hiding leaves the
	 * right area itself visible.
	 */
	public void ShowRightButtonSetBG(Boolean rightbuttonIsVisiableBool,int rightButtonBG) {

		if (rightbuttonIsVisiableBool) {
			layout_top_right.setVisibility(View.VISIBLE);
			img_top_right.setVisibility(View.VISIBLE);
			img_top_right.setImageResource(rightButtonBG);
		} else {
			img_top_right.setVisibility(View.GONE);
		}

	}

	/**
	 * Hiding removes only the text and leaves the left area visible.
	 */
	public void ShowLeftTextviewSetStr(Boolean isShow, String textStr) {
		if (isShow) {
			layout_top_left.setVisibility(View.VISIBLE);
			tv_top_left.setVisibility(View.VISIBLE);
			tv_top_left.setText(textStr);
		} else {
			tv_top_left.setVisibility(View.GONE);
		}

	}

	public void ShowRightTextviewSetStr(Boolean isShow, String textStr) {
		if (isShow) {
			layout_top_right.setVisibility(View.VISIBLE);
			tv_top_right.setVisibility(View.VISIBLE);
			tv_top_right.setText(textStr);
		} else {
			tv_top_right.setVisibility(View.GONE);
		}

	}

	/**
	 * Changes only the text, so the title stays hidden unless the title mode was 1.
	 */
	public void ShowTopMidTextviewSetStr(String textStr) {
		tv_title.setText(textStr);
	}

	/**
	 * topLeft被点击调用的方法，在子类中重写
	 */
	public void TopLeftButtonClick() {

	}

	/**
	 * topRight被点击调用的方法，在子类中重写
	 */
	public void TopRightButtonClick() {

	}

	/**
	 * Sets or clears only the translucent-status bit and leaves the other window flags as they
	 * are.
	 */
	public void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		// The changed attributes take effect only once they are passed back to the window.
		win.setAttributes(winParams);
	}

}
