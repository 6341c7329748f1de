/*
 * Builds a confirmation dialog. The Builder stores a title, two button labels with their listeners
 * and a cancelable flag. create inflates the dialog_model layout into a dialog of the MyDialog
 * style, fills it in and wires each button to its listener, passing BUTTON_NEGATIVE or
 * BUTTON_POSITIVE.
 */
package com.syvetor.biwho.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvetor.biwho.R;
import com.syvetor.biwho.utils.MarketUtils;

/**
 * Confirmation dialog: a title and a negative and a positive button. A button click only calls
 * its listener; the listener decides whether the dialog goes away.
 */
public class Dialog_Model extends Dialog {

    public Dialog_Model(Context context) {
        super(context);
    }

    public Dialog_Model(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private Context context;
        private String title;
        private String negativeText;
        private String positiveText;
        private DialogInterface.OnClickListener negativeClickListener;
        private DialogInterface.OnClickListener positiveClickListener;
        /**
         * Defaults to true; false keeps the Back key from closing the dialog.
         */
        private boolean isCannel = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Returns nothing, unlike the other setters, so it cannot be chained and must be called on
         * the builder before create.
         */
        public void setCannel(boolean isCannel) {
            this.isCannel = isCannel;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveClickListener = listener;
            return this;
        }

        /**
         * Both button listeners have to be set before the dialog is used. The click handlers call
         * them without a null check, so tapping a button whose listener was never set throws a
         * NullPointerException.
         */
        public Dialog_Model create() {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final Dialog_Model dialog = new Dialog_Model(context, R.style.MyDialog);
            dialog.setCancelable(isCannel);

            View layout = inflater.inflate(R.layout.dialog_model, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Like Dialog_DanXuan, the window is 100dp narrower than the screen.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Example: on a screen 1080 pixels wide where 100dp is 300 pixels, the dialog is 780
            // pixels wide.
            lp.width = context.getResources().getDisplayMetrics().widthPixels
                    - MarketUtils.dip2px(context, 100);

            ((TextView) layout.findViewById(R.id.tv_model_title)).setText(title);

            TextView tv_negative = (TextView) layout.findViewById(R.id.tv_model_negative);
            tv_negative.setText(negativeText);
            tv_negative.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The dialog is passed so the listener can dismiss it.
                    negativeClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });

            TextView tv_positive = (TextView) layout.findViewById(R.id.tv_model_positive);
            tv_positive.setText(positiveText);
            tv_positive.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    positiveClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }
    }
}
