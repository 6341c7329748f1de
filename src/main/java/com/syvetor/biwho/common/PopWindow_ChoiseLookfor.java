/*
 * Shows a popup above an anchor view with four options from the connnections_open_to string array,
 * each marked chosen or not by one '0' or '1' character of a code string. The constructor inflates
 * the layout and attaches every listener once. The selection lives in opentoHashmap, keyed by the
 * array's display strings: the option listeners flip its values, and the save listener reads them
 * back in array order, broadcasts the new code and closes the popup. showPopupWindow dims the host
 * Activity window, and the dismiss listener restores it on every way the popup closes.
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

import java.util.HashMap;

public class PopWindow_ChoiseLookfor {
    private Context mContext;
    private PopupWindow popupWindow;
    private LinearLayout layout;
    private TextView tv_cancel;
    private TextView tv_save;
    private TextView tv_lookfor_1,tv_lookfor_2,tv_lookfor_3,tv_lookfor_4;
    /**
     * Code passed by the caller and read once during setup; a successful save replaces it with the
     * code rebuilt from the map.
     */
    private String dating_type;
    private String[] opentoArr;
    /**
     * Maps each option's display string to "0" or "1"; it is the selection state that the option
     * listeners change and the save listener reads.
     */
    private HashMap<String,String> opentoHashmap;

    /**
     * context must be an Activity, because setBackgroundAlpha casts it. The host window is dimmed
     * when the popup is shown, not here at construction.
     */
    public PopWindow_ChoiseLookfor(Context context,String dating_type) {
        mContext = context;
        this.dating_type=dating_type;
        initPopupWindows();
    }

    /**
     * Runs once from the constructor: it finds the views, configures the PopupWindow, loads the
     * starting selection and attaches the listeners, so all later interaction goes through the
     * listeners set here.
     */
    private void initPopupWindows() {
        View popupWindow_view = LayoutInflater.from(mContext).inflate(
                R.layout.pop_choiselookfor, null);
        popupWindow_view.setFocusable(true);
        popupWindow_view.setFocusableInTouchMode(true);
        layout = (LinearLayout) popupWindow_view.findViewById(R.id.layout);
        tv_cancel = (TextView) popupWindow_view.findViewById(R.id.tv_cancel);
        tv_save = (TextView) popupWindow_view.findViewById(R.id.tv_save);
        tv_lookfor_1 =(TextView) popupWindow_view.findViewById(R.id.tv_lookfor_1);
        tv_lookfor_2 =(TextView) popupWindow_view.findViewById(R.id.tv_lookfor_2);
        tv_lookfor_3 =(TextView) popupWindow_view.findViewById(R.id.tv_lookfor_3);
        tv_lookfor_4 =(TextView) popupWindow_view.findViewById(R.id.tv_lookfor_4);


        // MATCH_PARENT width and WRAP_CONTENT height make the popup span the screen and be as tall
        // as its content; the last argument makes it focusable so it receives key events such as
        // back.
        popupWindow = new PopupWindow(popupWindow_view,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow
                .setAnimationStyle(android.R.style.Animation_Activity);// 设置动画
        popupWindow.setFocusable(true);
        // A non-null background together with outside touch lets a tap outside the popup dismiss
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        // Back dismisses the popup and is consumed by returning true; any other key returns false
        // and passes on.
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

        // Character i of dating_type belongs to array entry i; for example "1010" marks the first
        // and third entries as chosen. A code of another length (empty or outdated) is cut or
        // filled with '0' to the four entries, so only its overlapping part is chosen, as the
        // screen that shows it reads it.
        opentoArr = mContext.getResources().getStringArray(R.array.connnections_open_to);
        char[] datingtypeArr = (dating_type + "0000").substring(0, opentoArr.length).toCharArray();
        opentoHashmap = new HashMap<>();
        // The substring above makes both lengths equal, so this check passes whenever the
        // substring succeeds; the labels and colours below then use indices 0 to 3 directly.
        if(opentoArr.length==datingtypeArr.length){
            for(int i =0;i<opentoArr.length;i++){
                opentoHashmap.put(opentoArr[i],String.valueOf(datingtypeArr[i]));
            }

                tv_lookfor_1.setText(opentoArr[0]);
                tv_lookfor_2.setText(opentoArr[1]);
                tv_lookfor_3.setText(opentoArr[2]);
                tv_lookfor_4.setText(opentoArr[3]);

                // Orange marks a chosen entry and black an unchosen one; the option listeners
                // below keep each colour in step with the map.
                if (String.valueOf(datingtypeArr[0]).equals("1")) {
                    tv_lookfor_1.setTextColor(mContext.getResources().getColor(R.color.textcolor_orange));
                } else {
                    tv_lookfor_1.setTextColor(mContext.getResources().getColor(R.color.textcolor_black));
                }

                if (String.valueOf(datingtypeArr[1]).equals("1")) {
                    tv_lookfor_2.setTextColor(mContext.getResources().getColor(R.color.textcolor_orange));
                } else {
                    tv_lookfor_2.setTextColor(mContext.getResources().getColor(R.color.textcolor_black));
                }

                if (String.valueOf(datingtypeArr[2]).equals("1")) {
                    tv_lookfor_3.setTextColor(mContext.getResources().getColor(R.color.textcolor_orange));
                } else {
                    tv_lookfor_3.setTextColor(mContext.getResources().getColor(R.color.textcolor_black));
                }

                if (String.valueOf(datingtypeArr[3]).equals("1")) {
                    tv_lookfor_4.setTextColor(mContext.getResources().getColor(R.color.textcolor_orange));
                } else {
                    tv_lookfor_4.setTextColor(mContext.getResources().getColor(R.color.textcolor_black));
                }

        }


        // Each option listener flips its own entry between "0" and "1" and recolours only its own
        // view; nothing is broadcast until save.
        tv_lookfor_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(opentoHashmap.get(opentoArr[0]).equals("0")){
                    opentoHashmap.put(opentoArr[0],"1");
                    tv_lookfor_1.setTextColor(mContext.getResources().getColor(R.color.textcolor_orange));
                }else {
                    opentoHashmap.put(opentoArr[0],"0");
                    tv_lookfor_1.setTextColor(mContext.getResources().getColor(R.color.textcolor_black));
                }
            }
        });

        tv_lookfor_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(opentoHashmap.get(opentoArr[1]).equals("0")){
                    opentoHashmap.put(opentoArr[1],"1");
                    tv_lookfor_2.setTextColor(mContext.getResources().getColor(R.color.textcolor_orange));
                }else {
                    opentoHashmap.put(opentoArr[1],"0");
                    tv_lookfor_2.setTextColor(mContext.getResources().getColor(R.color.textcolor_black));
                }
            }
        });
        tv_lookfor_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(opentoHashmap.get(opentoArr[2]).equals("0")){
                    opentoHashmap.put(opentoArr[2],"1");
                    tv_lookfor_3.setTextColor(mContext.getResources().getColor(R.color.textcolor_orange));
                }else {
                    opentoHashmap.put(opentoArr[2],"0");
                    tv_lookfor_3.setTextColor(mContext.getResources().getColor(R.color.textcolor_black));
                }
            }
        });
        tv_lookfor_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(opentoHashmap.get(opentoArr[3]).equals("0")){
                    opentoHashmap.put(opentoArr[3],"1");
                    tv_lookfor_4.setTextColor(mContext.getResources().getColor(R.color.textcolor_orange));
                }else {
                    opentoHashmap.put(opentoArr[3],"0");
                    tv_lookfor_4.setTextColor(mContext.getResources().getColor(R.color.textcolor_black));
                }
            }
        });


        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rebuilds the code in array order; for example map values 0, 1, 1, 0 for entries
                // 0 to 3 give "0110".
                dating_type=opentoHashmap.get(opentoArr[0])+
                        opentoHashmap.get(opentoArr[1])+
                        opentoHashmap.get(opentoArr[2])+
                        opentoHashmap.get(opentoArr[3]);

               // With no entry chosen ("0000") the tap does nothing: no broadcast is sent and the
               // popup stays open.
               if(!dating_type.equals("0000")){
                   Intent intent = new Intent();
                   // Receivers registered for this action get the new code in the "dating_type"
                   // extra.
                   intent.setAction("com.syvetor.lgbtwho.choiselookfor");
                   intent.putExtra("dating_type",dating_type);

                   mContext.sendBroadcast(intent);

                   popupWindow.dismiss();
               }

            }
        });



        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without broadcasting; toggles made since opening stay in this instance's
                // map but are not reported.
                popupWindow.dismiss();
            }
        });


        // 当popWindow消失时，恢复屏幕透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs for every way the popup closes (back key, outside tap, cancel or save), so
                // the host window returns to full opacity.
                setBackgroundAlpha(1.0f);
            }
        });

    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Does nothing while already showing, so the window is never dimmed a second time without a
     * matching restore.
     */
    public void showPopupWindow(View view) {
        if (!popupWindow.isShowing()) {
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            // Measured with unspecified specs because the layout has not been laid out yet; this
            // gives its natural content height.
            layout.measure(w, h);
            int height = layout.getMeasuredHeight();

            int[] location = new int[2];
            view.getLocationOnScreen(location);
            setBackgroundAlpha(0.5f);// 设置屏幕透明度
            // The top is set to the anchor's top minus the content height, so the popup's bottom
            // meets the anchor's top; for example an anchor at y=1500 and a height of 400 give
            // y=1100, with x=0 at the screen's left.
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, location[1] - height);
        }
    }

    /**
     * Changes the alpha of the whole Activity window, so the content behind the popup shows faded
     * until alpha is set back to 1.0.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
                .getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }
}
