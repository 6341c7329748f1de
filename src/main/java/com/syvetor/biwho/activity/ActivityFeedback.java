/*
 * Collects free-text feedback and sends it to the server. Tapping the top-right send button trims
 * the text, rejects empty input with a toast, and otherwise calls FeedBack, which shows the
 * loading dialog and enqueues the request with the inherited session token. On success the dialog
 * stops, a success toast appears and the screen closes; on failure the dialog stops and the
 * callback's base failure handling takes over. Back and the top-left button simply finish.
 */
package com.syvetor.biwho.activity;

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

import retrofit2.Response;

public class ActivityFeedback extends ActivityBase{
    /**
     * 反馈内容
     */
    private String content;
    /**
     * 内容
     */
    private EditText et_content;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
        this.setContentView(R.layout.activity_feedback);
        LinearLayout container = findViewById(R.id.layout);
        SetContentLayout(container);
        super.showTopLayout(true); // 显示top
        super.showTitleOrImage(1); // 0显示文字,1显示图片
        super.setTopTitle(getResources().getString(R.string.send_us_feedback)); // 设置Top中间文字
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.btn_back);
        super.SetIsShowRightTextview(true);
        super.SetRightTextviewStr(getResources().getString(R.string.send));
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView(){
        et_content = findViewById(R.id.et_content);
    }

    /**
     * 提交反馈
     */
    private void FeedBack(){
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }
        // Sends the content field exactly as last read in TopRightButtonClick; no retry happens
        // here.
        ApiClient.getApiService().feedBack(token, content).enqueue(new BaseCallback<Void>(){
            @Override
            protected void onSuccess(retrofit2.Call<Result<Void>> call, Void data) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                Toast.makeText(ActivityFeedback.this, getResources().getString(R.string.successfully),Toast.LENGTH_SHORT).show();
                // The screen finishes only on success, so after a failure it stays open with the
                // text still in the field for another send.
                finish();
            }

            @Override
            protected void onFail(retrofit2.Call<Result<Void>> call, @Nullable Throwable t, @Nullable Response<Result<Void>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });
    }

    @Override
    public void TopLeftButtonClick() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void TopRightButtonClick() {
        // Whitespace-only feedback trims to "" and is rejected before any request is made.
        content = et_content.getEditableText().toString().trim();
        if(content.equals("")){
            Toast.makeText(this, getResources().getString(R.string.feedback_content_empty_tip),Toast.LENGTH_SHORT).show();
            return;
        }
        FeedBack();
    }
}
