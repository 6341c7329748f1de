package com.syvetor.biwho.recyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView with pull to refresh (through the SwipeRefreshLayout around it) and load more:
 * when a SwipeRecyclerViewAdapter list that fills the view is scrolled to its footer while the
 * footer icon is shown, onUpLoad is called once; completeLoad allows the next one, and
 * completeAllLoad ends loading for this adapter.
 */
public class SwipeRecyclerView extends RecyclerView {

    public interface OnRefreshAndLoadListener {
        void onRefresh();

        void onUpLoad();
    }

    private OnRefreshAndLoadListener listener;
    /** True from onUpLoad until completeLoad, a new drag, a refresh or a new adapter. */
    private boolean loading;

    public SwipeRecyclerView(Context context) {
        super(context);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshAndLoadListener(SwipeRefreshLayout refreshLayout,
                                            OnRefreshAndLoadListener onRefreshAndLoadListener) {
        this.listener = onRefreshAndLoadListener;
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loading = false;
                listener.onRefresh();
            }
        });
    }

    /** A page of load more has arrived. */
    public void completeLoad() {
        loading = false;
    }

    /** Everything is loaded: the footer stops turning and shows text instead (when not empty). */
    public void completeAllLoad(String text) {
        loading = false;
        SwipeRecyclerViewAdapter adapter = (SwipeRecyclerViewAdapter) getAdapter();
        adapter.isComplete = true;
        if (adapter.footerHolder != null) {
            adapter.footerHolder.footerRiv.clearAnimation();
            adapter.footerHolder.footerRiv.setVisibility(View.GONE);
            adapter.footerHolder.footerTv.setText(text);
            adapter.footerHolder.footerTv.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        loading = false;
        super.setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(int state) {
        // The screens block touches while they load, so a new drag means no load is running
        // (a failed one never calls completeLoad).
        if (state == SCROLL_STATE_DRAGGING) {
            loading = false;
        }
    }

    /** Called on every scroll, and with 0, 0 after a layout that shows other rows. */
    @Override
    public void onScrolled(int dx, int dy) {
        if (!(getAdapter() instanceof SwipeRecyclerViewAdapter)) {
            return;
        }
        final SwipeRecyclerViewAdapter adapter = (SwipeRecyclerViewAdapter) getAdapter();
        if (!adapter.isFullScreen) {
            if (canScrollVertically(-1) || canScrollVertically(1)) {
                adapter.isFullScreen = true;
                // The last row turns from the empty row into the footer; not during a layout.
                post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    }
                });
            }
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (!loading && !adapter.isComplete && last == adapter.getItemCount() - 1
                && adapter.footerHolder != null
                && adapter.footerHolder.footerRiv.getVisibility() == View.VISIBLE) {
            loading = true;
            listener.onUpLoad();
        }
    }
}
