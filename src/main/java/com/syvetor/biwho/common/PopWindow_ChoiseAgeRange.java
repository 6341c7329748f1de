/*
 * Builds a bottom popup with two linked NumberPickers for a minimum and a maximum age. Everything
 * is wired in the constructor; showPopupWindow dims the host window and places the popup above an
 * anchor view, and any dismissal restores full opacity through one listener. The pickers keep the
 * maximum at least 4 above the minimum by moving the other wheel, with the fields min_age and
 * max_age mirroring both wheels.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvetor.biwho.R;
import com.syvetor.biwho.utils.MarketUtils;

/**
 * Popup for picking an age range. Save broadcasts com.syvetor.lgbtwho.choiseagerange with extras
 * "min" and "max". The context must be an Activity, because setBackgroundAlpha casts it.
 */
public class PopWindow_ChoiseAgeRange {

    private Context _context;

    private PopupWindow popupWindow;

    private TextView tv_cancel;
    private TextView tv_save;
    private NumberPicker numnerpick_min;
    private NumberPicker numnerpick_max;
    private LinearLayout layout;

    /**
     * These mirror the pickers' values and are what the change listeners compare against, so every
     * setValue made from code must update them too.
     */
    private int min_age;
    private int max_age;

    public PopWindow_ChoiseAgeRange(Context context,int min,int max) {
        this._context = context;
        min_age=min;
        max_age=max;
        initPopupWindows();
    }

    private void initPopupWindows() {
        View popupWindow_view = LayoutInflater.from(_context).inflate(R.layout.pop_choiseagerange, null);
        popupWindow_view.setFocusable(true);
        popupWindow_view.setFocusableInTouchMode(true);

        layout= (LinearLayout)popupWindow_view.findViewById(R.id.layout);
        tv_cancel=(TextView)popupWindow_view.findViewById(R.id.tv_cancel);
        tv_save=(TextView)popupWindow_view.findViewById(R.id.tv_save);
        numnerpick_min=(NumberPicker)popupWindow_view.findViewById(R.id.numnerpick_min);
        numnerpick_max=(NumberPicker)popupWindow_view.findViewById(R.id.numnerpick_max);

        // The popup is full width and 240dp tall, converted to pixels; the last argument makes it
        // focusable so it receives key events such as Back.
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, MarketUtils.dip2px(_context, 240), true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Activity);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        //拦截 back事件 后消失
        popupWindow_view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        initNumberPick();

        //当弹出框消失，设置背景颜色
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Save reads the pickers' current values rather than the mirrored fields, broadcasts them,
        // and only then dismisses.
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setAction("com.syvetor.lgbtwho.choiseagerange");
                intent.putExtra("min",numnerpick_min.getValue());
                intent.putExtra("max",numnerpick_max.getValue());
                _context.sendBroadcast(intent);
                popupWindow.dismiss();
            }
        });
    }

    public boolean isShowing(){
        return popupWindow.isShowing();
    }

    public  void showPopupWindow( View view) {
        // The guard stops a second show while the popup is already open, which would dim the
        // window again.
        if (!popupWindow.isShowing()) {
            //获取布局控件的宽度和高度
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            // Measuring with UNSPECIFIED gives the content's natural size even though it has not
            // yet been laid out on screen.
            layout.measure(w, h);
            int height = layout.getMeasuredHeight();
            int width = layout.getMeasuredWidth();
            //获取控件在屏幕的左上角的坐标
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // The window is dimmed when the popup is shown, not when it is built; onDismiss
            // restores full opacity.
            setBackgroundAlpha(0.5f);
            // The y offset places the popup's bottom at the anchor's top: an anchor at 1500px with
            // a 600px layout puts the popup at 900px, and x is fixed at the left edge.
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, location[1]
                    - height);
        }
    }

    /**
     * Changes the alpha of the whole host Activity window; 0.5 dims it and 1 restores it.
     */
    public  void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) _context).getWindow()
                .getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        ((Activity) _context).getWindow().setAttributes(lp);
    }

    private void initNumberPick(){
        // The two ranges are offset by exactly 4 (18 to 95 and 22 to 99), so newVal+4 and newVal-4
        // in the listeners always fall inside the other picker's range: 95+4 is 99 and 22-4 is 18.
        numnerpick_min.setMinValue(18);
        numnerpick_min.setMaxValue(95);
        numnerpick_min.setValue(min_age);
        numnerpick_min.setWrapSelectorWheel(false);

        numnerpick_max.setMinValue(22);
        numnerpick_max.setMaxValue(99);
        numnerpick_max.setValue(max_age);
        numnerpick_max.setWrapSelectorWheel(false);

        numnerpick_min.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                min_age = newVal;
                // For example, with max at 30, turning min to 28 gives 32, which is above 30, so
                // max moves to 32.
                if(newVal+4>max_age){
                    numnerpick_max.setValue(newVal+4);
                    // setValue does not call the max picker's listener, so its value is kept here.
                    max_age=newVal+4;
                }
            }
        });
        numnerpick_max.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                max_age=newVal;
                // For example, with min at 40, turning max to 42 gives 38, which is below 40, so
                // min moves to 38 and the field is updated to match.
                if(newVal-4<min_age){
                    numnerpick_min.setValue(newVal-4);
                    min_age=newVal-4;
                }
            }
        });
    }
}
