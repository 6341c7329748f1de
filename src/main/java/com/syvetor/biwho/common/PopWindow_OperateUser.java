/*
 * Shows a popup above an anchor view with a block or unblock action and a report action. Each
 * action sends its own broadcast action, tagged with the identity hash of the host context and
 * limited to receivers holding the C2D_MESSAGE permission, then closes the popup. The host window
 * is dimmed when the object is constructed and restored by the dismiss listener. is_block only
 * chooses the label of the first action and is not sent with the broadcast.
 */
package com.syvetor.biwho.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvetor.biwho.Manifest;
import com.syvetor.biwho.R;

public class PopWindow_OperateUser {
    private Context mContext;
    private PopupWindow popupWindow;
    private LinearLayout layout;
    private TextView tv_block;
    private TextView tv_report;
    /**
     * 0 shows the block label and 1 the unblock label; any other value leaves the text set by the
     * layout.
     */
    private int is_block;

    /**
     * Context must be an Activity, because setBackgroundAlpha casts it; the host window is dimmed
     * here during construction, and only a dismissal restores it.
     */
    public PopWindow_OperateUser(Context context,int is_block) {
        mContext = context;
        this.is_block = is_block;
        initPopupWindows();
    }

    private void initPopupWindows() {
        View popupWindow_view = LayoutInflater.from(mContext).inflate(
                R.layout.pop_operateuser, null);
        popupWindow_view.setFocusable(true);
        popupWindow_view.setFocusableInTouchMode(true);
        layout = (LinearLayout) popupWindow_view.findViewById(R.id.layout);
        tv_block = (TextView) popupWindow_view.findViewById(R.id.tv_block);
        tv_report = (TextView) popupWindow_view.findViewById(R.id.tv_report);


        popupWindow = new PopupWindow(popupWindow_view,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow
                .setAnimationStyle(android.R.style.Animation_Activity);// 设置动画
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        setBackgroundAlpha(0.5f);// 设置屏幕透明度

        popupWindow_view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    ret = true;

                }
                return ret;
            }
        });

        // 当popWindow消失时，恢复屏幕透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity for every way the popup closes, including after a block or
                // report tap.
                setBackgroundAlpha(1.0f);
            }
        });

        if(is_block==0){
            tv_block.setText(mContext.getResources().getString(R.string.block));

        }else if(is_block==1){
            tv_block.setText(mContext.getResources().getString(R.string.unblock));
        }

        tv_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent();
                intent.setAction("com.syvetor.lgbtwho.userpage_block");
                // Names the page that shows the popup, as every open page receives it
                intent.putExtra("page", System.identityHashCode(mContext));
                // Only receivers holding the app's C2D_MESSAGE permission get this broadcast; the
                // popup itself leaves is_block unchanged.
                mContext.sendBroadcast(intent, Manifest.permission.C2D_MESSAGE);
                popupWindow.dismiss();
            }
        });

        tv_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent();
                intent.setAction("com.syvetor.lgbtwho.userpage_report");
                // Same tagging and permission as the block broadcast; only the action differs.
                intent.putExtra("page", System.identityHashCode(mContext));
                mContext.sendBroadcast(intent, Manifest.permission.C2D_MESSAGE);
                popupWindow.dismiss();
            }
        });


    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Does nothing while already showing; unlike the other two popups it does not change the
     * window alpha, because that happened at construction.
     */
    public void showPopupWindow(View view) {
        if (!popupWindow.isShowing()) {
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            layout.measure(w, h);
            int height = layout.getMeasuredHeight();

            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // The popup's bottom meets the anchor's top: an anchor at y=1600 with a measured
            // height of 200 gives y=1400.
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, location[1] - height);
        }
    }

    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
                .getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }
}
