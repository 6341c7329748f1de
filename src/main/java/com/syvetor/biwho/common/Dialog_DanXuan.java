/*
 * Builds a single-choice dialog whose options are the strings given to the Builder, each shown as
 * a centred row with a one-pixel divider between neighbouring rows. The Builder's create method
 * makes the dialog, sizes its window from the display width, and fills the options container in
 * array order. Tapping a row stores that row's text and its position counting from 1 in the
 * Builder, calls the registered listener with the dialog, and then dismisses the dialog. Callers
 * therefore read getChoiseContent and getChoiseIndex from inside that listener.
 */
package com.syvetor.biwho.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvetor.biwho.R;
import com.syvetor.biwho.utils.MarketUtils;

public class Dialog_DanXuan extends Dialog {

    public Dialog_DanXuan(Context context) {
        super(context);
    }

    public Dialog_DanXuan(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private Context context;
        private DialogInterface.OnClickListener choiseClickListener;
        private String choiseContent;
        /**
         * Position of the tapped option counting from 1, so the first string gives 1; it stays 0
         * until a row is tapped.
         */
        private int choiseIndex;
        /**
         * Cancelable by default. create copies this flag onto the new dialog, so setCannel only
         * matters when it is called before create.
         */
        private boolean isCannel = true;

        private String[] defaultArr;

        public Builder(Context context, String[] defaultArr) {
            this.context = context;
            this.defaultArr = defaultArr;
        }

        /**
         * Must be set before any option is tapped, because every row's tap handler calls this
         * listener directly.
         */
        public Builder setChoiseButton(DialogInterface.OnClickListener listener) {
            this.choiseClickListener = listener;
            return this;
        }

        public String getChoiseContent() {
            return choiseContent;
        }

        public int getChoiseIndex() {
            return choiseIndex;
        }

        public void setCannel(boolean isCannel) {
            this.isCannel = isCannel;
        }

        public Dialog_DanXuan create() {

            // The context must be an Activity, because create later casts it to reach the window
            // manager.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final Dialog_DanXuan dialog = new Dialog_DanXuan(context, R.style.MyDialog);
            dialog.setCancelable(isCannel);

            View layout = inflater.inflate(R.layout.dialog_danxuan, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            //根据屏幕来定义窗体宽度
            WindowManager windowManager = ((Activity) context).getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Width is the display width less 100 dp converted to pixels; on a 1080-pixel-wide
            // display where 100 dp comes to 300 pixels, the width is 780.
            lp.width = display.getWidth() - MarketUtils.dip2px(context, 100); //设置宽度

            LinearLayout layout_xuanxiang = (LinearLayout) layout.findViewById(R.id.layout_xuanxiang);
            final int temp_15 = MarketUtils.dip2px(context, 15);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams params_line = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // Clears the container before rows are added, so only the options from this Builder's
            // array appear.
            layout_xuanxiang.removeAllViewsInLayout();

            for (int i = 0; i < defaultArr.length; i++) {
                final String content = defaultArr[i];
                // A final copy of i is needed because the anonymous click listener below can only
                // capture final local variables.
                final int tempIndex = i;

                TextView textView = new TextView(context);
                textView.setText(content);
                textView.setTextColor(context.getResources().getColor(R.color.textcolor_black));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                textView.setPadding(0, temp_15, 0, temp_15);
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(params);

                layout_xuanxiang.addView(textView);
                // separator line between options, none after the last one
                if (i != defaultArr.length - 1) {
                    View view_line = new View(context);
                    view_line.setBackgroundColor(context.getResources().getColor(R
                            .color.fengexian));
                    view_line.setLayoutParams(params_line);

                    layout_xuanxiang.addView(view_line);
                }
                textView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        choiseContent = content;
                        // Stored counting from 1, so tapping the third string sets 3.
                        choiseIndex = tempIndex + 1;
                        // The listener always receives BUTTON_NEGATIVE as its second argument,
                        // whichever row was tapped. It must read the Builder's getters to learn
                        // the choice.
                        choiseClickListener.onClick(dialog,
                                DialogInterface.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });

            }

            dialog.setContentView(layout);
            return dialog;
        }
    }
}
