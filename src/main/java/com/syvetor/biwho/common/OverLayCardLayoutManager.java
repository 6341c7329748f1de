package com.syvetor.biwho.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays the cards out as a deck: the last adapter position is the top card, and up to three cards
 * under it peek out below, each one smaller and topOffset lower than the card above.
 */
public class OverLayCardLayoutManager extends RecyclerView.LayoutManager {

    /** Cards laid out at once; the deepest one hides exactly behind the one above it. */
    private static final int MAX_SHOW = 4;
    private static final float SCALE_STEP = 0.05f;

    private int topOffset;

    public OverLayCardLayoutManager(Context context) {
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = getItemCount();
        // Lower cards are added first, so the top card is drawn last and gets the touches.
        for (int position = Math.max(0, count - MAX_SHOW); position < count; position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);
            int left = (getWidth() - width) / 2;
            layoutDecoratedWithMargins(view, left, getPaddingTop(), left + width,
                    getPaddingTop() + height);

            int level = Math.min(count - 1 - position, MAX_SHOW - 2);
            view.setTranslationY(level * topOffset);
            view.setScaleX(1 - level * SCALE_STEP);
            view.setScaleY(1 - level * SCALE_STEP);
        }
    }
}
