/*
 * Shows a loading dialog with a continuously spinning image, which can be moved vertically by a
 * pixel offset given to the Builder. create makes the dialog, applies the offset to its window
 * before inflating the layout, and starts the linear-speed spin on the image. The Builder keeps
 * the dialog it built, so DialogStop on the same Builder can dismiss it.
 */
package com.syvetor.biwho.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.syvetor.biwho.R;

public class Dialog_Loading_1 extends Dialog {

    public Dialog_Loading_1(Context context) {
        super(context);
    }

    public Dialog_Loading_1(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private boolean isCannel = true;
        /**
         * Vertical offset in pixels. It defaults to 0, and only values above 0 change the window
         * position.
         */
        private int deviation_y=0;
        /**
         * The dialog from the latest create call, which DialogStop dismisses.
         */
        private Dialog_Loading_1 dialog;

        public Builder(Context context) {
            this.context = context;
        }
        public Builder(Context context, int y) {//带上偏移量
            this.context = context;
            this.deviation_y = y;
        }


        /**
         * Takes effect only if called before create, which copies the flag onto the dialog.
         */
        public void setCannel(boolean isCannel) {
            this.isCannel = isCannel;
        }

        public Dialog_Loading_1 create() {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            dialog = new Dialog_Loading_1(context, R.style.MyDialog_1);
            dialog.setCancelable(isCannel);

            // A zero or negative offset skips this block, so the window keeps the position its
            // theme gives it.
            if(deviation_y>0){
                Window win = dialog.getWindow();
                // The window's own params are kept, with x fixed at 0, so only the vertical
                // position is shifted, by deviation_y pixels from the gravity position.
                WindowManager.LayoutParams params = win.getAttributes();
                params.x = 0;
                params.y =deviation_y;
                win.setAttributes(params);
            }


            View layout = inflater.inflate(R.layout.dialog_loading_1, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView img_round = (ImageView)layout.findViewById(R.id.img_round);

            Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.turnaround);
            LinearInterpolator lin = new LinearInterpolator();
            // The linear interpolator keeps the rotation speed even through each full turn.
            operatingAnim.setInterpolator(lin);
            img_round.startAnimation(operatingAnim);


            dialog.setContentView(layout);
            return dialog;
        }

        //关闭对话框
        public void DialogStop(){
            // Does nothing if create has not been called yet.
            if(dialog!=null)
                dialog.dismiss();
        }
    }
}
