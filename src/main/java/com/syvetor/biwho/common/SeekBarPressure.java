/*
 * Draws a track with a highlighted span between two round thumbs and turns drags into progress
 * values between 0 and MAX. xOf maps a value to an x position inset by the thumb radius.
 * onTouchEvent maps a touch back the other way, clamps it and stores it in the thumb chosen on
 * ACTION_DOWN. Every touch reports to the listener, which has to be set first because its calls
 * are not null-checked.
 */
package com.syvetor.biwho.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syvetor.biwho.R;
import com.syvetor.biwho.utils.MarketUtils;

/**
 * Horizontal bar with two thumbs that pick a range of 0..41 (ages 18..59 in ActivityMoreInfo).
 * Touching the bar grabs the nearer thumb; the low thumb never passes the high one.
 */
public class SeekBarPressure extends View {

    private static final double MAX = 41;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb radius, 12dp; it sets the view's height and keeps both thumbs inside the edges.
     */
    private final int radius;

    private double progressLow = 0, progressHigh = MAX;
    /** 1 while the low thumb is dragged, 2 for the high thumb. */
    private int dragging;
    private OnSeekBarChangeListener listener;

    public interface OnSeekBarChangeListener {
        void onProgressBefore();

        void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh);

        void onProgressAfter();
    }

    public SeekBarPressure(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = MarketUtils.dip2px(context, 12);
        trackPaint.setColor(getResources().getColor(R.color.fengexian));
        trackPaint.setStrokeWidth(MarketUtils.dip2px(context, 3));
        rangePaint.setColor(getResources().getColor(R.color.textcolor_blue));
        rangePaint.setStrokeWidth(MarketUtils.dip2px(context, 3));
        thumbPaint.setColor(getResources().getColor(R.color.textcolor_blue));
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Setters take the value as given, without clamping to 0..MAX or to the other thumb, and do
     * not call the listener.
     */
    public void setProgressLow(double progressLow) {
        this.progressLow = progressLow;
        invalidate();
    }

    public void setProgressHigh(double progressHigh) {
        this.progressHigh = progressHigh;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is whatever the parent offers; height is one thumb diameter plus padding, within
        // the parent's limit.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(radius * 2 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    private float xOf(double progress) {
        // Example: width 600 and radius 36 leave 528 pixels of travel, so progress 20.5 lands at
        // 36 + 264 = 300, the middle.
        return radius + (float) (progress / MAX) * (getWidth() - 2 * radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float low = xOf(progressLow), high = xOf(progressHigh);
        canvas.drawLine(radius, y, getWidth() - radius, y, trackPaint);
        canvas.drawLine(low, y, high, y, rangePaint);
        canvas.drawCircle(low, y, radius, thumbPaint);
        canvas.drawCircle(high, y, radius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float low = xOf(progressLow), high = xOf(progressHigh);
                // With both thumbs on one spot, a touch left of it takes the low thumb.
                dragging = Math.abs(x - low) < Math.abs(x - high) || (low == high && x < low) ? 1 : 2;
                getParent().requestDisallowInterceptTouchEvent(true);
                listener.onProgressBefore();
                // falls through: the touch point is applied at once
            case MotionEvent.ACTION_MOVE:
                // Inverse of xOf, clamped to the track: with width 600 and radius 36, a touch at x
                // 300 gives 20.5, and a touch left of 36 gives 0.
                double p = (x - radius) / (getWidth() - 2 * radius) * MAX;
                p = Math.max(0, Math.min(MAX, p));
                if (dragging == 1) {
                    // A drag past the other thumb parks this one on it instead of swapping thumbs.
                    progressLow = Math.min(p, progressHigh);
                } else {
                    progressHigh = Math.max(p, progressLow);
                }
                invalidate();
                listener.onProgressChanged(this, progressLow, progressHigh);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onProgressAfter();
                break;
        }
        return true;
    }
}
