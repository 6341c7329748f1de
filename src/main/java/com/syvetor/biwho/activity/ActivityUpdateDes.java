/*
 * Lets the user edit the profile description. The text box is prefilled from the cached "bio"
 * preference, and the top-right button trims the text, rejects empty input with a toast, then
 * sends it to the server. On success the new bio is cached, a refresh-user-info broadcast goes out
 * and the screen closes. On failure the loading dialog is closed and the base callback handles the
 * error.
 */
package com.syvetor.biwho.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syvetor.biwho.R;
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.net.BaseCallback;
import com.syvetor.biwho.net.Result;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityUpdateDes extends ActivityBase{
	
	private EditText et_content;
	private String bio;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_updatedes);
		
		LinearLayout MainLayout = (LinearLayout) findViewById(R.id.layout);
		SetContentLayout(MainLayout);
		super.showTopLayout(true);
    	super.showTitleOrImage(1);
        super.setTopTitle(getResources().getString(R.string.about_me));
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.btn_back);
    	super.SetIsShowRightTextview(true); 
        super.SetRightTextviewStr(getResources().getString(R.string.done));
		super.onCreate(savedInstanceState);
		
		initView();
		setView();
	}
	
	private void initView() {
		et_content = (EditText) findViewById(R.id.et_content);
	}
	
	private void setView() {
		et_content.setText(sp.getString("bio", ""));
	}
	
	@Override
	public void TopLeftButtonClick() {
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen and returns true, so the key is consumed and no further
		// back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true; 
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void TopRightButtonClick() {
		// The text is trimmed, so input of only spaces counts as empty: for example "  " becomes
		// "" and shows the tip.
		bio = et_content.getEditableText().toString().trim();
		if (bio.equals("")) {
			Toast.makeText(this, getResources().getString(R.string.reg_bio_empty_tip), Toast.LENGTH_SHORT).show();
		}else {
			UpdateUserDes();
		}
	}
	
	private void UpdateUserDes() {
		if (dialog_loading != null) {
			dialog_loading.create().show();
		}
		ApiClient.getApiService().updateUserBio(token, bio).enqueue(new BaseCallback<Void>(){
			@Override
			protected void onSuccess(Call<Result<Void>> call, Void data) {
				if (dialog_loading != null) {
					dialog_loading.DialogStop();
				}
				
				// The local cache is updated only after the server accepts the value, which keeps
				// the cached bio in step with the server.
				editor = sp.edit();
				editor.putString("bio", bio);
				editor.apply();
				
				Intent intent = new Intent();
				// Listeners for this action are told to refresh user info; no data is attached.
				intent.setAction("com.syvetor.lgbtwho.refreshuserinfo");
				sendBroadcast(intent);
				
				finish();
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
	
}
