package com.syvetor.biwho.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvetor.biwho.R;

/**
 * Adapter for a SwipeRecyclerView. It holds one row more than the data: the last row is the
 * footer (FooterViewHolder) once the list fills the view (isFullScreen), and an empty row
 * (NullViewHolder) before that. Subclasses pick the row type in getItemViewType and create both.
 */
public abstract class SwipeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Set by SwipeRecyclerView once the rows are taller than the list. */
    public boolean isFullScreen;
    /** Set by SwipeRecyclerView.completeAllLoad: there is nothing more to load. */
    public boolean isComplete;
    /** The footer holder, kept by the subclass when it creates it. */
    public FooterViewHolder footerHolder;

    /** Number of data rows, without the last row. */
    public abstract int GetItemCount();

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return GetItemCount() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItemViewHolder(holder, position);
    }

    /** The footer row of layout/refresh_footer: a turning icon and a text for the end of the list. */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public RefreshImageView footerRiv;
        public TextView footerTv;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerRiv = (RefreshImageView) itemView.findViewById(R.id.footerRiv);
            footerTv = (TextView) itemView.findViewById(R.id.footerTv);
        }
    }

    /** The empty last row of a list that does not fill the view. */
    public static class NullViewHolder extends RecyclerView.ViewHolder {
        public NullViewHolder(View itemView) {
            super(itemView);
        }
    }
}
