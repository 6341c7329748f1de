/*
 * Shows a popup above an anchor view that lists every entry of the looking_for_gender string array
 * as a row that can be toggled, with the selection held as one '0' or '1' per entry. Setup turns
 * the caller's state string into lookforHashmap, keyed by display strings. setView rebuilds all
 * rows from that map, and each toggle calls it again, so the map alone decides what is drawn.
 * Saving joins the map values in array order, broadcasts the result and closes the popup; showing
 * dims the host Activity window and any dismissal restores it.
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

import com.syvetor.biwho.R;

import java.util.Arrays;
import java.util.HashMap;

public class PopWindow_ChoiseShowMe {
    private Context mContext;
    private PopupWindow popupWindow;
    private LinearLayout layout,layout_info;
    private TextView tv_cancel;
    private TextView tv_save;
    private String[] lookforArr;
    private HashMap<String,String> lookforHashmap;
    /**
     * Initial state string, read once during setup.
     */
    private String default_content;


    /**
     * context must be an Activity, since setBackgroundAlpha casts it. The host window is dimmed when
     * the popup is shown.
     */
    public PopWindow_ChoiseShowMe(Context context,String default_content) {
        mContext = context;
        this.default_content=default_content;
        initPopupWindows();
    }

    private void initPopupWindows() {
        View popupWindow_view = LayoutInflater.from(mContext).inflate(
                R.layout.pop_choiseshowme, null);
        popupWindow_view.setFocusable(true);
        popupWindow_view.setFocusableInTouchMode(true);
        layout = (LinearLayout) popupWindow_view.findViewById(R.id.layout);
        tv_cancel = (TextView) popupWindow_view.findViewById(R.id.tv_cancel);
        tv_save = (TextView) popupWindow_view.findViewById(R.id.tv_save);
        layout_info =(LinearLayout) popupWindow_view.findViewById(R.id.layout_info);

        popupWindow = new PopupWindow(popupWindow_view,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow
                .setAnimationStyle(android.R.style.Animation_Activity);// 设置动画
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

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

        lookforArr = mContext.getResources().getStringArray(R.array.looking_for_gender);
        // Character i of default_content belongs to entry i; with two entries, "01" selects only
        // the second. A state of another length (empty or outdated) selects no entry, as the
        // screens that show it do.
        char[] genderArr = default_content.toCharArray();
        // Any length mismatch replaces the state with all '0' of the array's length, so the check
        // below passes and every entry has a map value before setView reads it.
        if(genderArr.length!=lookforArr.length){
            genderArr = new char[lookforArr.length];
            Arrays.fill(genderArr, '0');
        }
        lookforHashmap = new HashMap<>();
        if(genderArr.length==lookforArr.length){
        for(int i =0;i<genderArr.length;i++){
            lookforHashmap.put(lookforArr[i],String.valueOf(genderArr[i]));
        }
        }

        // Must run after the map is filled, since every row looks up its entry's value.
        setView();

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


            tv_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Builds the state in array order; with two entries and map values "0","1"
                    // this gives "01". Unlike the dating-type popup, an all-zero result is still
                    // broadcast and the popup closes.
                    String tempNum = "";
                    for (int i = 0; i < lookforArr.length; i++) {
                        tempNum = tempNum + lookforHashmap.get(lookforArr[i]);
                    }
                    Intent intent = new Intent();
                    // Receivers registered for this action get the state in the "showme" extra.
                    intent.setAction("com.syvetor.lgbtwho.choiseshowme");
                    intent.putExtra("showme", tempNum);
                    mContext.sendBroadcast(intent);
                    popupWindow.dismiss();
                }
            });


        // 当popWindow消失时，恢复屏幕透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Fires on every dismissal, restoring the full window opacity after the dimming in
                // showPopupWindow.
                setBackgroundAlpha(1.0f);
            }
        });

    }

    /**
     * Rebuilds the row list from scratch instead of updating rows in place; clearing first keeps
     * each toggle from appending a second copy of the list.
     */
    private void setView(){
        layout_info.removeAllViewsInLayout();
        LayoutInflater _mInflater = LayoutInflater.from(mContext);
        for(int i=0;i<lookforArr.length;i++){
            View convertView = _mInflater.inflate(R.layout.item_choiseshowme, null);

            TextView tv_name=(TextView)convertView.findViewById(R.id.tv_name);
            View view_line=(View)convertView.findViewById(R.id.view_line);

            // The divider is hidden only under the last row, so rows are separated but the list
            // has no trailing line.
            if(i==lookforArr.length-1){
                view_line.setVisibility(View.GONE);
            }else {
                view_line.setVisibility(View.VISIBLE);
            }

            tv_name.setText(lookforArr[i]);

            if(lookforHashmap.get(lookforArr[i]).equals("1")){
                tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_orange));
            }else {
                tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_black));
            }

            // Copied into a final local so the anonymous listener can capture this row's index.
            final int finalI = i;
            tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   if(lookforHashmap.get(lookforArr[finalI]).equals("1")){
                       lookforHashmap.put(lookforArr[finalI],"0");
                   }else {
                       lookforHashmap.put(lookforArr[finalI],"1");
                   }
                    // Redraws every row so that the toggled row's colour follows its new map
                    // value.
                    setView();
                }
            });

            layout_info.addView(convertView);
        }

    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Skips while already visible, avoiding a second dimming with no matching restore.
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
            setBackgroundAlpha(0.5f);// 设置屏幕透明度
            // The popup's bottom meets the anchor's top: an anchor at y=1200 with a measured
            // height of 300 gives y=900.
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, location[1] - height);
        }
    }

    /**
     * Sets the alpha of the whole host window; a context that is not an Activity fails the cast.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
                .getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }
}
