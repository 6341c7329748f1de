/*
 * Full-screen viewer for one picture passed in as a Base64 string in the base64Pic extra. onCreate
 * reads the extra, binds the image view, then decodes and shows the bitmap; onResume and onPause
 * report the page to the analytics agent.
 */
package com.syvetor.biwho.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import com.syvetor.biwho.R;
import com.syvetor.biwho.utils.MarketUtils;
import com.umeng.analytics.MobclickAgent;

public class ActivityShowPicture extends Activity {
    private String base64Pic;
    private ImageView img_picture;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_showpicture);
        initParam();
        initView();
        setView();
    }

    private void initParam() {
        base64Pic = getIntent().getStringExtra("base64Pic");
    }

    private void initView() {
        img_picture = (ImageView) findViewById(R.id.img_picture);
    }

    private void setView() {
        // The extra begins with a prefix as long as the pic_before string, and it is cut off by
        // length alone before decoding; e.g. a 10-character prefix means decoding starts at index
        // 10.
        Bitmap bitmap = MarketUtils.base64ToBitmap(
                base64Pic.substring(getResources().getString(R.string.pic_before).length()));
        img_picture.setImageBitmap(bitmap);
    }

    // 处理系统回退逻辑(物理键的回退)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause report below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
