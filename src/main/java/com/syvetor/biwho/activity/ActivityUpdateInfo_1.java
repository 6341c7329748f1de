/*
 * Lets the user edit five profile attributes: height, relationship status, body type, smoking and
 * drinking. Each one is held as a 1-based index into a string-array resource, and 0 means unset.
 * setView loads the indices from sp and shows the matching labels. Tapping a row opens a
 * Dialog_DanXuan whose picked index and label replace that field and row. The top-right button
 * sends all five indices in one update call. On success, GetUserInfo refetches the profile, saves
 * it to sp, broadcasts a refresh action and closes the screen, while back or the top-left button
 * closes without sending.
 */
package com.syvetor.biwho.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvetor.biwho.LGBTWhoApplication;
import com.syvetor.biwho.R;
import com.syvetor.biwho.common.Dialog_DanXuan;
import com.syvetor.biwho.model.UserInfo;
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.net.BaseCallback;
import com.syvetor.biwho.net.Result;
import com.syvetor.biwho.utils.MarketUtils;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityUpdateInfo_1 extends ActivityBase implements
		View.OnClickListener {
	private RelativeLayout layout_height, layout_relationship_status,
			layout_body_type, layout_smoking, layout_drinking;
	private TextView tv_height, tv_relationship_status, tv_body_type,
			tv_smoking, tv_drinking;
	// 身高 关系 身材 抽烟 喝酒

	private int height, drinking, smoking, body_type, relationship_status;

	/**
	 * Header settings are handed to the base class before its onCreate runs. initView must precede
	 * setView, because setView writes into the TextViews that initView looks up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_updateinfo_1);
		LinearLayout m_LinearLayout = (LinearLayout) findViewById(R.id.layout);
		SetContentLayout(m_LinearLayout);
		super.showTopLayout(true);
		super.showTitleOrImage(1);
		super.setTopTitle(getResources().getString(R.string.detail));
		super.SetIsShowLeftButton(true);
		super.SetLeftButtonBG(R.mipmap.btn_back);
		super.SetIsShowRightTextview(true);
		super.SetRightTextviewStr(getResources().getString(R.string.done));

		super.onCreate(savedInstanceState);
		initView();
		setView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		layout_height = (RelativeLayout) findViewById(R.id.layout_height);
		layout_relationship_status = (RelativeLayout) findViewById(R.id.layout_relationship_status);
		layout_body_type = (RelativeLayout) findViewById(R.id.layout_body_type);
		layout_smoking = (RelativeLayout) findViewById(R.id.layout_smoking);
		layout_drinking = (RelativeLayout) findViewById(R.id.layout_drinking);
		tv_height = (TextView) findViewById(R.id.tv_height);
		tv_relationship_status = (TextView) findViewById(R.id.tv_relationship_status);
		tv_body_type = (TextView) findViewById(R.id.tv_body_type);
		tv_smoking = (TextView) findViewById(R.id.tv_smoking);
		tv_drinking = (TextView) findViewById(R.id.tv_drinking);

		// All five rows share this activity as listener, and onClick tells them apart by comparing
		// view references.
		layout_height.setOnClickListener(this);
		layout_relationship_status.setOnClickListener(this);
		layout_body_type.setOnClickListener(this);
		layout_smoking.setOnClickListener(this);
		layout_drinking.setOnClickListener(this);
	}

	/**
	 * Turns each stored index into a label by subtracting one. For example, a stored height of 3
	 * shows element 2 of height_content, and a stored 0 shows "-". Stored values must lie between
	 * 0 and the length of the matching array.
	 */
	private void setView() {
		height = sp.getInt("height", 0);
		if (height == 0) {
			tv_height.setText("-");
		} else {
			tv_height.setText(getResources()
					.getStringArray(R.array.height_content)[height - 1]);
		}

		relationship_status = sp.getInt("relationship", 0);
		if (relationship_status == 0) {
			tv_relationship_status.setText("-");
		} else {
			tv_relationship_status.setText(getResources().getStringArray(
					R.array.relationship_content)[relationship_status - 1]);
		}

		body_type = sp.getInt("body_type", 0);
		if (body_type == 0) {
			tv_body_type.setText("-");
		} else {
			tv_body_type.setText(getResources().getStringArray(
					R.array.body_type_content)[body_type - 1]);
		}

		smoking = sp.getInt("smoking", 0);
		if (smoking == 0) {
			tv_smoking.setText("-");
		} else {
			tv_smoking.setText(getResources().getStringArray(
					R.array.smoking_content)[smoking - 1]);
		}
		drinking = sp.getInt("drinking", 0);
		if (drinking == 0) {
			tv_drinking.setText("-");
		} else {
			tv_drinking.setText(getResources().getStringArray(
					R.array.drinking_content)[drinking - 1]);
		}
	}

	/**
	 * The loading dialog, if present, is stopped first in both the success and the failure path.
	 * Only then does the call continue or report.
	 */
	private void UpdateUserInfo() {
		if (dialog_loading != null) {
			dialog_loading.create().show();
		}

		// Sends the current field values, so rows the user never touched are sent with whatever
		// setView loaded from sp.
		ApiClient
				.getApiService()
				.updateUserBasicInfo1(token, height, body_type, smoking,
						drinking, relationship_status)
				.enqueue(new BaseCallback<Void>() {
					@Override
					protected void onSuccess(Call<Result<Void>> call, Void data) {
						if (dialog_loading != null) {
							dialog_loading.DialogStop();
						}
						// The screen is not closed here; it closes only once the refetch in
						// GetUserInfo succeeds.
						GetUserInfo();
					}

					@Override
					protected void onFail(Call<Result<Void>> call,
							@Nullable Throwable t,
							@Nullable Response<Result<Void>> response) {
						if (dialog_loading != null) {
							dialog_loading.DialogStop();
						}
						// Failure handling is left to BaseCallback. The screen stays open with the
						// edited values, so pressing the done button again resends them.
						super.onFail(call, t, response);
					}
				});
	}

	/**
	 * Refetches the full profile after a successful update and stores it in sp through
	 * MarketUtils. It also stores its comments on the application object, then broadcasts the
	 * refresh action and finishes.
	 */
	private void GetUserInfo() {
		ApiClient.getApiService().getUserInfo(token, 1)
				.enqueue(new BaseCallback<UserInfo>() {
					@Override
					protected void onSuccess(Call<Result<UserInfo>> call,
							UserInfo data) {
						UserInfo userInfo = data;
						// Saving happens before the broadcast, so a receiver that reads sp on the
						// refresh action sees the new values.
						MarketUtils.SaveUserInfo(sp, userInfo);
						LGBTWhoApplication.getInstance().set_commentInfo(
								userInfo.comments);
						// 发广播通知刷新用户信息
						Intent intent = new Intent();
						intent.setAction("com.syvetor.lgbtwho.refreshuserinfo");
						sendBroadcast(intent);
						finish();

					}

					// If the refetch fails, the screen stays open and shows the failure, even
					// though the update call already succeeded.
					@Override
					protected void onFail(Call<Result<UserInfo>> call,
							@Nullable Throwable t,
							@Nullable Response<Result<UserInfo>> response) {
						super.onFail(call, t, response);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Each branch opens a dialog over the same array that setView indexes. The index it
		// returns therefore follows the same 1-based numbering that is stored and sent.
		if (v == layout_height) {
			String[] list_height = getResources().getStringArray(
					R.array.height_content);
			final Dialog_DanXuan.Builder builder = new Dialog_DanXuan.Builder(
					ActivityUpdateInfo_1.this, list_height);
			builder.setCannel(true);
			builder.setChoiseButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the field and the row text change here; nothing reaches the server
					// until the top-right button is pressed.
					height = builder.getChoiseIndex();// 序号是从 1 开始的
					tv_height.setText(builder.getChoiseContent());
					dialog.dismiss();
				}
			});
			builder.create().show();

		} else if (v == layout_relationship_status) {
			String[] relationships = getResources().getStringArray(
					R.array.relationship_content);
			final Dialog_DanXuan.Builder builder = new Dialog_DanXuan.Builder(
					ActivityUpdateInfo_1.this, relationships);
			builder.setCannel(true);
			builder.setChoiseButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					relationship_status = builder.getChoiseIndex();// 序号是从 1 开始的
					tv_relationship_status.setText(builder.getChoiseContent());
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else if (v == layout_body_type) {
			String[] bodytypes = getResources().getStringArray(
					R.array.body_type_content);
			final Dialog_DanXuan.Builder builder = new Dialog_DanXuan.Builder(
					ActivityUpdateInfo_1.this, bodytypes);
			builder.setCannel(true);
			builder.setChoiseButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					body_type = builder.getChoiseIndex();// 序号是从 1 开始的
					tv_body_type.setText(builder.getChoiseContent());
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else if (v == layout_smoking) {
			String[] smokings = getResources().getStringArray(
					R.array.smoking_content);
			final Dialog_DanXuan.Builder builder = new Dialog_DanXuan.Builder(
					ActivityUpdateInfo_1.this, smokings);
			builder.setCannel(true);
			builder.setChoiseButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					smoking = builder.getChoiseIndex();// 序号是从 1 开始的
					tv_smoking.setText(builder.getChoiseContent());
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else if (v == layout_drinking) {
			String[] drinkings = getResources().getStringArray(
					R.array.drinking_content);
			final Dialog_DanXuan.Builder builder = new Dialog_DanXuan.Builder(
					ActivityUpdateInfo_1.this, drinkings);
			builder.setCannel(true);
			builder.setChoiseButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					drinking = builder.getChoiseIndex();// 序号是从 1 开始的
					tv_drinking.setText(builder.getChoiseContent());
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	@Override
	public void TopLeftButtonClick() {
		// Closes without sending, so any dialog choices made on this screen are dropped.
		finish();
	}

	// 重写按键方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and acts like the top-left button, while every other key goes to the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void TopRightButtonClick() {
		// Starts the update-then-refetch chain; the activity finishes only if both calls succeed.
		UpdateUserInfo();
	}

}
