/*
 * Lists the users the signed-in user has blocked. They are loaded from the API page by page into
 * one shared list that the inner adapter reads. A pull down calls onRefresh, which sets page to 1;
 * reaching the end calls onUpLoad, which moves to the next page. Both run QueryBlockedUsers, whose
 * callback fills users, keeps the server's total and redraws through setView. Tapping a row's
 * unblock text sends UnblockUser and, once that succeeds, reloads from the first page. The
 * adapter's footer compares the list's size with total to tell the list that nothing more is left.
 */
package com.syvetor.biwho.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syvetor.biwho.R;
import com.syvetor.biwho.common.WrapContentLinearLayoutManager;
import com.syvetor.biwho.model.UserInfo;
import com.syvetor.biwho.model.UserInfoList;
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.net.BaseCallback;
import com.syvetor.biwho.net.Result;
import com.syvetor.biwho.recyclerview.SwipeRecyclerView;
import com.syvetor.biwho.recyclerview.SwipeRecyclerViewAdapter;
import com.syvetor.biwho.utils.CircleTransform;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Settings: the users this user has blocked, paged; each row unblocks its user.
 */
public class ActivityBlockedUsers extends ActivityBase implements SwipeRecyclerView.OnRefreshAndLoadListener {
    private SwipeRefreshLayout swipe_refresh_widget;
    private SwipeRecyclerView listview;
    private TextView tv_noinfo;
    private List<UserInfo> users = new ArrayList<>();
    private BlockedUserAdapter adapter;
    /**
     * page counts from 1 and grows by one per load-more; total is the server's count of all
     * blocked users. With total 45 and per_page 20, pages 1 to 3 bring 20, 20 and 5 rows, after
     * which users.size() reaches total and the footer ends loading.
     */
    private int page = 1, per_page = 20, total = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Has to come before setContentView, because Android refuses a window feature once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_blockedusers);
        LinearLayout container = (LinearLayout) findViewById(R.id.layout);
        SetContentLayout(container);
        super.showTopLayout(true);
        super.showTitleOrImage(1);
        super.setTopTitle(getResources().getString(R.string.blocked_profiles));
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.btn_back);
        super.onCreate(savedInstanceState);

        swipe_refresh_widget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        listview = (SwipeRecyclerView) findViewById(R.id.listview);
        tv_noinfo = (TextView) findViewById(R.id.tv_noinfo);
        swipe_refresh_widget.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R.color.color4);
        // The list gets the refresh widget and this activity as its listener, so its pull and
        // load-more callbacks land in onRefresh and onUpLoad.
        listview.setOnRefreshAndLoadListener(swipe_refresh_widget, this);
        listview.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        QueryBlockedUsers();
    }

    /**
     * Page 1 replaces the list and the adapter (which resets its end-of-list state), any later
     * page is appended.
     */
    private void QueryBlockedUsers() {
        ApiClient.getApiService().queryBlockUserList(token, page, per_page).enqueue(new BaseCallback<UserInfoList>() {
            @Override
            protected void onSuccess(Call<Result<UserInfoList>> call, UserInfoList data) {
                // Both spinners stop on every reply, even one with no data, so neither keeps
                // spinning.
                swipe_refresh_widget.setRefreshing(false);
                listview.completeLoad();
                // A null body changes nothing: the list, total and adapter stay as they were.
                if (data != null) {
                    if (page == 1) {
                        users.clear();
                    }
                    if (data.users != null) {
                        users.addAll(data.users);
                    }
                    // Overwritten on every page, so the latest reply's count wins.
                    total = data.total;
                    if (page == 1) {
                        adapter = new BlockedUserAdapter();
                        listview.setAdapter(adapter);
                    }
                    setView();
                }
            }

            @Override
            protected void onFail(Call<Result<UserInfoList>> call, @Nullable Throwable t, @Nullable Response<Result<UserInfoList>> response) {
                swipe_refresh_widget.setRefreshing(false);
                listview.completeLoad();
                super.onFail(call, t, response);
            }
        });
    }

    private void UnblockUser(final UserInfo model) {
        // dialog_loading may be null here, so the spinner is shown and stopped only when it
        // exists; the call goes out either way.
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }
        ApiClient.getApiService().unblockUser(token, model.user_id).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void data) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                // The pages after it move up by one: the list is loaded again from the first.
                onRefresh();
            }

            @Override
            protected void onFail(Call<Result<Void>> call, @Nullable Throwable t, @Nullable Response<Result<Void>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });
    }

    private void setView() {
        adapter.notifyDataSetChanged();
        tv_noinfo.setVisibility(users.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // Starting again at page 1 makes the reply clear the list before adding rows.
        page = 1;
        QueryBlockedUsers();
    }

    @Override
    public void onUpLoad() {
        // Asks for the page after the last one loaded; the reply is appended.
        page++;
        QueryBlockedUsers();
    }

    @Override
    public void TopLeftButtonClick() {
        finish();
    }

    public class BlockedUserAdapter extends SwipeRecyclerViewAdapter {
        private static final int TYPE_FOOTER = 1;
        private static final int TYPE_ITEM = 10;
        private static final int TYPE_NULL = -1;

        @Override
        public int GetItemCount() {
            return users.size();
        }

        // The last position is the footer when the list fills the screen, else an empty row.
        @Override
        public int getItemViewType(int position) {
            if (position + 1 == getItemCount()) {
                return isFullScreen ? TYPE_FOOTER : TYPE_NULL;
            }
            return TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refresh_footer, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                footerHolder = new FooterViewHolder(view);
                return footerHolder;
            } else if (viewType == TYPE_NULL) {
                // A bare TextView stands at the last position when the list is shorter than the
                // screen, so no footer spinner shows.
                return new NullViewHolder(new TextView(parent.getContext()));
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blockeduser, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FooterViewHolder) {
                FooterViewHolder h = (FooterViewHolder) holder;
                // Once every blocked user is loaded, the list is told that loading is over and the
                // footer stops; otherwise a visible footer spins while more pages remain.
                if (users.size() >= total) {
                    listview.completeAllLoad("");
                } else if (h.footerRiv.getVisibility() == View.VISIBLE && !isComplete) {
                    h.footerRiv.startRotate();
                }
            } else if (holder instanceof ItemViewHolder) {
                // model is final so the click listener keeps this row's user; each bind sets a new
                // listener, replacing the one from the holder's previous row.
                final UserInfo model = users.get(position);
                ItemViewHolder h = (ItemViewHolder) holder;
                // A null or empty photo URL shows the default head; otherwise Picasso loads the
                // photo round, showing the default head until it arrives.
                if (model.photo_url != null && !model.photo_url.equals("")) {
                    Picasso.with(ActivityBlockedUsers.this).load(model.photo_url).placeholder(R.mipmap.head_default)
                            .transform(new CircleTransform()).into(h.img_head);
                } else {
                    h.img_head.setImageResource(R.mipmap.head_default);
                }
                h.tv_name.setText(model.nickname);
                h.tv_unblock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UnblockUser(model);
                    }
                });
            }
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public ImageView img_head;
            public TextView tv_name, tv_unblock;

            public ItemViewHolder(View itemView) {
                super(itemView);
                img_head = (ImageView) itemView.findViewById(R.id.img_head);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_unblock = (TextView) itemView.findViewById(R.id.tv_unblock);
            }
        }
    }
}
