package com.syvetor.biwho.common;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Lets the top card of an OverLayCardLayoutManager deck be swiped in any direction. It reports
 * the swipe and the drag to its listener and removes nothing itself: the listener drops the item
 * and notifies the adapter.
 */
public class SwipeCardCallback extends ItemTouchHelper.Callback {

    public interface OnSwipeListener {
        /** direction is ItemTouchHelper.UP, DOWN, LEFT or RIGHT. */
        void onSwiped(int adapterPosition, int direction);

        /** x is how far the card is dragged sideways, in pixels (negative to the left). */
        void onSwipeTo(RecyclerView.ViewHolder viewHolder, float x);
    }

    private OnSwipeListener swipeListener;

    public void setSwipeListener(OnSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    /** Sends the top card away to the left, as a left swipe would. */
    public void toLeft(RecyclerView recyclerView) {
        swipeTop(recyclerView, ItemTouchHelper.LEFT);
    }

    /** Sends the top card away to the right, as a right swipe would. */
    public void toRight(RecyclerView recyclerView) {
        swipeTop(recyclerView, ItemTouchHelper.RIGHT);
    }

    private void swipeTop(RecyclerView recyclerView, int direction) {
        int count = recyclerView.getAdapter().getItemCount();
        if (count > 0) {
            swipeListener.onSwiped(count - 1, direction);
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only the top card moves.
        if (viewHolder.getAdapterPosition() != recyclerView.getAdapter().getItemCount() - 1) {
            return 0;
        }
        return makeMovementFlags(0, ItemTouchHelper.UP | ItemTouchHelper.DOWN
                | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        swipeListener.onSwiped(viewHolder.getAdapterPosition(), direction);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            swipeListener.onSwipeTo(viewHolder, dX);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The card is back at rest (or recycled after a swipe): report no drag.
        swipeListener.onSwipeTo(viewHolder, 0);
    }
}
