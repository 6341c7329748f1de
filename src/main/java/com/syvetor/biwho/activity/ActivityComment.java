/*
 * Shows the comments left on one user's page in a pull-to-refresh list that loads further pages
 * while scrolling, and lets other users post a new comment. The profile's user_id arrives as an
 * intent extra. It goes with every queryCommentList call, together with page, per_page and
 * min_comment_id, the id of the last comment held. flash_type records which load is running: 1 for
 * the first, 3 for appending a page, 4 for reloading from page 1. QueryComments and its callbacks
 * branch on it, and the inner adapter reads commentInfoList and total directly.
 */
package com.syvetor.biwho.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetor.biwho.R;
import com.syvetor.biwho.common.WrapContentLinearLayoutManager;
import com.syvetor.biwho.model.CommentInfo;
import com.syvetor.biwho.model.CommentInfoList;
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.net.BaseCallback;
import com.syvetor.biwho.net.Result;
import com.syvetor.biwho.recyclerview.SwipeRecyclerView;
import com.syvetor.biwho.recyclerview.SwipeRecyclerViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityComment extends ActivityBase implements SwipeRecyclerView.OnRefreshAndLoadListener, View.OnClickListener{
    /**
     * Null until the first successful load. Replaced on a first load or reload, extended in place
     * when a page is appended.
     */
    private List<CommentInfo> commentInfoList;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private SwipeRecyclerView listview;
    //转圈动画
    private ImageView img_refresh;
    //回复评论layout
    private LinearLayout layout_bottom;
    private LinearLayout layout_info,layout_noinfo;
    private EditText et_post;
    private TextView tv_post;//发表
    private CommentInfoListAdapter commentInfoListAdapter;
    private WrapContentLinearLayoutManager mLayoutManager;
    //下拉刷新标志
    private boolean mIsRefreshing = false;
    private int page = 1;
    private int per_page = 20;
    /**
     * Total comment count reported by the server; the footer compares the list size against it to
     * decide whether more pages remain.
     */
    private int total;
    private int flash_type = 1;//1：正常刷新，3：添加 4：更新
    /**
     * Set after each successful load to the id of the last comment in commentInfoList and sent
     * with the next query; onRefresh puts it back to 0.
     */
    private int min_comment_id = 0;//最小评论ID
    /**
     * The profile being viewed, taken from the "user_id" extra; 0 when the extra is missing.
     */
    private int user_id;
    private Context mContext;

    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_comment);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.layout);
        SetContentLayout(container);
        super.showTopLayout(true);
        super.showTitleOrImage(1);
        super.setTopTitle(getResources().getString(R.string.comments));
        super.SetIsShowLeftButton(true);
        super.SetIsShowLeftTextview(true);
        super.SetLeftButtonBG(R.mipmap.btn_back);
        super.SetLeftTextviewStr(getResources().getString(R.string.back));
        super.onCreate(savedInstanceState);
        // initParam must run before setView and QueryComments, which both use user_id.
        mContext = this;
        initParam();//初始化参数
        initView();
        setView();
        QueryComments();
    }

    /*****参数初始化*******/
    private void initParam(){
        user_id = getIntent().getIntExtra("user_id",0);
    }

    /*****控件及变量初始化*******/
    private void initView(){
        layout_info = (LinearLayout)findViewById(R.id.layout_info);

        layout_noinfo = (LinearLayout)findViewById(R.id.layout_noinfo);
        img_refresh = (ImageView)findViewById(R.id.img_refresh);
        layout_bottom = (LinearLayout)findViewById(R.id.layout_bottom);
        tv_post = (TextView)findViewById(R.id.tv_post);
        et_post = (EditText)findViewById(R.id.et_post);

        img_refresh.setOnClickListener(this);
        tv_post.setOnClickListener(this);

        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        listview = (SwipeRecyclerView)findViewById(R.id.listview);

        //1）设置进度View下拉的起始点和结束点。
        mSwipeRefreshWidget.setColorSchemeResources(R.color.color1,R.color.color2,R.color.color3,
                R.color.color4);
        // The spinner starts 50 px above the top and ends 50 dp down; the dp value is converted to
        // pixels, e.g. 100 px at a density of 2.
        mSwipeRefreshWidget.setProgressViewOffset(true, -50, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, getResources().getDisplayMetrics()));
        //2）设置下拉箭头的大小
        mSwipeRefreshWidget.setSize(SwipeRefreshLayout.DEFAULT);
        //3）绑定mSwipeRefreshWidget和listview的事件
        listview.setOnRefreshAndLoadListener(mSwipeRefreshWidget,this);
        //4）设置RecyclerView布局管理器为垂直布局
        listview.setHasFixedSize(true);

        mLayoutManager = new WrapContentLinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
        listview.setLayoutManager(mLayoutManager);
        //5）设置Item增加、移除动画
        listview.setItemAnimator(new DefaultItemAnimator());

        //下拉过程中recyclerview不可点击
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mIsRefreshing;
            }
        });
    }

    private void setView(){
        // Posting is hidden on one's own page: the signed-in user_id in preferences matches the
        // viewed profile. When both default to 0 the bar is hidden too.
        if(sp.getInt("user_id",0) == user_id){
            layout_bottom.setVisibility(View.GONE);
        }else{
            layout_bottom.setVisibility(View.VISIBLE);
        }
    }

    private  void StartTurnRound(){
        Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.turnaround);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the refresh icon turning at a constant speed instead of
        // easing in and out.
        operatingAnim.setInterpolator(lin);
        img_refresh.startAnimation(operatingAnim);
    }

    private  void EndTurnRound(){
        img_refresh.clearAnimation();
    }

    private void QueryComments(){
        // With type 1 the request is sent only while no comments are held, and only this path
        // shows the loading dialog.
        if(flash_type == 1){
            if(commentInfoList == null || commentInfoList.size() <= 0) {
                if (dialog_loading_1 != null) {
                    dialog_loading_1.create().show();
                }
                ApiClient.getApiService().queryCommentList(token, page, per_page, min_comment_id, user_id).enqueue(new BaseCallback<CommentInfoList>() {
                    @Override
                    protected void onSuccess(Call<Result<CommentInfoList>> call, CommentInfoList data) {
                        if (dialog_loading_1 != null) {
                            dialog_loading_1.DialogStop();
                        }
                        EndTurnRound();
                        mIsRefreshing = false;
                        mSwipeRefreshWidget.setRefreshing(false);
                        // A first load replaces the list and creates a new adapter; an empty or
                        // null result switches to the no-comments layout instead.
                        commentInfoList = data.comments;
                        total = data.total;
                        if(commentInfoList != null && commentInfoList.size() > 0){
                            layout_info.setVisibility(View.VISIBLE);
                            layout_noinfo.setVisibility(View.GONE);
                            // Remember the last comment's id as the cursor for the next page, e.g.
                            // with ids 90…71 held, 71 is sent next.
                            min_comment_id = commentInfoList.get(commentInfoList.size() - 1).id;
                            commentInfoListAdapter = new CommentInfoListAdapter();
                            listview.setAdapter(commentInfoListAdapter);
                        }else{
                            layout_info.setVisibility(View.GONE);
                            layout_noinfo.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    protected void onFail(Call<Result<CommentInfoList>> call, @Nullable Throwable t, @Nullable Response<Result<CommentInfoList>> response) {
                        if (dialog_loading_1 != null) {
                            dialog_loading_1.DialogStop();
                        }
                        EndTurnRound();
                        mIsRefreshing = false;
                        mSwipeRefreshWidget.setRefreshing(false);
                        layout_info.setVisibility(View.GONE);
                        layout_noinfo.setVisibility(View.VISIBLE);
                        super.onFail(call, t, response);
                    }
                });
            }
        }else if(flash_type == 3 || flash_type == 4){//3：添加 4：更新
            ApiClient.getApiService().queryCommentList(token,page,per_page,min_comment_id,user_id).enqueue(new BaseCallback<CommentInfoList>() {
                @Override
                protected void onSuccess(Call<Result<CommentInfoList>> call, CommentInfoList data) {
                    if(dialog_loading_1 != null) {
                        dialog_loading_1.DialogStop();
                    }
                    EndTurnRound();
                    mIsRefreshing = false;
                    mSwipeRefreshWidget.setRefreshing(false);
                    // A reload (type 4) rebuilds the list and adapter exactly like a first load.
                    // An append (type 3) ends the footer's loading state and adds the new comments
                    // to the existing list.
                    if(flash_type == 4){
                        commentInfoList = data.comments;
                        total = data.total;
                        if(commentInfoList != null && commentInfoList.size() > 0){
                            layout_info.setVisibility(View.VISIBLE);
                            layout_noinfo.setVisibility(View.GONE);
                            min_comment_id = commentInfoList.get(commentInfoList.size() - 1).id;
                            commentInfoListAdapter = new CommentInfoListAdapter();
                            listview.setAdapter(commentInfoListAdapter);
                        }else{
                            layout_info.setVisibility(View.GONE);
                            layout_noinfo.setVisibility(View.VISIBLE);
                        }
                    }else{
                        listview.completeLoad();
                        // Appending keeps the list instance the adapter already reads, so
                        // notifyDataSetChanged is enough to show the new rows.
                        for(int i = 0; i < data.comments.size(); i++){
                            commentInfoList.add(data.comments.get(i));
                        }
                        // The list is non-empty here because appending only follows a successful
                        // first load, so reading its last element is fine even when the page
                        // brought nothing.
                        min_comment_id = commentInfoList.get(commentInfoList.size() - 1).id;
                        commentInfoListAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                protected void onFail(Call<Result<CommentInfoList>> call, @Nullable Throwable t, @Nullable Response<Result<CommentInfoList>> response) {
                    if(dialog_loading_1 != null) {
                        dialog_loading_1.DialogStop();
                    }
                    EndTurnRound();
                    mIsRefreshing = false;
                    mSwipeRefreshWidget.setRefreshing(false);
                    if(flash_type == 3){
                        // Load more failed: the list stays, and the same page may be asked again
                        listview.completeLoad();
                        page--;
                    }else{
                        // A failed reload or first load leaves nothing to show, so the no-comments
                        // layout replaces the list.
                        layout_info.setVisibility(View.GONE);
                        layout_noinfo.setVisibility(View.VISIBLE);
                    }
                    super.onFail(call, t, response);
                }
            });
        }
    }

    private void SendComment(final String comment){
        if(dialog_loading != null){
            dialog_loading.create().show();
        }
        // Posts under the viewed profile's user_id.
        ApiClient.getApiService().postComment(token,comment,user_id).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void data) {
                if(dialog_loading != null){
                    dialog_loading.DialogStop();
                }
                // On success the input is cleared and onRefresh reloads from page 1 with the
                // cursor reset, so the new comment appears in a fresh list.
                et_post.setText("");
                onRefresh();
            }

            @Override
            protected void onFail(Call<Result<Void>> call, @Nullable Throwable t, @Nullable Response<Result<Void>> response) {
                if(dialog_loading != null){
                    dialog_loading.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });
    }

    @Override
    public void TopLeftButtonClick() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The refresh icon starts spinning and re-runs QueryComments with whatever flash_type is
        // current; each callback stops the spin.
        if(v == img_refresh){
            StartTurnRound();
            QueryComments();
        }else if(v == tv_post){
            String comment = et_post.getEditableText().toString().trim();
            if(comment.equals("")){
                Toast.makeText(mContext,getResources().getString(R.string.comments_empty_tip),Toast.LENGTH_SHORT).show();
            }else if(comment.length() > 200){
                Toast.makeText(mContext,getResources().getString(R.string.comments_length_tip),Toast.LENGTH_SHORT).show();
            }else{
                SendComment(comment);
            }

        }
    }

    @Override
    public void onUpLoad() {
        // page is raised before the request; if it fails, the type 3 failure branch lowers it
        // again.
        mIsRefreshing = true;
        flash_type = 3;
        page++;
        QueryComments();
    }

    @Override
    public void onRefresh() {
        // A reload starts over: cursor 0 and page 1, with type 4 so the success branch replaces
        // the list instead of appending.
        min_comment_id = 0;
        mIsRefreshing = true;
        flash_type = 4;
        page = 1;
        QueryComments();
    }

    /**
     * Adapter over commentInfoList built on SwipeRecyclerViewAdapter, from which isFullScreen,
     * isComplete, footerHolder and getItemCount come. It renders comment rows plus a final footer
     * position.
     */
    public class CommentInfoListAdapter extends SwipeRecyclerViewAdapter {
        private final static int TYPE_FOOTER = 1;
        protected final static int TYPE_ITEM = 10;
        private final static int TYPE_NULL = -1;

        @Override
        public int GetItemCount() {
            return commentInfoList.size();
        }

        //通过重写getItemViewType方法来确定不同位置上加载的不同的Item布局，position为列表中的当前位置。
        @Override
        public int getItemViewType(int position) {
            // The last position, by getItemCount, is a loading footer when isFullScreen is set and
            // an empty placeholder otherwise; every other position is a comment.
            if (!isFullScreen && position + 1 == getItemCount()) { //最后一个item设置为footerView
                return TYPE_NULL;
            } else if (isFullScreen && position + 1 == getItemCount()) { //最后一个item设置为footerView
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        }

        //通过重写onCreateItemViewHolder方法来确定不同类型的item使用的布局和ViewHolder
        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Each type from getItemViewType gets a holder; any other value would return null.
            RecyclerView.ViewHolder holder = null;
            if (viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refresh_footer, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new FooterViewHolder(view);
                // The created footer is also stored in footerHolder for the base adapter.
                footerHolder = (FooterViewHolder) holder;
            } else if (viewType == TYPE_NULL) {
                holder = new NullViewHolder(new TextView(parent.getContext()));
            } else if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_comment, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new ItemViewHolder(view);
            }
            return holder;
        }

        //通过重写onBindItemViewHolder方法来对Item中的View进行赋值，类似于BaseAdapter的getView，position为列表的当前位置
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FooterViewHolder) {//滚动显示的View
                FooterViewHolder h = (FooterViewHolder) holder;
                // Once the list holds at least total comments, the list is told loading is
                // finished. For example, 45 held of total 45 ends paging, while 40 of 45 keeps the
                // spinner turning.
                if (commentInfoList.size() >= total) { //数据全部加载完毕
                    listview.completeAllLoad("");
                } else { // 显示旋转刷新View
                    if (h.footerRiv.getVisibility() == View.VISIBLE && !isComplete) {
                        h.footerRiv.startRotate();
                    }
                }
            } else if (holder instanceof ItemViewHolder) {//Item中显示的View
                final CommentInfo model = commentInfoList.get(position);
                //设置其他控件
                if(model.user != null){
                    // The photo is requested only when a URL is set, with the default head image
                    // shown while it loads.
                    if(!model.user.photo_url.equals("")){
                        Picasso.with(mContext).load(model.user.photo_url).placeholder(R.mipmap.head_default).into(((ItemViewHolder) holder).img_head);
                    }
                }
                ((ItemViewHolder) holder).tv_name.setText(model.user != null ? model.user.nickname : "");
                ((ItemViewHolder) holder).tv_comment.setText(model.comment);
                ((ItemViewHolder) holder).layout_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This local user_id is the signed-in user, shadowing the field that holds
                        // the viewed profile.
                        int user_id = sp.getInt("user_id",0);
                        // Tapping opens the commenter's home page with their id and nickname,
                        // except for one's own comments or comments without a user.
                        if(model.user != null && user_id != model.user.user_id){
                            Intent intent = new Intent();
                            intent.setClass(mContext,ActivityUserHomePage.class);
                            intent.putExtra("user_id",model.user.user_id);
                            intent.putExtra("nickname",model.user.nickname);
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public ImageView img_head;
            public TextView tv_name,tv_comment;
            public LinearLayout layout_item;

            public ItemViewHolder(View itemView) {
                super(itemView);
                // Looks up the row's views once per holder, so binding only sets their contents.
                layout_item = (LinearLayout)itemView.findViewById(R.id.layout_item);
                img_head = (ImageView) itemView.findViewById(R.id.img_head);
                tv_comment = (TextView)itemView.findViewById(R.id.tv_comment);
                tv_name = (TextView)itemView.findViewById(R.id.tv_name);
            }
        }
    }
}
