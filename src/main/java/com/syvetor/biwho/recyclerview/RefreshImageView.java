package com.syvetor.biwho.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.syvetor.biwho.R;

/**
 * The turning icon of the list footer (footerRiv in layout/refresh_footer).
 */
public class RefreshImageView extends ImageView {

    public RefreshImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns the icon until clearAnimation is called. */
    public void startRotate() {
        Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.turnaround);
        operatingAnim.setInterpolator(new LinearInterpolator());
        startAnimation(operatingAnim);
    }
}
