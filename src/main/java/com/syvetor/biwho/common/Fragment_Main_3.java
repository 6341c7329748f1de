/*
 * Shows the user's conversation list, fetched from the server with the token saved in the
 * "setting" preferences. On view creation it registers a refresh broadcast receiver, marks all
 * locally stored messages as read, builds the views and requests the list. Pull-to-refresh, the
 * refresh icon and the broadcast all rerun that same request. Each successful reply replaces the
 * shared messageInfoList, rebuilds the adapter over it, and switches between the list layout and
 * the empty layout. A long press on a row asks for confirmation, deletes the conversation on the
 * server, and then removes it from local storage and from the list.
 */
package com.syvetor.biwho.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetor.biwho.Manifest;
import com.syvetor.biwho.R;
import com.syvetor.biwho.activity.ActivityMessage;
import com.syvetor.biwho.activity.ActivityUserHomePage;
import com.syvetor.biwho.dbutils.DbMessage;
import com.syvetor.biwho.model.MessageInfo;
import com.syvetor.biwho.model.MessageInfoList;
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.net.BaseCallback;
import com.syvetor.biwho.net.Result;
import com.syvetor.biwho.recyclerview.SwipeRecyclerView;
import com.syvetor.biwho.recyclerview.SwipeRecyclerViewAdapter;
import com.syvetor.biwho.utils.MarketUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class Fragment_Main_3 extends Fragment implements SwipeRecyclerView.OnRefreshAndLoadListener,View.OnClickListener{

    private Context mContext;
    private SharedPreferences sp;
    /**
     * Read once when the view is created, so every request from this view sends the token saved at
     * that moment.
     */
    private String token;

    /**
     * One Builder serves every delete. Each delete creates a new dialog from it, and DialogStop
     * closes the most recently created one.
     */
    private Dialog_Loading.Builder dialog_loading;
    private LinearLayout layout_info,layout_noinfo;
    private ImageView img_refresh;
    /**
     * True while a pull-to-refresh request is running. The list's touch listener consumes touches
     * while it is set, and both request callbacks clear it.
     */
    private boolean mIsRefreshing_message = false;
    private SwipeRefreshLayout mSwipeRefreshWidget_message;
    private SwipeRecyclerView listview_message;
    private WrapContentLinearLayoutManager mLayoutManager_message;
    /**
     * Shared by the adapter, which reads rows from it by position, and by DeleteMessage, which
     * removes entries from it. Each successful query replaces it with the reply's list.
     */
    private List<MessageInfo> messageInfoList;
    private MessageListAdapter messageListAdapter;

    private MyBroadcastReciver myReceiver;
    private DbMessage dbMessage;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getContext();
        sp = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        token = sp.getString("token", "");

        // The receiver registered here is unregistered in onDestroyView, so the two must stay paired.
        // The action string and permission must match those the sender broadcasts with.
        myReceiver=new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.syvetor.lgbtwho.refreshmessage");//广播接收--留意此处很重要，否则极有可能接不到广播  这只是个过滤器而已
        mContext.registerReceiver(myReceiver, intentFilter, Manifest.permission.C2D_MESSAGE, null);//注册

        dialog_loading=new Dialog_Loading.Builder(mContext);
        // The user cannot dismiss the loading dialog, so it stays until a delete reply closes it.
        dialog_loading.setCannel(false);

        dbMessage=new DbMessage(mContext);

        //所有的未读信息变为已读
        dbMessage.updateMessageState();

        View view = inflater.inflate(R.layout.fragment_main_3, container, false);
        initView(view);

        // The callbacks use views found in initView, so initView has to run before this first
        // request.
        QueryMessageList();

        return view;
    }

    @Override
    public void onDestroyView() {
        // The receiver is unregistered here and registered again in the next onCreateView, keeping
        // exactly one registration per view.
        mContext.unregisterReceiver(myReceiver);
        super.onDestroyView();
    }

    private void initView(View view){

        layout_info=(LinearLayout)view.findViewById(R.id.layout_info);
        layout_noinfo=(LinearLayout)view.findViewById(R.id.layout_noinfo);
        img_refresh=(ImageView) view.findViewById(R.id.img_refresh);
        img_refresh.setOnClickListener(this);
        mSwipeRefreshWidget_message=(SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget_message);

        listview_message = (SwipeRecyclerView) view.findViewById(R.id.listview_message);

        mSwipeRefreshWidget_message.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R.color.color4);
        // The spinner starts 50 pixels above the top edge and settles 50 dp below it. The true
        // argument makes it scale as it moves.
        mSwipeRefreshWidget_message.setProgressViewOffset(true, -50, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
        mSwipeRefreshWidget_message.setSize(SwipeRefreshLayout.DEFAULT);
        // Registers this fragment as the list's refresh-and-load listener, paired with the swipe
        // layout.
        listview_message.setOnRefreshAndLoadListener(mSwipeRefreshWidget_message, this);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        listview_message.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager_message = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        listview_message.setLayoutManager(mLayoutManager_message);
        listview_message.setItemAnimator(new DefaultItemAnimator());

        //刷新过程中不允许点击
        listview_message.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns true to consume every touch during a pull refresh, so rows cannot be
                // tapped while their data is being replaced. It returns false at all other times,
                // letting touches through.
                return mIsRefreshing_message;
            }
        });
    }

    //开始转圈
    private void StartTurnRound(){
        // Starts the spin with a linear interpolator so the refresh icon turns at constant speed.
        Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.turnaround);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        img_refresh.startAnimation(operatingAnim);
    }
    //结束转圈
    private void EndTurnRound(){
        // Both request callbacks call this, so it also runs when the icon was never started, which
        // is harmless.
        img_refresh.clearAnimation();
    }

    //查询消息列表
    private void QueryMessageList()
    {
        // Both callbacks reset the icon, the refreshing flag and the swipe indicator. Each
        // finished request therefore leaves the screen idle, whichever of the three triggers
        // started it.
        BaseCallback<MessageInfoList>callback = new BaseCallback<MessageInfoList>() {
            @Override
            protected void onSuccess(Call<Result<MessageInfoList>> call, MessageInfoList data) {

                EndTurnRound();
                mIsRefreshing_message = false;
                mSwipeRefreshWidget_message.setRefreshing(false);

                // When data is null, both layouts and any earlier adapter are left as they were.
                if (data!=null)
                {
                    messageInfoList=data.list;
                    // A non-empty list gets a new adapter, so rows are bound from the new list. A
                    // null or empty list shows the empty layout instead.
                    if (messageInfoList!=null&&messageInfoList.size()>0){
                        layout_info.setVisibility(View.VISIBLE);
                        layout_noinfo.setVisibility(View.GONE);

                        messageListAdapter=new MessageListAdapter();
                        listview_message.setAdapter(messageListAdapter);
                    }else {
                        layout_info.setVisibility(View.GONE);
                        layout_noinfo.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            protected void onFail(Call<Result<MessageInfoList>> call, @Nullable Throwable t, @Nullable Response<Result<MessageInfoList>> response) {
                EndTurnRound();
                mIsRefreshing_message = false;
                mSwipeRefreshWidget_message.setRefreshing(false);

                // On failure the list is hidden even if an earlier load showed rows, while
                // messageInfoList keeps its previous contents.
                layout_info.setVisibility(View.GONE);
                layout_noinfo.setVisibility(View.VISIBLE);
            }
        };
        // The whole list comes back in one request with fixed arguments after the token, and
        // onUpLoad is empty, so no further pages are ever loaded.
        ApiClient.getApiService().queryMessageList(
                token,
                1,
                10000
        ).enqueue(callback);

    }


    //删除消息
    private void DeleteMessage(final int conv_id,final int user_id)
    {
        BaseCallback<Void> callback = new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void data) {
                if(dialog_loading != null)
                    dialog_loading.DialogStop();

                // Local messages are deleted by the other user's id, while the list entry is
                // matched by conversation id.
                dbMessage.delMessageInfo(user_id);

                // Only the first entry whose conv_id matches is removed. If the id is absent, the
                // list is left unchanged.
                for(int i=0;i<messageInfoList.size();i++)
                {
                    MessageInfo model=messageInfoList.get(i);
                    if(model.conv_id==conv_id){
                        // The break right after removing means the loop never reads the indices
                        // that shifted after the removed entry.
                        messageInfoList.remove(model);
                        break;
                    }
                }
                if(messageListAdapter != null)
                    messageListAdapter.notifyDataSetChanged();

                // When the last conversation is removed, the empty layout replaces the list.
                if(messageInfoList.size()<=0){
                    layout_info.setVisibility(View.GONE);
                    layout_noinfo.setVisibility(View.VISIBLE);
                }

            }
            @Override
            protected void onFail(Call<Result<Void>> call, @Nullable Throwable t, @Nullable Response<Result<Void>> response) {
                if(dialog_loading != null){
                    dialog_loading.DialogStop();
                }
                // After closing the loading dialog, the failure is passed on to BaseCallback's own
                // onFail.
                super.onFail(call, t, response);
            }
        };
        // The dialog is shown before the request is queued, so it is already up when a reply
        // arrives to close it.
        if(dialog_loading != null)
            dialog_loading.create().show();
        ApiClient.getApiService().deleteMessage(
                token,
                conv_id
        ).enqueue(callback);

    }

    //------------------------------------------------------------------------------------------------


    @Override
    public void onRefresh() {

        // The flag is set before the request starts, so touches on the list are blocked from that
        // point until a callback clears it.
        mIsRefreshing_message = true;
        QueryMessageList();

    }

    @Override
    public void onUpLoad() {

    }

    @Override
    public void onClick(View v) {
        // The icon starts spinning here, and a callback of the new request stops it.
        if(v==img_refresh){
            StartTurnRound();
            QueryMessageList();
        }

    }

    /**
     * Registered and unregistered by the fragment's view lifecycle, and used only while the view
     * exists.
     */
    public  class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each matching broadcast triggers a full refetch, which also rebuilds the adapter.
            if(intent.getAction().equals("com.syvetor.lgbtwho.refreshmessage")){
                QueryMessageList();
            }
        }
    }


    //------------------------------------------------消息列表Adapter---------------------------------------------------------------
    public  class MessageListAdapter extends SwipeRecyclerViewAdapter {

        /**
         * TYPE_FOOTER marks the trailing row when the list fills the screen, TYPE_NULL marks that
         * row when it does not, and TYPE_ITEM marks every data row.
         */
        private static final int TYPE_FOOTER = 1;
        protected static final int TYPE_ITEM = 10;
        private static final int TYPE_NULL=-1;

        @Override
        public int GetItemCount() {
            // Counts data rows only. messageInfoList is assigned before the adapter is created, so
            // it is set whenever this runs.
            return messageInfoList.size();
        }

        //为满屏时的尾ItemView保留位置
        @Override
        public int getItemViewType(int position) {
            // Only the final position counted by getItemCount gets a special type. For example,
            // with getItemCount 5 and the screen not full, position 4 is TYPE_NULL and positions 0
            // to 3 are TYPE_ITEM.
            if(!isFullScreen && position + 1 == getItemCount()){
                return TYPE_NULL;
            }else if(isFullScreen && position + 1 == getItemCount()){
                return TYPE_FOOTER;
            }else{
                return TYPE_ITEM;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if(viewType == TYPE_FOOTER){
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refresh_footer, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                // The footer holder is also stored in the inherited footerHolder field.
                footerHolder = new FooterViewHolder(view);
                holder = footerHolder;
            }                else if(viewType==TYPE_NULL){
                // An empty TextView fills the trailing position when the list does not fill the
                // screen.
                TextView tv = new TextView(parent.getContext());//废物再利用
                holder = new NullViewHolder(tv);
            }else if(viewType==TYPE_ITEM)
            {
                // Layout params are set explicitly because the item is inflated without a parent,
                // so its row fills the list's width.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_messagelist, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new ItemViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof FooterViewHolder) {
                FooterViewHolder h = (FooterViewHolder) holder;
                // Every bind hides the footer's footerRiv view.
                h.footerRiv.setVisibility(View.GONE);
            }
            else  if(holder instanceof ItemViewHolder){

                // The position indexes messageInfoList directly, so data rows are positions 0 to
                // size minus 1.
                final MessageInfo model=messageInfoList.get(position);
                // An empty photo_url skips loading and shows the default head image, as a recycled
                // row may still show, or still be loading, an earlier user's photo.
                if(!model.with.photo_url.equals("")){
                    Picasso.with(mContext)
                            .load(model.with.photo_url)
                            .placeholder(R.mipmap.head_default)
                            .into(((ItemViewHolder)holder).img_head);
                }else{
                    Picasso.with(mContext).cancelRequest(((ItemViewHolder)holder).img_head);
                    ((ItemViewHolder)holder).img_head.setImageResource(R.mipmap.head_default);
                }

                //头像点击浏览个人信息
                ((ItemViewHolder)holder).img_head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A partner with status 1 gets a toast instead of their home page.
                        if(model.with.status==1){
                            Toast.makeText(mContext, getResources().getString(R.string.disable_account_tip_1), Toast.LENGTH_SHORT).show();
                        }else{
                            Intent intent = new Intent();
                            intent.setClass(mContext, ActivityUserHomePage.class);
                            // The home page receives the partner's user id and nickname as extras.
                            intent.putExtra("user_id", model.with.user_id);
                            intent.putExtra("nickname",model.with.nickname);
                            startActivity(intent);
                        }

                    }
                });

                ((ItemViewHolder)holder).tv_name.setText(model.with.nickname);


                // The badge is hidden at 0, shows the exact count from 1 to 99, and shows "99" for
                // anything above, so 150 shows "99".
                if(model.unread_cnt==0){
                    ((ItemViewHolder)holder).tv_count.setVisibility(View.GONE);
                }
                else{
                    ((ItemViewHolder)holder).tv_count.setVisibility(View.VISIBLE);
                    if(model.unread_cnt>99){
                        ((ItemViewHolder)holder).tv_count.setText("99");
                    }
                    else{
                        ((ItemViewHolder)holder).tv_count.setText(String.valueOf(model.unread_cnt));
                    }
                }
                // Other message types show the raw text. With no last message the text is cleared,
                // so a recycled row does not keep an earlier row's preview.
                if(model.last_message!=null){
                    //2-图片
                    if( MarketUtils.CheckMessageType(model.last_message.message)==2){
                        ((ItemViewHolder)holder).tv_content.setText("["+getResources().getString(R.string.image)+"]");
                    }else {
                        ((ItemViewHolder)holder).tv_content.setText(model.last_message.message);
                    }
                }else{
                    ((ItemViewHolder)holder).tv_content.setText("");
                }

                //整个item点击发消息
                ((ItemViewHolder)holder).layout_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The same status-1 check as on the avatar blocks opening a chat with that
                        // partner.
                        if(model.with.status==1){
                            Toast.makeText(mContext, getResources().getString(R.string.disable_account_tip_1), Toast.LENGTH_SHORT).show();
                        }else {
                            Intent intent = new Intent();
                            intent.setClass(mContext, ActivityMessage.class);
                            intent.putExtra("user_id", model.with.user_id);
                            intent.putExtra("nickname",model.with.nickname);
                            // Unlike the home page, the chat screen also receives the partner's
                            // photo URL.
                            intent.putExtra("photo_url",model.with.photo_url);
                            startActivity(intent);
                        }
                    }
                });

                //消息删除
                ((ItemViewHolder)holder).layout_item.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The confirmation dialog can be cancelled, and only its positive button
                        // starts the delete.
                        Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                        builder.setCannel(true);
                        builder.setTitle(getResources().getString(R.string.message_delete_tip));
                        builder.setNegativeButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setPositiveButton(getResources().getString(R.string.done),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Sends the conversation id to the server and uses the
                                        // partner's user id for the local deletion.
                                        DeleteMessage(model.conv_id,model.with.user_id);
                                        dialog.dismiss();

                                    }
                                });
                        builder.create().show();
                        // Returning true consumes the long press, so lifting the finger does not
                        // also fire the item's click listener.
                        return true;
                    }
                });

            }
        }


        /**
         * Looks up the row's views once when the holder is created, so binding does not repeat
         * findViewById.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout layout_item;
            public ImageView img_head;
            public TextView tv_name,tv_count,tv_content;

            public ItemViewHolder(View itemView) {
                super(itemView);
                layout_item=(LinearLayout)itemView.findViewById(R.id.layout_item);
                img_head=(ImageView)itemView.findViewById(R.id.img_head);
                tv_name=(TextView)itemView.findViewById(R.id.tv_name);
                tv_count=(TextView)itemView.findViewById(R.id.tv_count);
                tv_content=(TextView)itemView.findViewById(R.id.tv_content);
            }
        }



    }
}
