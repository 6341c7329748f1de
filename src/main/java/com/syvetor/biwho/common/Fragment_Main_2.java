/*
 * Shows three paged lists of users on one screen: people the current user liked, people who liked
 * the user, and bookmarked users. A row of tabs picks the visible list through the shared index
 * field. Each list has its own state: page number, load mode (flashtype), refreshing flag, rows,
 * server total and adapter. The Query methods read that mode to do a first load behind a
 * full-screen spinner, replace the rows on pull-to-refresh, or append the next page on load-more.
 * onRefresh and onUpLoad set the mode and page before each query, and a receiver registered in
 * onCreateView and unregistered in onDestroyView triggers refreshes from outside.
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
import android.text.TextUtils;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetor.biwho.R;
import com.syvetor.biwho.activity.ActivityMessage;
import com.syvetor.biwho.activity.ActivityUserHomePage;
import com.syvetor.biwho.model.UserInfo;
import com.syvetor.biwho.model.UserInfoList;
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

/**
 * Handles taps on the tabs and the retry images itself. It also receives the refresh and load-more
 * callbacks of all three SwipeRecyclerViews, so each callback uses index to decide which list it
 * acts on.
 */
public class Fragment_Main_2 extends Fragment implements View.OnClickListener,SwipeRecyclerView.OnRefreshAndLoadListener{
	
	private Context mContext;
	/**
	 * Read once in onCreateView only to fetch the token. The token is then sent unchanged with
	 * every API call this fragment makes.
	 */
	private SharedPreferences sp;
	private String token;
	/**
	 * Registered in onCreateView and unregistered in onDestroyView on the same context, so it is
	 * live exactly while this fragment has a view.
	 */
	private MyBroadcastReciver myReceiver;
	/**
	 * Selected tab: 0 is the you-like list, 1 the like-you list, 2 the saved list. Any other value
	 * makes setView_top, EndTurnRound, onRefresh and onUpLoad do nothing.
	 */
	private int index=0;
	private RelativeLayout layout_youlike;
	private RelativeLayout layout_likeyou;
	private RelativeLayout layout_saved;
	private TextView tv_youlike;
	private TextView tv_likeyou;
	private TextView tv_saved;
	private LinearLayout layout_youlike_data;
	private LinearLayout layout_likeyou_data;
	private LinearLayout layout_saved_data;
	private LinearLayout layout_noinfo_youlike;
	private LinearLayout layout_noinfo_likeyou;
	private LinearLayout layout_noinfo_saved;
	/**
	 * The spinner layout and the rotating image are shared by all three tabs. Only the first load
	 * of a list shows them, through StartTurnRound and EndTurnRound.
	 */
	private LinearLayout layout_refresh;
	private ImageView img_refresh;
	private ImageView img_refresh_youlike;
	private ImageView img_refresh_likeyou;
	private ImageView img_refresh_saved;
	//加载对话框
	private Dialog_Loading.Builder dialog_loading;
	/**
	 * Fields from here to total_youlike hold the state of the you-like list. The next two groups
	 * repeat the same roles for the like-you list and the saved list.
	 */
	private SwipeRefreshLayout mSwipeRefreshWidget_youlike;
	private SwipeRecyclerView listview_youlike;
	/**
	 * Page size sent with every list query. Page n asks the server for n together with this count
	 * of 20.
	 */
	private int per_page=20;
	/**
	 * True from the moment a refresh or load-more starts until its response or failure arrives.
	 * The list's touch listener returns it, so touches are consumed while a request is in flight.
	 */
	private boolean mIsRefreshing_youlike = false;
	/**
	 * 1-based number of the last page requested. Refresh resets it to 1, load-more adds 1, and a
	 * failed load-more takes that 1 back.
	 */
	private int page_youlike=1;
	//	flashtype=1表示首次加载数据  flashtype=3表示上拉加载更多  flashtype=4表示下啦刷新
	private int flashtype_youlike=1;
	private WrapContentLinearLayoutManager mLayoutManager_youlike;
	private UserInfoYouLikeAdapter userInfoAdapter_youlike;
	/**
	 * The list the adapter reads directly. A first load or a refresh replaces it with the server's
	 * list, and a load-more appends to it in place.
	 */
	private List<UserInfo> userInfoVec_youlike;
	/**
	 * Count reported by the server. The footer stops its spinner once the held rows reach it.
	 */
	private int total_youlike;
	/**
	 * Like-you list state, with the same roles as the you-like fields above.
	 */
	private SwipeRefreshLayout mSwipeRefreshWidget_likeyou;
	private SwipeRecyclerView listview_likeyou;
	private boolean mIsRefreshing_likeyou = false;
	private int page_likeyou=1;
	//	flashtype=1表示首次加载数据  flashtype=3表示上拉加载更多  flashtype=4表示下啦刷新
	private int flashtype_likeyou=1;
	private WrapContentLinearLayoutManager mLayoutManager_likeyou;
	private UserInfoLikeYouAdapter userInfoAdapter_likeyou;
	private List<UserInfo> userInfoVec_likeyou;
	private int total_likeyou;
	/**
	 * Saved-list state, with the same roles as the you-like fields above.
	 */
	private SwipeRefreshLayout mSwipeRefreshWidget_saved;
	private SwipeRecyclerView listview_saved;
	private boolean mIsRefreshing_saved = false;
	private int page_saved=1;
	//	flashtype=1表示首次加载数据  flashtype=3表示上拉加载更多  flashtype=4表示下啦刷新
	private int flashtype_saved=1;
	private WrapContentLinearLayoutManager mLayoutManager_saved;
	private UserInfoBookmarksAdapter userInfoAdapter_saved;
	private List<UserInfo> userInfoVec_saved;
	private int total_saved;
	
	/**
	 * Builds the view in a fixed order: read the token, register the receiver, prepare the loading
	 * dialog, inflate, bind views, then select the tab. setView_top must run after initView
	 * because it touches the bound views and starts the first query.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext=getContext();
		sp = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		token=sp.getString("token", "");
		myReceiver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		// These three actions are the only ones MyBroadcastReciver checks. A new action must be
		// added both here and there.
		intentFilter.addAction("com.syvetor.lgbtwho.refreshlikelist");
		intentFilter.addAction("com.syvetor.lgbtwho.refreshbookmarklist");
		intentFilter.addAction("com.syvetor.lgbtwho.turnpage2");
		mContext.registerReceiver(myReceiver, intentFilter);
		// Used only by the two delete methods, which show it while their request runs and stop it
		// on either outcome.
		dialog_loading=new Dialog_Loading.Builder(mContext);
		dialog_loading.setCannel(false);
		View view=inflater.inflate(R.layout.fragment_main_2, container, false);
		initView(view);
		setView_top();
		return view;
	}
	
	@Override
	public void onDestroyView() {
	    // Pairs with the registerReceiver call in onCreateView on the same context. Without it the
	    // receiver stays registered after this fragment's view is destroyed.
	    mContext.unregisterReceiver(myReceiver);
	    super.onDestroyView();
	}
	
	/**
	 * Binds every view this fragment uses and wires its click handling. It then configures the
	 * three lists the same way: refresh colours and offset, listener, layout manager, animator and
	 * a touch guard.
	 */
	private void initView(View view){
		layout_youlike=(RelativeLayout)view.findViewById(R.id.layout_youlike);
		layout_likeyou=(RelativeLayout)view.findViewById(R.id.layout_likeyou);
		layout_saved=(RelativeLayout)view.findViewById(R.id.layout_saved);
		tv_youlike=(TextView)view.findViewById(R.id.tv_youlike);
		tv_likeyou=(TextView)view.findViewById(R.id.tv_likeyou);
		tv_saved=(TextView)view.findViewById(R.id.tv_saved);
		layout_youlike_data=(LinearLayout)view.findViewById(R.id.layout_youlike_data);
		layout_likeyou_data=(LinearLayout)view.findViewById(R.id.layout_likeyou_data);
		layout_saved_data=(LinearLayout)view.findViewById(R.id.layout_saved_data);
		layout_noinfo_youlike=(LinearLayout)view.findViewById(R.id.layout_noinfo_youlike);
		layout_noinfo_likeyou=(LinearLayout)view.findViewById(R.id.layout_noinfo_likeyou);
		layout_noinfo_saved=(LinearLayout)view.findViewById(R.id.layout_noinfo_saved);
		layout_refresh=(LinearLayout)view.findViewById(R.id.layout_refresh);
		img_refresh=(ImageView)view.findViewById(R.id.img_refresh);
		img_refresh_youlike=(ImageView)view.findViewById(R.id.img_refresh_youlike);
		img_refresh_likeyou=(ImageView)view.findViewById(R.id.img_refresh_likeyou);
		img_refresh_saved=(ImageView)view.findViewById(R.id.img_refresh_saved);
		layout_youlike.setOnClickListener(this);
		layout_likeyou.setOnClickListener(this);
		layout_saved.setOnClickListener(this);
		img_refresh_youlike.setOnClickListener(this);
		img_refresh_likeyou.setOnClickListener(this);
		img_refresh_saved.setOnClickListener(this);
		mSwipeRefreshWidget_youlike = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_widget_youlike);
        listview_youlike = (SwipeRecyclerView)view.findViewById(R.id.listview_youlike);
        mSwipeRefreshWidget_youlike.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R.color.color4); //设置刷新时动画的颜色，可以设置4个
        //下拉刷新距屏幕顶部的高度
        mSwipeRefreshWidget_youlike.setProgressViewOffset(true, -50, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50,getResources().getDisplayMetrics()));
        mSwipeRefreshWidget_youlike.setSize(SwipeRefreshLayout.DEFAULT);
        // The same callback object serves all three lists. onRefresh and onUpLoad therefore cannot
        // tell which list fired and go by index.
        listview_youlike.setOnRefreshAndLoadListener(mSwipeRefreshWidget_youlike, this);
        listview_youlike.setHasFixedSize(true);
        // Each list gets its own layout manager instance, because a RecyclerView's layout manager
        // cannot be shared with another RecyclerView.
        mLayoutManager_youlike = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        listview_youlike.setLayoutManager(mLayoutManager_youlike);
        listview_youlike.setItemAnimator(new DefaultItemAnimator());
        // Returning true consumes the touch, so while a refresh or load-more is pending the user
        // cannot scroll or start another one. Once the flag is cleared, touches pass through to
        // normal handling again.
        listview_youlike.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
            	return mIsRefreshing_youlike;
            }
        });
		mSwipeRefreshWidget_likeyou = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_widget_likeyou);
        listview_likeyou = (SwipeRecyclerView)view.findViewById(R.id.listview_likeyou);
        mSwipeRefreshWidget_likeyou.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R.color.color4); //设置刷新时动画的颜色，可以设置4个
        //下拉刷新距屏幕顶部的高度
        mSwipeRefreshWidget_likeyou.setProgressViewOffset(true, -50, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50,getResources().getDisplayMetrics()));
        mSwipeRefreshWidget_likeyou.setSize(SwipeRefreshLayout.DEFAULT);
        listview_likeyou.setOnRefreshAndLoadListener(mSwipeRefreshWidget_likeyou, this);
        listview_likeyou.setHasFixedSize(true);
        mLayoutManager_likeyou = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        listview_likeyou.setLayoutManager(mLayoutManager_likeyou);
        listview_likeyou.setItemAnimator(new DefaultItemAnimator());
        // Same touch guard as the you-like list, keyed to the like-you refreshing flag.
        listview_likeyou.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
            	return mIsRefreshing_likeyou;
            }
        });
		mSwipeRefreshWidget_saved = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_widget_saved);
        listview_saved = (SwipeRecyclerView)view.findViewById(R.id.listview_saved);
        mSwipeRefreshWidget_saved.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R.color.color4); //设置刷新时动画的颜色，可以设置4个
        //下拉刷新距屏幕顶部的高度
        mSwipeRefreshWidget_saved.setProgressViewOffset(true, -50, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50,getResources().getDisplayMetrics()));
        mSwipeRefreshWidget_saved.setSize(SwipeRefreshLayout.DEFAULT);
        listview_saved.setOnRefreshAndLoadListener(mSwipeRefreshWidget_saved, this);
        listview_saved.setHasFixedSize(true);
        mLayoutManager_saved = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        listview_saved.setLayoutManager(mLayoutManager_saved);
        listview_saved.setItemAnimator(new DefaultItemAnimator());
        // Same touch guard, keyed to the saved-list refreshing flag.
        listview_saved.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
            	return mIsRefreshing_saved;
            }
        });
        
	}
	
	/**
	 * Highlights the selected tab, shows only its data layout and asks its Query method for a
	 * first load. That load sends a request only when the list holds no rows yet.
	 */
	@SuppressWarnings("deprecation")
	private void setView_top(){
		if(index==0){
			tv_youlike.setTextColor(getResources().getColor(R.color.textcolor_black));
			tv_likeyou.setTextColor(getResources().getColor(R.color.textcolor_gray));
			tv_saved.setTextColor(getResources().getColor(R.color.textcolor_gray));
			layout_youlike_data.setVisibility(View.VISIBLE);
			layout_likeyou_data.setVisibility(View.GONE);
			layout_saved_data.setVisibility(View.GONE);
			// Shown again, a page keeps the rows that it holds: no page is appended twice.
			flashtype_youlike=1;
			QueryYouLikeUsers();
		}else if(index==1){
			tv_youlike.setTextColor(getResources().getColor(R.color.textcolor_gray));
			tv_likeyou.setTextColor(getResources().getColor(R.color.textcolor_black));
			tv_saved.setTextColor(getResources().getColor(R.color.textcolor_gray));
			layout_youlike_data.setVisibility(View.GONE);
			layout_likeyou_data.setVisibility(View.VISIBLE);
			layout_saved_data.setVisibility(View.GONE);
			// Mode 1 again, so a tab that already has rows is shown as it is and no request is
			// sent.
			flashtype_likeyou=1;
			QueryLikeYouUsers();
		}else if(index==2){
			tv_youlike.setTextColor(getResources().getColor(R.color.textcolor_gray));
			tv_likeyou.setTextColor(getResources().getColor(R.color.textcolor_gray));
			tv_saved.setTextColor(getResources().getColor(R.color.textcolor_black));
			layout_youlike_data.setVisibility(View.GONE);
			layout_likeyou_data.setVisibility(View.GONE);
			layout_saved_data.setVisibility(View.VISIBLE);
			// Mode 1 again; a saved list that already holds rows keeps them.
			flashtype_saved=1;
			QuerySavedUsers();
		}
		
	}
	
	/**
	 * Hides all three data layouts and starts the turnaround animation on the shared spinner with
	 * a linear interpolator, so it turns at a constant speed.
	 */
	private void StartTurnRound(){
		layout_youlike_data.setVisibility(View.GONE);
		layout_likeyou_data.setVisibility(View.GONE);
		layout_saved_data.setVisibility(View.GONE);
		layout_refresh.setVisibility(View.VISIBLE);
		Animation operatingAnim = AnimationUtils.loadAnimation(mContext,
			R.anim.turnaround);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		img_refresh.startAnimation(operatingAnim);
	}
	
	/**
	 * Shows only the data layout of the tab selected now, not necessarily the tab that started the
	 * load. If the user switched tabs during the request, the new tab's layout is shown.
	 */
	private void EndTurnRound(){
		if(index==0){
			layout_youlike_data.setVisibility(View.VISIBLE);
		}else if(index==1){
			layout_likeyou_data.setVisibility(View.VISIBLE);
		}else if(index==2){
			layout_saved_data.setVisibility(View.VISIBLE);
		}
		layout_refresh.setVisibility(View.GONE);
		img_refresh.clearAnimation();
	}
	
	//加载您喜欢的人的列表
	private void QueryYouLikeUsers(){
		if(flashtype_youlike==1){
			// With rows already held, mode 1 sends nothing. A retry tap or a tab switch therefore
			// leaves a filled list alone.
			if(userInfoVec_youlike==null||userInfoVec_youlike.size()<=0){
				//1表示首次加载数据 
				StartTurnRound();
				ApiClient.getApiService()
			    .queryYouLikeUsers(token,page_youlike,per_page)
			    .enqueue(new BaseCallback<UserInfoList>() {
			        @Override
			        protected void onSuccess(Call<Result<UserInfoList>> call, UserInfoList data) {
			        	// The spinner is stopped before the data is checked. A null body still
			        	// ends the loading state but leaves the list and the empty view as they
			        	// were.
			        	EndTurnRound();
			        	mIsRefreshing_youlike = false;
				        mSwipeRefreshWidget_youlike.setRefreshing(false);
			        	if(data!=null){
			        		userInfoVec_youlike=data.users;
							total_youlike=data.total;
							// A null or empty user list shows the empty-state layout in place of
							// the swipe list, and the adapter is not replaced.
							if(userInfoVec_youlike!=null&&userInfoVec_youlike.size()>0){
								mSwipeRefreshWidget_youlike.setVisibility(View.VISIBLE);
								layout_noinfo_youlike.setVisibility(View.GONE);
								// A new adapter is set rather than the old one being notified, so
								// the list starts from its top with the fresh rows.
								userInfoAdapter_youlike=new UserInfoYouLikeAdapter();
	                			listview_youlike.setAdapter(userInfoAdapter_youlike);
							}else{
								mSwipeRefreshWidget_youlike.setVisibility(View.GONE);
								layout_noinfo_youlike.setVisibility(View.VISIBLE);
							}
			        	}
			        }
			        @Override
			        protected void onFail(Call<Result<UserInfoList>> call,
			                @Nullable Throwable t, @Nullable Response<Result<UserInfoList>> response) {
			        	// On failure the empty-state layout is shown even though the list may not
			        	// be empty on the server. Its retry image sends mode 1 again, and the rows
			        	// are still empty, so a new request goes out.
			        	EndTurnRound();
			        	mIsRefreshing_youlike = false;
				        mSwipeRefreshWidget_youlike.setRefreshing(false);
				        mSwipeRefreshWidget_youlike.setVisibility(View.GONE);
						layout_noinfo_youlike.setVisibility(View.VISIBLE);
			        }
			    });
			}
		}else if(flashtype_youlike==3||flashtype_youlike==4){
			// The mode and page of this request, as a refresh broadcast may come before its response.
			final int flashtype=flashtype_youlike,page=page_youlike;
			// page_youlike is the same value captured in page just above, so the request and the
			// check in the callbacks use one page number.
			ApiClient.getApiService()
		    .queryYouLikeUsers(token,page_youlike,per_page)
		    .enqueue(new BaseCallback<UserInfoList>() {
		        @Override
		        protected void onSuccess(Call<Result<UserInfoList>> call, UserInfoList data) {
		        	// Cleared first so the touch guard releases the list whether or not the body
		        	// is usable.
		        	mIsRefreshing_youlike = false;
			        mSwipeRefreshWidget_youlike.setRefreshing(false);
		        	if(data!=null){
		        		// The mode is the one this request was sent with. A load-more answered after
		        		// a refresh has started over at page 1 is dropped.
		        		if(flashtype==4){
			        		//4表示下拉刷新
		        			userInfoVec_youlike=data.users;
							total_youlike=data.total;
							if(userInfoVec_youlike!=null&&userInfoVec_youlike.size()>0){
								mSwipeRefreshWidget_youlike.setVisibility(View.VISIBLE);
								layout_noinfo_youlike.setVisibility(View.GONE);
								userInfoAdapter_youlike=new UserInfoYouLikeAdapter();
	                			listview_youlike.setAdapter(userInfoAdapter_youlike);
							}else{
								mSwipeRefreshWidget_youlike.setVisibility(View.GONE);
								layout_noinfo_youlike.setVisibility(View.VISIBLE);
							}
			        	}else if(page_youlike==page){
			        		//3表示上拉加载更多
			        		listview_youlike.completeLoad();
							if(data.users!=null){
		    					for(int i=0;i<data.users.size();i++){
		        					// Appends to the same list the adapter reads, so the single
		        					// notifyDataSetChanged below is enough to show the new rows.
		        					userInfoVec_youlike.add(data.users.get(i));
		        				}
								userInfoAdapter_youlike.notifyDataSetChanged();
		    				}
			        	}
		        	}
		        }
		        // A failed refresh or load-more clears the refreshing state and keeps the held rows.
		        // A failed load-more also ends its state and gives its page back, so that the next
		        // load-more asks for it again (unless a refresh has started over since).
		        @Override
		        protected void onFail(Call<Result<UserInfoList>> call,
		                @Nullable Throwable t, @Nullable Response<Result<UserInfoList>> response) {
		        	mIsRefreshing_youlike = false;
			        mSwipeRefreshWidget_youlike.setRefreshing(false);
			        if(flashtype==3){
			        	listview_youlike.completeLoad();
			        	// Example: a load-more for page 3 fails while page_youlike is still 3, so
			        	// it goes back to 2. The next onUpLoad then asks for page 3 again.
			        	if(page_youlike==page){
			        		page_youlike-=1;
			        	}
			        }
		        }
		    });
		}
	}
	
	//加载喜欢您的人的列表
	private void QueryLikeYouUsers(){
		if(flashtype_likeyou==1){
			// First load only when no like-you rows are held. Otherwise the held rows stay as they
			// are.
			if(userInfoVec_likeyou==null||userInfoVec_likeyou.size()<=0){
				//wudata 
				StartTurnRound();
				ApiClient.getApiService()
			    .queryLikeYouUsers(token,page_likeyou,per_page)
			    .enqueue(new BaseCallback<UserInfoList>() {
			        @Override
			        protected void onSuccess(Call<Result<UserInfoList>> call, UserInfoList data) {
			        	// Stops the shared spinner. A null body leaves the list and the empty view
			        	// unchanged.
			        	EndTurnRound();
			        	mIsRefreshing_likeyou = false;
				        mSwipeRefreshWidget_likeyou.setRefreshing(false);
			        	if(data!=null){
			        		userInfoVec_likeyou=data.users;
							total_likeyou=data.total;
							// A null or empty list shows the like-you empty-state layout instead
							// of the list.
							if(userInfoVec_likeyou!=null&&userInfoVec_likeyou.size()>0){
								mSwipeRefreshWidget_likeyou.setVisibility(View.VISIBLE);
								layout_noinfo_likeyou.setVisibility(View.GONE);
								userInfoAdapter_likeyou=new UserInfoLikeYouAdapter();
	                			listview_likeyou.setAdapter(userInfoAdapter_likeyou);
							}else{
								mSwipeRefreshWidget_likeyou.setVisibility(View.GONE);
								layout_noinfo_likeyou.setVisibility(View.VISIBLE);
							}
			        	}
			        }
			        @Override
			        protected void onFail(Call<Result<UserInfoList>> call,
			                @Nullable Throwable t, @Nullable Response<Result<UserInfoList>> response) {
			        	// Failure of the first load shows the empty-state layout, whose retry
			        	// image calls this method again in mode 1.
			        	EndTurnRound();
			        	mIsRefreshing_likeyou = false;
				        mSwipeRefreshWidget_likeyou.setRefreshing(false);
				        mSwipeRefreshWidget_likeyou.setVisibility(View.GONE);
						layout_noinfo_likeyou.setVisibility(View.VISIBLE);
			        }
			    });
			}
		}else if(flashtype_likeyou==3||flashtype_likeyou==4){
			// Mode and page are captured here so the callbacks judge the response by the request
			// that was sent, not by later state.
			final int flashtype=flashtype_likeyou,page=page_likeyou;
			ApiClient.getApiService()
		    .queryLikeYouUsers(token,page_likeyou,per_page)
		    .enqueue(new BaseCallback<UserInfoList>() {
		        @Override
		        protected void onSuccess(Call<Result<UserInfoList>> call, UserInfoList data) {
		        	mIsRefreshing_likeyou = false;
			        mSwipeRefreshWidget_likeyou.setRefreshing(false);
		        	if(data!=null){
		        		// A refresh answer replaces the rows and the adapter, whatever load-more
		        		// happened since.
		        		if(flashtype==4){
			        		userInfoVec_likeyou=data.users;
							total_likeyou=data.total;
							if(userInfoVec_likeyou!=null&&userInfoVec_likeyou.size()>0){
								mSwipeRefreshWidget_likeyou.setVisibility(View.VISIBLE);
								layout_noinfo_likeyou.setVisibility(View.GONE);
								userInfoAdapter_likeyou=new UserInfoLikeYouAdapter();
	                			listview_likeyou.setAdapter(userInfoAdapter_likeyou);
							}else{
								mSwipeRefreshWidget_likeyou.setVisibility(View.GONE);
								layout_noinfo_likeyou.setVisibility(View.VISIBLE);
							}
			        	}else if(page_likeyou==page){
			        		listview_likeyou.completeLoad();
							if(data.users!=null){
		    					for(int i=0;i<data.users.size();i++){
		        					userInfoVec_likeyou.add(data.users.get(i));
		        				}
								userInfoAdapter_likeyou.notifyDataSetChanged();
		    				}
			        	}
		        	}
		        }
		        @Override
		        protected void onFail(Call<Result<UserInfoList>> call,
		                @Nullable Throwable t, @Nullable Response<Result<UserInfoList>> response) {
		        	mIsRefreshing_likeyou = false;
			        mSwipeRefreshWidget_likeyou.setRefreshing(false);
			        // Only a failed load-more ends the footer state and gives its page back. A
			        // failed refresh keeps page 1 and the held rows.
			        if(flashtype==3){
			        	listview_likeyou.completeLoad();
			        	if(page_likeyou==page){
			        		page_likeyou-=1;
			        	}
			        }
		        }
		    });
		}
	}
	
	//加载被您收藏的人的列表
	private void QuerySavedUsers(){
		if(flashtype_saved==1){
			// First load only when no saved rows are held.
			if(userInfoVec_saved==null||userInfoVec_saved.size()<=0){
				//wudata 
				StartTurnRound();
				ApiClient.getApiService()
			    .queryBookMarkList(token,page_saved,per_page)
			    .enqueue(new BaseCallback<UserInfoList>() {
			        @Override
			        protected void onSuccess(Call<Result<UserInfoList>> call, UserInfoList data) {
			        	// Stops the shared spinner. A null body leaves the list and the empty view
			        	// unchanged.
			        	EndTurnRound();
			        	mIsRefreshing_saved = false;
				        mSwipeRefreshWidget_saved.setRefreshing(false);
			        	if(data!=null){
			        		userInfoVec_saved=data.users;
							total_saved=data.total;
							// A null or empty list shows the saved-list empty-state layout.
							if(userInfoVec_saved!=null&&userInfoVec_saved.size()>0){
								mSwipeRefreshWidget_saved.setVisibility(View.VISIBLE);
								layout_noinfo_saved.setVisibility(View.GONE);
								userInfoAdapter_saved=new UserInfoBookmarksAdapter();
	                			listview_saved.setAdapter(userInfoAdapter_saved);
							}else{
								mSwipeRefreshWidget_saved.setVisibility(View.GONE);
								layout_noinfo_saved.setVisibility(View.VISIBLE);
							}
			        	}
			        }
			        @Override
			        protected void onFail(Call<Result<UserInfoList>> call,
			                @Nullable Throwable t, @Nullable Response<Result<UserInfoList>> response) {
			        	// Failure of the first load shows the empty-state layout, which has its
			        	// own retry image.
			        	EndTurnRound();
			        	mIsRefreshing_saved = false;
				        mSwipeRefreshWidget_saved.setRefreshing(false);
				        mSwipeRefreshWidget_saved.setVisibility(View.GONE);
						layout_noinfo_saved.setVisibility(View.VISIBLE);
			        }
			    });
			}
		}else if(flashtype_saved==3||flashtype_saved==4){
			// Mode and page captured for the callbacks, as in the other two lists.
			final int flashtype=flashtype_saved,page=page_saved;
			ApiClient.getApiService()
		    .queryBookMarkList(token,page_saved,per_page)
		    .enqueue(new BaseCallback<UserInfoList>() {
		        @Override
		        protected void onSuccess(Call<Result<UserInfoList>> call, UserInfoList data) {
		        	mIsRefreshing_saved = false;
			        mSwipeRefreshWidget_saved.setRefreshing(false);
		        	if(data!=null){
		        		// A refresh answer replaces the saved rows and creates a new adapter.
		        		if(flashtype==4){
			        		userInfoVec_saved=data.users;
							total_saved=data.total;
							if(userInfoVec_saved!=null&&userInfoVec_saved.size()>0){
								mSwipeRefreshWidget_saved.setVisibility(View.VISIBLE);
								layout_noinfo_saved.setVisibility(View.GONE);
								userInfoAdapter_saved=new UserInfoBookmarksAdapter();
	                			listview_saved.setAdapter(userInfoAdapter_saved);
							}else{
								mSwipeRefreshWidget_saved.setVisibility(View.GONE);
								layout_noinfo_saved.setVisibility(View.VISIBLE);
							}
			        	}else if(page_saved==page){
			        		listview_saved.completeLoad();
							if(data.users!=null){
		    					for(int i=0;i<data.users.size();i++){
		        					userInfoVec_saved.add(data.users.get(i));
		        				}
								userInfoAdapter_saved.notifyDataSetChanged();
		    				}
			        	}
		        	}
		        }
		        @Override
		        protected void onFail(Call<Result<UserInfoList>> call,
		                @Nullable Throwable t, @Nullable Response<Result<UserInfoList>> response) {
		        	mIsRefreshing_saved = false;
			        mSwipeRefreshWidget_saved.setRefreshing(false);
			        // A failed load-more ends the footer state and steps page_saved back by one,
			        // unless a refresh has reset it since.
			        if(flashtype==3){
			        	listview_saved.completeLoad();
			        	if(page_saved==page){
			        		page_saved-=1;
			        	}
			        }
		        }
		    });
		}
	}
	
	//用户收藏
	private void BookMarkUser(int user_id){
		ApiClient.getApiService()
	    .bookmarkUser(token,user_id)
	    .enqueue(new BaseCallback<Void>() {
	        @Override
	        protected void onSuccess(Call<Result<Void>> call, Void data) {
	        	// Only the saved list is searched, and the first matching row ends the loop. A
	        	// user_id not present in it changes nothing.
	        	for (int i=0;i<userInfoVec_saved.size();i++){
	        		UserInfo model=userInfoVec_saved.get(i);
	        		if(model.user_id==user_id){
	        			model.is_bookmarked=1;
	        			break;
	        		} 
				}
				if(userInfoAdapter_saved!=null){
					userInfoAdapter_saved.notifyDataSetChanged();
				}
	        }
	        @Override
	        protected void onFail(Call<Result<Void>> call,
	                @Nullable Throwable t, @Nullable Response<Result<Void>> response) {
	        	// Failure goes to BaseCallback's own handling. Nothing here changes, so the icon
	        	// keeps its old state.
	        	super.onFail(call, t, response);
	        }
	    });
	}
	
	//取消用户收藏
	private void UnBookMarkUser(int user_id){
		ApiClient.getApiService()
	    .unbookmarkUser(token,user_id)
	    .enqueue(new BaseCallback<Void>() {
	        @Override
	        protected void onSuccess(Call<Result<Void>> call, Void data) {
	        	for (int i=0;i<userInfoVec_saved.size();i++){
	        		UserInfo model=userInfoVec_saved.get(i);
	        		if(model.user_id==user_id){
	        			model.is_bookmarked=0;
	        			break;
	        		} 
				}
				if(userInfoAdapter_saved!=null){
					userInfoAdapter_saved.notifyDataSetChanged();
				}
	        }
	        @Override
	        protected void onFail(Call<Result<Void>> call,
	                @Nullable Throwable t, @Nullable Response<Result<Void>> response) {
	        	// Failure is left to BaseCallback. The row keeps is_bookmarked 1.
	        	super.onFail(call, t, response);
	        }
	    });
	}
	
	//删除您喜欢的人列表
	private void DeleteYouLike(int to_id){
		if (dialog_loading != null) {
			dialog_loading.create().show();
		}
		ApiClient.getApiService()
	    .deleteYouLikeList(token,to_id)
	    .enqueue(new BaseCallback<Void>() {
	        @Override
	        protected void onSuccess(Call<Result<Void>> call, Void data) {
	        	// The dialog is stopped on both outcomes, so a failed call does not leave it on
	        	// screen.
	        	if (dialog_loading != null) {
					dialog_loading.DialogStop();
				}
	        	// Goes through onRefresh, so the list is reloaded from page 1 in mode 4 rather
	        	// than having the row removed locally.
	        	onRefresh();
	        }
	        @Override
	        protected void onFail(Call<Result<Void>> call,
	                @Nullable Throwable t, @Nullable Response<Result<Void>> response) {
	        	if (dialog_loading != null) {
					dialog_loading.DialogStop();
				}
	        	super.onFail(call, t, response);
	        }
	    });
	}
	
	//删除喜欢您的人列表
	private void DeleteLikeYou(int to_id){
		if (dialog_loading != null) {
			dialog_loading.create().show();
		}
		ApiClient.getApiService()
	    .deleteLikeYouList(token,to_id)
	    .enqueue(new BaseCallback<Void>() {
	        @Override
	        protected void onSuccess(Call<Result<Void>> call, Void data) {
	        	if (dialog_loading != null) {
					dialog_loading.DialogStop();
				}
	        	onRefresh();
	        }
	        @Override
	        protected void onFail(Call<Result<Void>> call,
	                @Nullable Throwable t, @Nullable Response<Result<Void>> response) {
	        	if (dialog_loading != null) {
					dialog_loading.DialogStop();
				}
	        	super.onFail(call, t, response);
	        }
	    });
	}

	/**
	 * Tab taps act only when they change index, so tapping the selected tab sends nothing. Retry
	 * images set mode 1, which sends a request only when their list holds no rows.
	 */
	@Override
	public void onClick(View v) {
		if(v==layout_youlike){
			if(index!=0){
				index=0;
				setView_top();
			}
		}else if(v==layout_likeyou){
			if(index!=1){
				index=1;
				setView_top();
			}
		}else if(v==layout_saved){
			if(index!=2){
				index=2;
				setView_top();
			}
		}else if(v==img_refresh_youlike){
			// Mode 1 sends a request only when the you-like list holds no rows, which is the case
			// when its empty view and this retry image are showing.
			flashtype_youlike=1;
			QueryYouLikeUsers();
		}else if(v==img_refresh_likeyou){
			flashtype_likeyou=1;
			QueryLikeYouUsers();
		}else if(v==img_refresh_saved){
			flashtype_saved=1;
			QuerySavedUsers();
		}
	}
	
	/**
	 * Called by the visible list when it is scrolled to its end. Example: after the first load
	 * page_youlike is 1; this sets it to 2 and asks for page 2 with 20 per page, in mode 3 so the
	 * rows are appended.
	 */
	@Override
	public void onUpLoad() {
		if(index==0){
			// The flag is set before the request, so the touch guard blocks scrolling until the
			// response or failure clears it.
			mIsRefreshing_youlike = true;
			flashtype_youlike=3;
			page_youlike+=1;
			QueryYouLikeUsers();
		}else if(index==1){
			mIsRefreshing_likeyou = true;
			flashtype_likeyou=3;
			page_likeyou+=1;
			QueryLikeYouUsers();
		}else if(index==2){
			mIsRefreshing_saved = true;
			flashtype_saved=3;
			page_saved+=1;
			QuerySavedUsers();
		}
	}

	/**
	 * Called by a pull-down on the visible list, and also by both delete methods after a
	 * successful delete. Resets the current tab to page 1 in mode 4, so the answer replaces its
	 * rows.
	 */
	@Override
	public void onRefresh() {
		if(index==0){
			mIsRefreshing_youlike = true;
			flashtype_youlike=4;
			page_youlike=1;
			QueryYouLikeUsers();
		}else if(index==1){
			mIsRefreshing_likeyou = true;
			flashtype_likeyou=4;
			page_likeyou=1;
			QueryLikeYouUsers();
		}else if(index==2){
			mIsRefreshing_saved=true;
			flashtype_saved=4;
			page_saved=1;
			QuerySavedUsers();
		}
	}
	
	/**
	 * Adapter for the you-like rows, reading the fragment's userInfoVec_youlike and total_youlike
	 * directly. The last position is a loading footer when the base class reports isFullScreen,
	 * otherwise a blank TextView row. The bookmark icon is hidden, and a long press offers
	 * deletion through DeleteYouLike.
	 */
	public class UserInfoYouLikeAdapter extends SwipeRecyclerViewAdapter{
		private static final int TYPE_FOOTER = 1;
		protected static final int TYPE_ITEM=10;
		private static final int TYPE_NULL = -1;
		@Override
		public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder=null;
			if(viewType ==TYPE_FOOTER){
				// Inflated with a null parent, so the layout params are set by hand to fill the
				// width and wrap the height. The holder is kept in footerHolder for the base
				// adapter.
				View view=  LayoutInflater.from(parent.getContext()).inflate(R.layout.refresh_footer, null);
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				footerHolder = new FooterViewHolder(view);
				holder= footerHolder;
			}else if (viewType==TYPE_NULL){
				// A bare TextView with no text fills the last slot when the list does not fill the
				// screen, so no footer spinner shows.
				holder=new NullViewHolder(new TextView(parent.getContext()));
			}else if(viewType==TYPE_ITEM){
				View itemView=  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_youlike, null);
				itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				holder=new ItemViewHolder(itemView);
			}
			return holder;
		}

		@Override
		public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof FooterViewHolder) {
				FooterViewHolder h = (FooterViewHolder) holder;
				// Example: total_youlike 45 with 40 rows held keeps the spinner turning while
				// loading is pending; once 45 rows are held the spinner is hidden.
				if (userInfoVec_youlike.size() >= total_youlike) {
					h.footerRiv.setVisibility(View.GONE);
				} else {
					if (h.footerRiv.getVisibility() == View.VISIBLE && !isComplete) {
						h.footerRiv.startRotate();
					}
				}
			}else if(holder instanceof ItemViewHolder){
				// position indexes the rows directly, because only the last position is given to
				// the footer or blank holder.
				final UserInfo model=userInfoVec_youlike.get(position);
				((ItemViewHolder)holder).img_bookmark.setVisibility(View.GONE);
				((ItemViewHolder)holder).img_bookmark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// A status of 1 shows a toast and blocks the action. The same check guards
                    	// the photo and message taps below.
                    	if(model.status==1){
    	                	//账号被禁用
    	            		Toast.makeText(mContext, getResources().getString(R.string.disable_account_tip_1), Toast.LENGTH_SHORT).show();
    			        }else{
    			        	if(model.is_bookmarked==0){
    	        				BookMarkUser(model.user_id);
    	        			}else if(model.is_bookmarked==1){
    	        				UnBookMarkUser(model.user_id);
    	        			}
    			        }
                    }
                });
				if(!TextUtils.isEmpty(model.photo_url)){
					// Picasso shows the default head while the photo loads and binds the request
					// to this ImageView.
					Picasso.with(mContext).load(model.photo_url).placeholder(R.mipmap.head_default).into(((ItemViewHolder)holder).img_head);  
				}else{
					// A recycled row may still show, or still be loading, an earlier user's photo.
					Picasso.with(mContext).cancelRequest(((ItemViewHolder)holder).img_head);
					((ItemViewHolder)holder).img_head.setImageResource(R.mipmap.head_default);
				}
                ((ItemViewHolder)holder).img_head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if(model.status==1){
    	                	//账号被禁用
    	            		Toast.makeText(mContext, getResources().getString(R.string.disable_account_tip_1), Toast.LENGTH_SHORT).show();
    			        }else{
    			        	Intent intent=new Intent();
							intent.setClass(mContext, ActivityUserHomePage.class);
							intent.putExtra("user_id", model.user_id);
							intent.putExtra("nickname", model.nickname);
							startActivity(intent);
    			        }
                    }
                });
                
                ((ItemViewHolder)holder).tv_name.setText(model.nickname);
                // A result of 1 selects the male icon and background and 2 the female ones. Any
                // other result sets neither.
                if(MarketUtils.GetSexImageByCondition(model.gender)==1){
					((ItemViewHolder)holder).img_sex.setImageResource(R.mipmap.male);
					((ItemViewHolder)holder).layout_info.setBackgroundResource(R.drawable.bg_banyuan_male);
				}else if (MarketUtils.GetSexImageByCondition(model.gender)==2){
					((ItemViewHolder)holder).img_sex.setImageResource(R.mipmap.female);
					((ItemViewHolder)holder).layout_info.setBackgroundResource(R.drawable.bg_banyuan_female);
				}
                ((ItemViewHolder)holder).tv_age.setText(MarketUtils.GetUserAgeByBirthday(model.birth));
                // Empty strings stand in when the country or state object is absent, so the info
                // text can still be built from the birth date.
                String country_iso="";
                String state_name="";
                if(model.country!=null){
                	country_iso=model.country.iso;
                }
                if(model.state!=null){
                	state_name=model.state.name;
                }
                ((ItemViewHolder)holder).tv_info.setText(MarketUtils.GetUserInfoByCondition_2(mContext,model.birth,country_iso,state_name));
                ((ItemViewHolder)holder).img_message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if(model.status==1){
    	                	//账号被禁用
    	            		Toast.makeText(mContext, getResources().getString(R.string.disable_account_tip_1), Toast.LENGTH_SHORT).show();
    			        }else{
    			        	// Opens the message screen with the user's id, nickname and photo URL
    			        	// as extras.
    			        	Intent intent=new Intent();
							intent.setClass(mContext, ActivityMessage.class);
							intent.putExtra("user_id", model.user_id);
							intent.putExtra("nickname", model.nickname);
							intent.putExtra("photo_url", model.photo_url);
							startActivity(intent);
    			        }
                    }
                });
                ((ItemViewHolder)holder).layout_item.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						// Long-pressing a row asks for confirmation. Only the positive button
						// calls DeleteYouLike, which later reloads the list from page 1.
						Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
						builder.setCannel(true);
						builder.setTitle(getResources().getString(R.string.message_delete_tip));
						builder.setNegativeButton(getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.setPositiveButton(getResources().getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										DeleteYouLike(model.user_id);
										dialog.dismiss();
									}
								});
						builder.create().show();
						// Returning false reports the long click as not consumed.
						return false;
					}
				});
			}
		}

		@Override
		public int getItemViewType(int position) {
			// Example: with isFullScreen true and getItemCount() at 21, position 20 is the footer
			// and 0 to 19 are rows. With isFullScreen false, position 20 is the blank holder
			// instead.
			return isFullScreen ? (position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM) : (position + 1 == getItemCount() ? TYPE_NULL : TYPE_ITEM);
		}

		@Override
		public int GetItemCount() {
			// Count of real rows handed to the base adapter. It reads the list directly, so the
			// list must be non-null whenever this adapter is attached.
			return userInfoVec_youlike.size();
		}
        
        /**
         * Holds the views of one item_youlike row. All three adapters inflate that same layout.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder{
            public ImageView img_head;
            public ImageView img_bookmark;
            public ImageView img_message;
        	public TextView tv_name;
        	public ImageView img_sex;
        	public TextView tv_info;
        	public LinearLayout layout_item;
        	public TextView tv_age;
        	public LinearLayout layout_info;
			public ItemViewHolder(View itemView) {
				super(itemView);
				img_head = (ImageView) itemView.findViewById(R.id.img_head);
				img_bookmark = (ImageView) itemView.findViewById(R.id.img_bookmark);
				img_message = (ImageView) itemView.findViewById(R.id.img_message);
				tv_name=(TextView)itemView.findViewById(R.id.tv_name);
				img_sex=(ImageView)itemView.findViewById(R.id.img_sex);
				tv_info=(TextView)itemView.findViewById(R.id.tv_info);
				layout_item=(LinearLayout)itemView.findViewById(R.id.layout_item);
				tv_age=(TextView)itemView.findViewById(R.id.tv_age);
				layout_info=(LinearLayout)itemView.findViewById(R.id.layout_info);
			}
  
        }
	}
	
	/**
	 * Adapter for the like-you rows, built like UserInfoYouLikeAdapter but reading
	 * userInfoVec_likeyou and total_likeyou. A long press offers deletion through DeleteLikeYou.
	 */
	public class UserInfoLikeYouAdapter extends SwipeRecyclerViewAdapter{
		private static final int TYPE_FOOTER = 1;
		protected static final int TYPE_ITEM=10;
		private static final int TYPE_NULL = -1;
		@Override
		public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder=null;
			if(viewType ==TYPE_FOOTER){
				View view=  LayoutInflater.from(parent.getContext()).inflate(R.layout.refresh_footer, null);
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				footerHolder = new FooterViewHolder(view);
				holder= footerHolder;
			}else if (viewType==TYPE_NULL){
				holder=new NullViewHolder(new TextView(parent.getContext()));
			}else if(viewType==TYPE_ITEM){
				View itemView=  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_youlike, null);
				itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				holder=new ItemViewHolder(itemView);
			}
			return holder;
		}

		@Override
		public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof FooterViewHolder) {
				FooterViewHolder h = (FooterViewHolder) holder;
				// The footer spinner hides once the held like-you rows reach the server total.
				if (userInfoVec_likeyou.size() >= total_likeyou) {
					h.footerRiv.setVisibility(View.GONE);
				} else {
					if (h.footerRiv.getVisibility() == View.VISIBLE && !isComplete) {
						h.footerRiv.startRotate();
					}
				}
			}else if(holder instanceof ItemViewHolder){
				// Rows are read by position from the like-you list.
				final UserInfo model=userInfoVec_likeyou.get(position);
				((ItemViewHolder)holder).img_bookmark.setVisibility(View.GONE);
				((ItemViewHolder)holder).img_bookmark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if(model.status==1){
    	                	//账号被禁用
    	            		Toast.makeText(mContext, getResources().getString(R.string.disable_account_tip_1), Toast.LENGTH_SHORT).show();
    			        }else{
    			        	if(model.is_bookmarked==0){
    	        				BookMarkUser(model.user_id);
    	        			}else if(model.is_bookmarked==1){
    	        				UnBookMarkUser(model.user_id);
    	        			}
    			        }
                    }
                });
				// An empty photo URL cancels any pending Picasso load for this view before setting
				// the default head, so a recycled row does not later show another user's photo.
				if(!TextUtils.isEmpty(model.photo_url)){
					Picasso.with(mContext).load(model.photo_url).placeholder(R.mipmap.head_default).into(((ItemViewHolder)holder).img_head);  
				}else{
					Picasso.with(mContext).cancelRequest(((ItemViewHolder)holder).img_head);
					((ItemViewHolder)holder).img_head.setImageResource(R.mipmap.head_default);
				}
                ((ItemViewHolder)holder).img_head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if(model.status==1){
    	                	//账号被禁用
    	            		Toast.makeText(mContext, getResources().getString(R.string.disable_account_tip_1), Toast.LENGTH_SHORT).show();
    			        }else{
    			        	Intent intent=new Intent();
							intent.setClass(mContext, ActivityUserHomePage.class);
							intent.putExtra("user_id", model.user_id);
							intent.putExtra("nickname", model.nickname);
							startActivity(intent);
    			        }
                    }
                });
                
                ((ItemViewHolder)holder).tv_name.setText(model.nickname);
                // 1 selects the male icon and background, 2 the female ones; other results set
                // neither.
                if(MarketUtils.GetSexImageByCondition(model.gender)==1){
					((ItemViewHolder)holder).img_sex.setImageResource(R.mipmap.male);
					((ItemViewHolder)holder).layout_info.setBackgroundResource(R.drawable.bg_banyuan_male);
				}else if (MarketUtils.GetSexImageByCondition(model.gender)==2){
					((ItemViewHolder)holder).img_sex.setImageResource(R.mipmap.female);
					((ItemViewHolder)holder).layout_info.setBackgroundResource(R.drawable.bg_banyuan_female);
				}
                ((ItemViewHolder)holder).tv_age.setText(MarketUtils.GetUserAgeByBirthday(model.birth));
                // Empty strings replace a missing country or state before the info text is built.
                String country_iso="";
                String state_name="";
                if(model.country!=null){
                	country_iso=model.country.iso;
                }
                if(model.state!=null){
                	state_name=model.state.name;
                }
                ((ItemViewHolder)holder).tv_info.setText(MarketUtils.GetUserInfoByCondition_2(mContext,model.birth,country_iso,state_name));
                ((ItemViewHolder)holder).img_message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if(model.status==1){
    	                	//账号被禁用
    	            		Toast.makeText(mContext, getResources().getString(R.string.disable_account_tip_1), Toast.LENGTH_SHORT).show();
    			        }else{
    			        	Intent intent=new Intent();
							intent.setClass(mContext, ActivityMessage.class);
							intent.putExtra("user_id", model.user_id);
							intent.putExtra("nickname", model.nickname);
							intent.putExtra("photo_url", model.photo_url);
							startActivity(intent);
    			        }
                    }
                });
                ((ItemViewHolder)holder).layout_item.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						// Confirmation dialog before a delete. Only the positive button calls
						// DeleteLikeYou.
						Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
						builder.setCannel(true);
						builder.setTitle(getResources().getString(R.string.message_delete_tip));
						builder.setNegativeButton(getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.setPositiveButton(getResources().getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										DeleteLikeYou(model.user_id);
										dialog.dismiss();
									}
								});
						builder.create().show();
						return false;
					}
				});
			}
		}

		@Override
		public int getItemViewType(int position) {
			// The last position the adapter reports becomes the footer or the blank holder,
			// depending on isFullScreen.
			return isFullScreen ? (position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM) : (position + 1 == getItemCount() ? TYPE_NULL : TYPE_ITEM);
		}

		@Override
		public int GetItemCount() {
			// Number of like-you rows; reads the list directly, so it must be non-null while this
			// adapter is attached.
			return userInfoVec_likeyou.size();
		}
        
        /**
         * Same row views as the you-like holder, bound from the shared item_youlike layout.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder{
            public ImageView img_head;
            public ImageView img_bookmark;
            public ImageView img_message;
        	public TextView tv_name;
        	public ImageView img_sex;
        	public TextView tv_info;
        	public TextView tv_age;
        	public LinearLayout layout_item;
        	public LinearLayout layout_info;
			public ItemViewHolder(View itemView) {
				super(itemView);
				layout_item=(LinearLayout)itemView.findViewById(R.id.layout_item);
				img_head = (ImageView) itemView.findViewById(R.id.img_head);
				img_bookmark = (ImageView) itemView.findViewById(R.id.img_bookmark);
				img_message = (ImageView) itemView.findViewById(R.id.img_message);
				tv_name=(TextView)itemView.findViewById(R.id.tv_name);
				img_sex=(ImageView)itemView.findViewById(R.id.img_sex);
				tv_info=(TextView)itemView.findViewById(R.id.tv_info);
				tv_age=(TextView)itemView.findViewById(R.id.tv_age);
				layout_info=(LinearLayout)itemView.findViewById(R.id.layout_info);
			}
  
        }
	}
	
	/**
	 * Adapter for the saved rows. It is the only one that shows the bookmark icon and reflects
	 * each row's is_bookmarked value, and it has no long-press delete.
	 */
	public class UserInfoBookmarksAdapter extends SwipeRecyclerViewAdapter{
		private static final int TYPE_FOOTER = 1;
		protected static final int TYPE_ITEM=10;
		private static final int TYPE_NULL = -1;
		@Override
		public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder=null;
			if(viewType ==TYPE_FOOTER){
				View view=  LayoutInflater.from(parent.getContext()).inflate(R.layout.refresh_footer, null);
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				footerHolder = new FooterViewHolder(view);
				holder= footerHolder;
			}else if (viewType==TYPE_NULL){
				holder=new NullViewHolder(new TextView(parent.getContext()));
			}else if(viewType==TYPE_ITEM){
				View itemView=  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_youlike, null);
				itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				holder=new ItemViewHolder(itemView);
			}
			return holder;
		}

		@Override
		public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof FooterViewHolder) {
				FooterViewHolder h = (FooterViewHolder) holder;
				// The footer spinner hides once the held saved rows reach total_saved.
				if (userInfoVec_saved.size() >= total_saved) {
					h.footerRiv.setVisibility(View.GONE);
				} else {
					if (h.footerRiv.getVisibility() == View.VISIBLE && !isComplete) {
						h.footerRiv.startRotate();
					}
				}
			}else if(holder instanceof ItemViewHolder){
				final UserInfo model=userInfoVec_saved.get(position);
				((ItemViewHolder)holder).img_bookmark.setVisibility(View.VISIBLE);
				// 0 shows bookmark_off and 1 shows bookmark_on. Any other value leaves whatever
				// image the view already has.
				if (model.is_bookmarked == 0) {
        			((ItemViewHolder)holder).img_bookmark.setImageResource(R.mipmap.bookmark_off);
        		} else if (model.is_bookmarked == 1) {
        			((ItemViewHolder)holder).img_bookmark.setImageResource(R.mipmap.bookmark_on);
        		}
				((ItemViewHolder)holder).img_bookmark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if(model.status==1){
    	                	//账号被禁用
    	            		Toast.makeText(mContext, getResources().getString(R.string.disable_account_tip_1), Toast.LENGTH_SHORT).show();
    			        }else{
    			        	// Toggles by the row's current flag. The flag changes only after the
    			        	// server succeeds, through BookMarkUser or UnBookMarkUser.
    			        	if(model.is_bookmarked==0){
    	        				BookMarkUser(model.user_id);
    	        			}else if(model.is_bookmarked==1){
    	        				UnBookMarkUser(model.user_id);
    	        			}
    			        }
                    }
                });
				if(!TextUtils.isEmpty(model.photo_url)){
					Picasso.with(mContext).load(model.photo_url).placeholder(R.mipmap.head_default).into(((ItemViewHolder)holder).img_head);  
				}else{
					Picasso.with(mContext).cancelRequest(((ItemViewHolder)holder).img_head);
					((ItemViewHolder)holder).img_head.setImageResource(R.mipmap.head_default);
				}
                ((ItemViewHolder)holder).img_head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if(model.status==1){
    	                	//账号被禁用
    	            		Toast.makeText(mContext, getResources().getString(R.string.disable_account_tip_1), Toast.LENGTH_SHORT).show();
    			        }else{
    			        	Intent intent=new Intent();
							intent.setClass(mContext, ActivityUserHomePage.class);
							intent.putExtra("user_id", model.user_id);
							intent.putExtra("nickname", model.nickname);
							startActivity(intent);
    			        }
                    }
                });
                
                ((ItemViewHolder)holder).tv_name.setText(model.nickname);
                // 1 selects the male icon and background, 2 the female ones; other results set
                // neither.
                if(MarketUtils.GetSexImageByCondition(model.gender)==1){
					((ItemViewHolder)holder).img_sex.setImageResource(R.mipmap.male);
					((ItemViewHolder)holder).layout_info.setBackgroundResource(R.drawable.bg_banyuan_male);
				}else if (MarketUtils.GetSexImageByCondition(model.gender)==2){
					((ItemViewHolder)holder).img_sex.setImageResource(R.mipmap.female);
					((ItemViewHolder)holder).layout_info.setBackgroundResource(R.drawable.bg_banyuan_female);
				}
                ((ItemViewHolder)holder).tv_age.setText(MarketUtils.GetUserAgeByBirthday(model.birth));
                // Empty strings replace a missing country or state.
                String country_iso="";
                String state_name="";
                if(model.country!=null){
                	country_iso=model.country.iso;
                }
                if(model.state!=null){
                	state_name=model.state.name;
                }
                ((ItemViewHolder)holder).tv_info.setText(MarketUtils.GetUserInfoByCondition_2(mContext,model.birth,country_iso,state_name));
                ((ItemViewHolder)holder).img_message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if(model.status==1){
    	                	//账号被禁用
    	            		Toast.makeText(mContext, getResources().getString(R.string.disable_account_tip_1), Toast.LENGTH_SHORT).show();
    			        }else{
    			        	Intent intent=new Intent();
							intent.setClass(mContext, ActivityMessage.class);
							intent.putExtra("user_id", model.user_id);
							intent.putExtra("nickname", model.nickname);
							intent.putExtra("photo_url", model.photo_url);
							startActivity(intent);
    			        }
                    }
                });
			}
		}

		@Override
		public int getItemViewType(int position) {
			// The last reported position is the footer when isFullScreen, otherwise the blank
			// holder.
			return isFullScreen ? (position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM) : (position + 1 == getItemCount() ? TYPE_NULL : TYPE_ITEM);
		}

		@Override
		public int GetItemCount() {
			// Number of saved rows, read directly from the fragment's list.
			return userInfoVec_saved.size();
		}
        
        /**
         * Same row views as the other holders, without layout_item, since this adapter sets no
         * long-press action.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder{
            public ImageView img_head;
            public ImageView img_bookmark;
            public ImageView img_message;
        	public TextView tv_name;
        	public ImageView img_sex;
        	public TextView tv_info;
        	public TextView tv_age;
        	public LinearLayout layout_info;
			public ItemViewHolder(View itemView) {
				super(itemView);
				img_head = (ImageView) itemView.findViewById(R.id.img_head);
				img_bookmark = (ImageView) itemView.findViewById(R.id.img_bookmark);
				img_message = (ImageView) itemView.findViewById(R.id.img_message);
				tv_name=(TextView)itemView.findViewById(R.id.tv_name);
				img_sex=(ImageView)itemView.findViewById(R.id.img_sex);
				tv_info=(TextView)itemView.findViewById(R.id.tv_info);
				tv_age=(TextView)itemView.findViewById(R.id.tv_age);
				layout_info=(LinearLayout)itemView.findViewById(R.id.layout_info);
			}
  
        }
	}
	
	//接收广播
	public class MyBroadcastReciver extends BroadcastReceiver{
	    /**
	     * refreshlikelist reloads the you-like list and refreshbookmarklist reloads the saved
	     * list, each from page 1 in mode 4 whichever tab is visible. turnpage2 switches to the
	     * like-you tab.
	     */
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	String action = intent.getAction();
	    	if (action.equals("com.syvetor.lgbtwho.refreshlikelist")) {
				// Because mode 4 replaces the rows, a hidden you-like list is refreshed too, and
				// the answer also clears the refreshing flag and the swipe indicator.
				mIsRefreshing_youlike = true;
				flashtype_youlike=4;
				page_youlike=1;
				QueryYouLikeUsers();
	        } else if (action.equals("com.syvetor.lgbtwho.refreshbookmarklist")) {
	        	mIsRefreshing_saved = true;
				flashtype_saved=4;
				page_saved=1;
				QuerySavedUsers();
	        } else if(action.equals("com.syvetor.lgbtwho.turnpage2")){
	        	// index is set without checking the current tab. setView_top then runs in mode 1,
	        	// so a like-you list that already holds rows is only shown, not reloaded.
	        	index=1;
	        	setView_top();
	        }
	    }
	    
	}
}
