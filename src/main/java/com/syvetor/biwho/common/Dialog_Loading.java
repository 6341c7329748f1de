/*
 * Shows a loading dialog whose image spins continuously, driven by the turnaround animation with a
 * linear interpolator. The Builder keeps the dialog it last created, so the caller can later close
 * it by calling DialogStop on the same Builder instance.
 */
package com.syvetor.biwho.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.syvetor.biwho.R;

public class Dialog_Loading  extends Dialog{

    public Dialog_Loading(Context context) {
        super(context);
    }

    public Dialog_Loading(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private boolean isCannel = true;

        /**
         * Only the dialog from the most recent create call is kept, so DialogStop can dismiss only
         * that one.
         */
        private Dialog_Loading dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Must be called before create, which copies the flag onto the new dialog.
         */
        public void setCannel(boolean isCannel) {
            this.isCannel = isCannel;
        }

        public Dialog_Loading create() {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            dialog = new Dialog_Loading(context, R.style.MyDialog_1);
            dialog.setCancelable(isCannel);
            View layout = inflater.inflate(R.layout.dialog_loading, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView img_round = (ImageView)layout.findViewById(R.id.img_round);

            Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.turnaround);
            // The linear interpolator makes each turn run at constant speed, with no easing at the
            // start or end of a rotation.
            LinearInterpolator lin = new LinearInterpolator();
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
