/*
 * Shows search results for other users in one of two modes that the top-left button toggles and
 * saves as "main_index": a deck of cards swiped to like or skip (index 1), and a two-column list
 * with pull-to-refresh and load-more (index 2). Every search request sends the saved token plus
 * the fields of a SearchFilterInfo that initFilterData reads from DbSearchFilter, inserting a
 * default row when none exists. Replies land in fields shared with the adapters: userInfos_card
 * for the deck, userInfoVec for the list and userInfos_list for its paired rows. The
 * flashtype_card and flashtype_list fields pick which branch a search takes (first load with a
 * loading dialog, refresh, or appending a page), so they are set before SearchUserMain or
 * SearchUserList is called. onCreateView has to run first: it reads preferences, registers the
 * search broadcast receiver that reloads the filter and refreshes, builds the views and issues the
 * first request through setView.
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
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetor.biwho.R;
import com.syvetor.biwho.activity.ActivitySearchFilter;
import com.syvetor.biwho.activity.ActivityUserHomePage;
import com.syvetor.biwho.dbutils.DbSearchFilter;
import com.syvetor.biwho.model.SearchFilterInfo;
import com.syvetor.biwho.model.UserInfo;
import com.syvetor.biwho.model.UserInfoList;
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.net.BaseCallback;
import com.syvetor.biwho.net.Result;
import com.syvetor.biwho.recyclerview.SwipeRecyclerView;
import com.syvetor.biwho.recyclerview.SwipeRecyclerViewAdapter;
import com.syvetor.biwho.utils.DoubleUtils;
import com.syvetor.biwho.utils.MarketUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Receives clicks from the top bar, the two card buttons and both refresh icons in onClick, and
 * receives pull-to-refresh and load-more events from the SwipeRecyclerView through onRefresh and
 * onUpLoad.
 */
public class Fragment_Main_1 extends Fragment implements
		View.OnClickListener , SwipeRecyclerView.OnRefreshAndLoadListener {

	/**
	 * Set once in onCreateView from getContext() and used for every later call, including
	 * unregistering the receiver, so it must be the same context the receiver was registered on.
	 */
	private Context mContext;
	
	/**
	 * The "setting" preferences, which supply token, user_id, lookfor_gender, gender and the saved
	 * display mode under "main_index".
	 */
	private SharedPreferences sp;
	/**
	 * Only created in onClick, when the display mode is toggled and written back.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * Read once in onCreateView, with "" when absent, and passed unchanged to each search and like
	 * request.
	 */
	private String token;
	
	private ImageView img_top_left , img_top_right ;
	private LinearLayout layout_card, layout_list;
	/**
	 * Current search filter; its fields become the parameters of every search request, so it must
	 * be non-null before setView runs and is replaced whenever the search broadcast arrives.
	 */
	private SearchFilterInfo searchFilterInfo;
	
	/**
	 * index is the display mode, 1 for the card deck and 2 for the list; setView, StartTurnRound,
	 * EndTurnRound, onRefresh and onUpLoad all do nothing for any other value. per_page is the
	 * page size sent by both modes.
	 */
	private int index=1,per_page=20;
	
	//卡片模式
	private LinearLayout layout_card_noinfo;
	private RelativeLayout layout_card_info;
	/**
	 * The two buttons swipe the top card without a finger; img_refresh_card re-requests the deck
	 * and carries the spin animation while it loads.
	 */
	private ImageView img_like_no,img_like,img_refresh_card;
	private RecyclerView recyclerView;
	private SwipeCardCallback swipeCardCallback;
	private ItemTouchHelper itemTouchHelper;
	/**
	 * The deck: replaced by each deck response and shrunk by one on every swipe, read directly by
	 * MyAdapter.
	 */
	private List<UserInfo> userInfos_card;
	/**
	 * ScreenWidth sizes the images in both adapters; page_card is sent as the page of each deck
	 * request; flashtype_card is 1 for the first load (loading dialog) and 2 for every later load
	 * (spinning refresh icon).
	 */
	private int ScreenWidth,page_card=1,flashtype_card=1,total_card;
	
	//列表模式
	private List<UserInfo> userInfoVec;
	private LinearLayout layout_list_info,layout_list_noinfo;
    private SwipeRefreshLayout mSwipeRefreshWidget;
	private SwipeRecyclerView listview;
    /**
     * Server-side total of matching users; the footer compares it with userInfoVec.size() to
     * decide whether more pages remain.
     */
    private int total_list;
    private UserInfoAdapter userInfoAdapter;
    private WrapContentLinearLayoutManager mLayoutManager;
    private ImageView img_refresh_list;
    /**
     * While true, the touch listener on the list consumes every touch; it is set before a refresh
     * or load-more and cleared in both callbacks of that request.
     */
    private boolean mIsRefreshing = false;
    /**
     * flashtype_list is 1 for a first load that only runs when nothing is cached, 3 for load-more
     * (append) and 4 for refresh (replace); page_list is the page sent by the next list request.
     */
    private int page_list=1,flashtype_list=1;
	/**
	 * Rows of the list, each pairing two consecutive entries of userInfoVec (the flat result
	 * list); rebuilt by initData after every change to userInfoVec.
	 */
	private List<Pair<UserInfo, UserInfo>> userInfos_list;
    
    private DbSearchFilter dbSearchFilter;
    
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so one receiver lives per
     * created view.
     */
    private MyBroadcastReciver myReceiver;
    
    /**
     * Shared by both first-load branches: create().show() before the request and DialogStop() in
     * whichever callback runs.
     */
    private Dialog_Loading_1.Builder dialog_loading_1;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		
		mContext = getContext();
		sp = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// An empty token is still sent as-is when no login value is stored.
		token = sp.getString("token", "");
		
		//获取屏幕宽度
				WindowManager wm = (WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE);

			    // Width in pixels, captured before the adapters are built because their image-size
			    // fields are computed from it when each adapter is constructed.
			    ScreenWidth = wm.getDefaultDisplay().getWidth();
			    
			    //动画框
			    dialog_loading_1 = new Dialog_Loading_1.Builder(mContext);
			    dialog_loading_1.setCannel(false);
		
		// Only the search action is listened for; the like-list broadcast this fragment sends is
		// not received here.
		myReceiver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.syvetor.lgbtwho.search");
		mContext.registerReceiver(myReceiver, intentFilter);
		
		
		View view = inflater.inflate(R.layout.fragment_main_1, container, false);
		
		// Must run before setView and before any callback, since those touch the view fields it
		// assigns.
		initView(view);

		
		// Created before initFilterData, which queries it immediately.
		dbSearchFilter = new DbSearchFilter(mContext);

		initFilterData();
		
		// Restores the last chosen mode, defaulting to the card deck when nothing was saved.
		index = sp.getInt("main_index", 1);
		
		// Issues the first request for the restored mode, so the filter and views must already be
		// in place.
		setView();
		
		return view;
	}

	@Override
	public void onDestroyView() {
		// Paired with the registration in onCreateView; without it the receiver would keep calling
		// into a fragment whose views are gone.
		mContext.unregisterReceiver(myReceiver);
		super.onDestroyView();
	}

	/**
	 * Looks up all views, routes their clicks to onClick, gives the card recycler its stacking
	 * layout manager and wires the list to its swipe-refresh widget; setView and every callback
	 * depend on these fields.
	 */
	private void initView(View view) {
		img_top_left = (ImageView) view.findViewById(R.id.img_top_left);
		img_top_right = (ImageView) view.findViewById(R.id.img_top_right);
		layout_card = (LinearLayout) view.findViewById(R.id.layout_card);
		layout_list = (LinearLayout) view.findViewById(R.id.layout_list);
		
		
		layout_card_info = (RelativeLayout) view.findViewById(R.id.layout_card_info);
		layout_card_noinfo = (LinearLayout) view.findViewById(R.id.layout_card_noinfo);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		img_like_no = (ImageView) view.findViewById(R.id.img_like_no);
		img_like = (ImageView) view.findViewById(R.id.img_like);
		img_refresh_card = (ImageView) view.findViewById(R.id.img_refresh_card);
		
		
		img_top_left.setOnClickListener(this);
		img_top_right.setOnClickListener(this);
		img_like_no.setOnClickListener(this);
		img_like.setOnClickListener(this);
		img_refresh_card.setOnClickListener(this);
		
		//卡片样式
	    OverLayCardLayoutManager layoutManager = new OverLayCardLayoutManager(mContext);
	    // The offset passed is the value MarketUtils.dip2px returns for 30 on this device's
	    // context.
	    layoutManager.setTopOffset(MarketUtils.dip2px(mContext, 30));
	    recyclerView.setLayoutManager(layoutManager);
	    
	    
	    //列表样式
	    layout_list_info = (LinearLayout) view.findViewById(R.id.layout_list_info);
	    layout_list_noinfo = (LinearLayout) view.findViewById(R.id.layout_list_noinfo);
	    img_refresh_list = (ImageView) view.findViewById(R.id.img_refresh_list);
	    img_refresh_list.setOnClickListener(this);
	    
        mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        listview = (SwipeRecyclerView) view.findViewById(R.id.listview);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.color1, R.color.color2,
                R.color.color3, R.color.color4);
        // The spinner starts 50 pixels above the top and settles 50 dp below it, converted to
        // pixels with the display metrics.
        mSwipeRefreshWidget.setProgressViewOffset(true,
                -50,     (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
        mSwipeRefreshWidget.setSize(SwipeRefreshLayout.DEFAULT);
		
		// Registers this fragment as the listener, so pull-to-refresh ends in onRefresh and
		// load-more in onUpLoad.
		listview.setOnRefreshAndLoadListener(mSwipeRefreshWidget, this);
        listview.setHasFixedSize(true);
        mLayoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        listview.setLayoutManager(mLayoutManager);
        listview.setItemAnimator(new DefaultItemAnimator());
        
        // Returning true consumes the event, so while a list request is running the list cannot be
        // scrolled or tapped; returning false lets touches through.
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mIsRefreshing;
            }
        });
		
	}
	
	/**
	 * Looks up the filter row for the saved user_id (0 when absent); when none exists a default
	 * filter is built and inserted, so the later lookup in the broadcast receiver finds a row. The
	 * defaults are ages 18 to 99, activity 0, country id "0" named "Anywhere" and empty state and
	 * city ids.
	 */
	private void initFilterData() 
	{
		//数据库
				searchFilterInfo = dbSearchFilter.selectInfoByUserId(sp.getInt("user_id", 0));
				if(searchFilterInfo==null)
				{
					searchFilterInfo = new SearchFilterInfo();
					searchFilterInfo.user_id = sp.getInt("user_id", 0);
					searchFilterInfo.filter_showme = sp.getString("lookfor_gender", "00000000");
					searchFilterInfo.filter_lookfor = sp.getInt("gender", 1);
					searchFilterInfo.filter_min_age = 18;
					searchFilterInfo.filter_max_age = 99;
					searchFilterInfo.filter_activity = 0;
					searchFilterInfo.country_id = "0";
					searchFilterInfo.country_name = "Anywhere";
					searchFilterInfo.country_iso = "anywhere";
					searchFilterInfo.state_id = "";
					searchFilterInfo.state_name = "";
					searchFilterInfo.city_id = "";
					searchFilterInfo.city_name = "";
					dbSearchFilter.insertSearchFilter(searchFilterInfo);
				}
	}
	
	
	/**
	 * Shows one mode's layout, sets the top-left icon to the other mode's picture, then requests
	 * that mode's data; called at start-up and after every toggle.
	 */
	private void setView() 
	{
		if(index==1)
		{
			layout_card.setVisibility(View.VISIBLE);
			layout_list.setVisibility(View.GONE);
			img_top_left.setImageResource(R.mipmap.main_top_list);
			
			// Because flashtype_card stays 2 after any refresh, each switch back to cards after
			// one re-fetches the deck with the spin animation instead of the dialog.
			SearchUserMain();
			
		}else if(index==2)
		{
			layout_card.setVisibility(View.GONE);
			layout_list.setVisibility(View.VISIBLE);
			img_top_left.setImageResource(R.mipmap.main_top_card);		
			
			// With flashtype_list 1 and a non-empty userInfoVec nothing is requested, and the
			// adapter still attached to the list keeps showing the cached results.
			SearchUserList();
		}
	}
	
	/**
	 * Both branches send the same request and handle the reply the same way; they differ only in
	 * feedback, a loading dialog for the first load and a spinning refresh icon afterwards. Any
	 * value of flashtype_card other than 1 or 2 sends nothing.
	 */
	private void SearchUserMain() 
	{
		//首次加载
		if(flashtype_card==1)
		{
			// The builder is created in onCreateView, so this check only matters if that has not
			// run.
			if(dialog_loading_1!=null)
			{
			dialog_loading_1.create().show();
			}
			
			ApiClient.getApiService()
            .searchUserMain(token, searchFilterInfo.filter_showme, searchFilterInfo.filter_lookfor , 
            		searchFilterInfo.country_id, searchFilterInfo.state_id, searchFilterInfo.city_id, 
            		searchFilterInfo.filter_min_age, searchFilterInfo.filter_max_age, searchFilterInfo.filter_activity, page_card, per_page)
            .enqueue(new BaseCallback<UserInfoList>()
            {
                @Override
                protected void onSuccess(Call<Result<UserInfoList>> call, UserInfoList data)
                {

        			if(dialog_loading_1!=null)
        			{
        			dialog_loading_1.DialogStop();
        			}
        			
					// A successful call with no body leaves the layouts as they were, with the
					// loading dialog already stopped.
					if(data!=null)
					{
						// The deck reference is replaced, not appended to; setView_pic then
						// installs a fresh adapter and swipe helper over it.
						userInfos_card = data.users;
						if(userInfos_card!=null && userInfos_card.size()>0)
						{
							layout_card_info.setVisibility(View.VISIBLE);
							layout_card_noinfo.setVisibility(View.GONE);
							setView_pic();
						}else
						{
							layout_card_info.setVisibility(View.GONE);
							layout_card_noinfo.setVisibility(View.VISIBLE);
						}
						
					}                   
                }

                @Override
                protected void onFail(Call<Result<UserInfoList>> call, @Nullable Throwable t, @Nullable Response<Result<UserInfoList>> response)
                {
        			if(dialog_loading_1!=null)
        			{
        			dialog_loading_1.DialogStop();
        			}
        			
        			// Any failure, network or server, shows the empty layout, whose refresh icon
        			// lets the user try again.
        			layout_card_info.setVisibility(View.GONE);
					layout_card_noinfo.setVisibility(View.VISIBLE);
                }
            });	
		}
		else if(flashtype_card==2)
		{
            //开始动画
            StartTurnRound();
            
			// StartTurnRound above has already hidden the deck, so if the reply has no body the
			// empty layout stays on screen.
			ApiClient.getApiService()
            .searchUserMain(token, searchFilterInfo.filter_showme, searchFilterInfo.filter_lookfor , 
            		searchFilterInfo.country_id, searchFilterInfo.state_id, searchFilterInfo.city_id, 
            		searchFilterInfo.filter_min_age, searchFilterInfo.filter_max_age, searchFilterInfo.filter_activity, page_card, per_page)
            .enqueue(new BaseCallback<UserInfoList>()
            {
                @Override
                protected void onSuccess(Call<Result<UserInfoList>> call, UserInfoList data)
                {
                	//停止动画
                	EndTurnRound();
                	
					if(data!=null)
					{
						// Same handling as the first load: a non-empty list shows the deck, an
						// empty or missing one shows the empty layout.
						userInfos_card = data.users;
						
						if(userInfos_card!=null && userInfos_card.size()>0)
						{
							layout_card_info.setVisibility(View.VISIBLE);
							layout_card_noinfo.setVisibility(View.GONE);
							setView_pic();
							
						}else
						{
							layout_card_info.setVisibility(View.GONE);
							layout_card_noinfo.setVisibility(View.VISIBLE);
						}
												
					}                   
                }

                @Override
                protected void onFail(Call<Result<UserInfoList>> call, @Nullable Throwable t, @Nullable Response<Result<UserInfoList>> response)
                {
                	//停止动画
                	EndTurnRound();
                	
                	// Only the animation and layout are reset; flashtype_card stays 2, so the next
                	// attempt also uses the animation.
                	layout_card_info.setVisibility(View.GONE);
					layout_card_noinfo.setVisibility(View.VISIBLE);
                }
            });	
			
		}
		
	}
	
	
    /**
     * Sends a like for one user. On success in list mode it marks the first entry with that
     * user_id as liked and redraws the list; in either mode it then broadcasts the like-list
     * refresh action. On failure nothing changes, so a list heart stays in its unliked state.
     */
    private void LikeUser(final int user_id) 
    {
    	ApiClient.getApiService()
    	.likeUser(token, user_id)
    	.enqueue(new BaseCallback<Void>() {
                        @Override
                        protected void onSuccess(Call<Result<Void>> call, Void data) 
                        {

                    		// Only list mode marks an entry here; in card mode the swiped card has
                    		// already been removed from the deck.
                    		if(index==2)
                    		{
                    			for(int i=0;i<userInfos_list.size();i++)
                    			{
                    				Pair<UserInfo, UserInfo> userInfoPair = userInfos_list.get(i);
                    	            UserInfo model_1 = userInfoPair.first; 
                    	            // Within each pair the left user is checked before the right,
                    	            // and the loop stops at the first match.
                    	            if(model_1!=null && model_1.user_id==user_id)
                    	            {
                    	            	model_1.is_liked = 1;
                    	            	break;
                    	            }
                    	            
                    	            UserInfo model_2 = userInfoPair.second; 
                    	            if(model_2!=null && model_2.user_id==user_id)
                    	            {
                    	            	model_2.is_liked = 1;
                    	            	break;
                    	            }
                    			}
                    			
                    			if(userInfoAdapter!=null)
                    			{
                    				// notifyDataSetChanged redraws every row, so the heart of the
                    				// liked user switches to main_list_like_yes on the next bind.
                    				userInfoAdapter.notifyDataSetChanged();
                    			}                			
                    		}
                    		
    						//通知列表刷新
    				        Intent intent = new Intent();
    				        // Sent through mContext to any receiver registered for this action;
    				        // this fragment's own receiver does not listen for it.
    				        intent.setAction("com.syvetor.lgbtwho.refreshlikelist");
    				        mContext.sendBroadcast(intent);
                            

                        }

                        @Override
                        protected void onFail(Call<Result<Void>> call, @Nullable Throwable t, @Nullable Response<Result<Void>> response) 
                        {
                        	
                        }
                    });
    }

	/**
	 * Loads the list. The first load calls searchUserMainList and only runs when nothing is
	 * cached; refresh (4) and load-more (3) call searchUserMain with the same filter parameters.
	 * Any other value of flashtype_list sends nothing.
	 */
	private void SearchUserList() 
	{
		//首次加载
		if(flashtype_list==1)
		{
			// A null or empty cache forces the request; the broadcast receiver sets userInfoVec to
			// null for exactly this reason.
			if(userInfoVec==null || userInfoVec.size()<=0)
			{
				if(dialog_loading_1!=null)
				{
					dialog_loading_1.create().show();
				}					
				
				ApiClient.getApiService()
				.searchUserMainList(token, searchFilterInfo.filter_showme, searchFilterInfo.filter_lookfor , 
		            		searchFilterInfo.country_id, searchFilterInfo.state_id, searchFilterInfo.city_id, 
		            		searchFilterInfo.filter_min_age, searchFilterInfo.filter_max_age, searchFilterInfo.filter_activity, page_list, per_page)
		        .enqueue(new BaseCallback<UserInfoList>()
		        {
		                @Override
		                protected void onSuccess(Call<Result<UserInfoList>> call, UserInfoList data)
		                {

		        		if(dialog_loading_1!=null)
		        		{
		        			dialog_loading_1.DialogStop();
		        		}

		                // Clears the flag so the touch listener lets touches through again, and
		                // hides the pull-to-refresh spinner.
		                mIsRefreshing = false;
		                mSwipeRefreshWidget.setRefreshing(false);
		                
							if(data!=null)
							{
								// total_list is taken from the same reply, so the footer's
								// size-versus-total check matches this result.
								userInfoVec = data.users;
								total_list = data.total;
								
								if(userInfoVec!=null && userInfoVec.size()>0)
								{
									layout_list_info.setVisibility(View.VISIBLE);
									layout_list_noinfo.setVisibility(View.GONE);
									
									// initData must run before the adapter is built, because the
									// adapter's item count reads userInfos_list.
									initData();
									
							        // A new adapter per full load also replaces the footer holder
							        // the old adapter kept.
							        userInfoAdapter = new UserInfoAdapter();
							        listview.setAdapter(userInfoAdapter);								
								}else
								{
									layout_list_info.setVisibility(View.GONE);
									layout_list_noinfo.setVisibility(View.VISIBLE);
								}
								
							}                   
		                }
	
	
		                @Override
		                protected void onFail(Call<Result<UserInfoList>> call, @Nullable Throwable t, @Nullable Response<Result<UserInfoList>> response)
		                {
		        			if(dialog_loading_1!=null)
		        			{
		        			dialog_loading_1.DialogStop();
		        			}
		        			
		                // The flag must be cleared on failure too, or every touch on the list
		                // would stay consumed.
		                mIsRefreshing = false;
		                mSwipeRefreshWidget.setRefreshing(false);	
		                layout_list_info.setVisibility(View.GONE);
						layout_list_noinfo.setVisibility(View.VISIBLE);
		                }
		            });	
			}
		}
		else if(flashtype_list==3 || flashtype_list==4)
		{
			// The mode and page of this request, as a refresh may start before its response arrives.
			final int flashtype = flashtype_list, page = page_list;
			// The page sent here is page_list at call time, the same value captured in page above.
			ApiClient.getApiService()
	        .searchUserMain(token, searchFilterInfo.filter_showme, searchFilterInfo.filter_lookfor , 
	        		searchFilterInfo.country_id, searchFilterInfo.state_id, searchFilterInfo.city_id, 
	        		searchFilterInfo.filter_min_age, searchFilterInfo.filter_max_age, searchFilterInfo.filter_activity, page_list, per_page)
	        .enqueue(new BaseCallback<UserInfoList>()
	        {
	                @Override
	                protected void onSuccess(Call<Result<UserInfoList>> call, UserInfoList data)
	                {
	                	//停止动画
	                	EndTurnRound();
	                	
	                mIsRefreshing = false;
	                mSwipeRefreshWidget.setRefreshing(false);
	                
						if(data!=null)
						{
							// The mode is the one this request was sent with. A value of 4
							// replaces the whole list and installs a new adapter; any other value
							// (3) appends the page to userInfoVec, unless a refresh has started
							// over at page 1 since.
							if(flashtype==4)
							{
								// Same path as the first load: the whole list, total and adapter
								// are replaced, or the empty layout is shown for an empty reply.
								userInfoVec = data.users;
								total_list = data.total;
								
								if(userInfoVec!=null && userInfoVec.size()>0)
								{
									layout_list_info.setVisibility(View.VISIBLE);
									layout_list_noinfo.setVisibility(View.GONE);
									
									initData();
									
							        userInfoAdapter = new UserInfoAdapter();
							        listview.setAdapter(userInfoAdapter);								
								}else
								{
									layout_list_info.setVisibility(View.GONE);
									layout_list_noinfo.setVisibility(View.VISIBLE);
								}								
							}else if(page_list==page)
							{
								// Ends the list's load-more state before the new rows are added.
								listview.completeLoad();
								
								// A reply with a null users list ends the load but adds nothing,
								// leaving page_list advanced.
								if(data.users!=null)
								{
									for(int i=0;i<data.users.size();i++)
									{
										userInfoVec.add(data.users.get(i));
									}	
									
									// The pairs are rebuilt from the whole flat list, not just the
									// new page. For example, 20 users plus a page of 20 gives 40
									// users and 20 rows, which notifyDataSetChanged then redraws.
									initData();
									userInfoAdapter.notifyDataSetChanged();
								}
								
							}
							
						}                   
	                }

	                @Override
	                protected void onFail(Call<Result<UserInfoList>> call, @Nullable Throwable t, @Nullable Response<Result<UserInfoList>> response)
	                {
	                	//停止动画
	                	EndTurnRound();
	                	
	                mIsRefreshing = false;
	                mSwipeRefreshWidget.setRefreshing(false);	
	                
					// A failed load-more ends its state and gives its page back, so that the
					// next load-more asks for it again (unless a refresh has started over since).
					if(flashtype==3)
					{
						// Ends the load-more state so the list can request the next page again.
						listview.completeLoad();
						if(page_list==page)
						{
							// For example, onUpLoad moved page_list from 1 to 2 and the request
							// for page 2 failed; page_list goes back to 1, so the next onUpLoad
							// asks for page 2 again.
							page_list -= 1;
						}
					}
	                }
	            });	
		}
	}
	
	/**
	 * Shows the current mode's empty layout, which holds its refresh icon, and spins that icon
	 * with the turnaround animation at constant speed until EndTurnRound clears it.
	 */
	private void StartTurnRound() 
    {
		if(index==1)
		{
			layout_card_info.setVisibility(View.GONE);
			layout_card_noinfo.setVisibility(View.VISIBLE);
			
			Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.turnaround);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);                                         
			img_refresh_card.startAnimation(operatingAnim);	
		}else if(index==2)
		{
			layout_list_info.setVisibility(View.GONE);
			layout_list_noinfo.setVisibility(View.VISIBLE);
			
			Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.turnaround);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);                                         
			img_refresh_list.startAnimation(operatingAnim);	
		}
			
    }
    
    /**
     * Clears the animation of the icon that belongs to the mode index names at the time of the
     * call.
     */
    private void EndTurnRound() 
    {
    	if(index==1)
    	{
    		img_refresh_card.clearAnimation();
    	}else if(index==2)
    	{
    		img_refresh_list.clearAnimation();
    	}
    } 
	
    /**
     * Rebuilds userInfos_list from userInfoVec, which must be non-null, as rows of two. For 5
     * users the row count is ceil(5 / 2.0) = 3 and the rows are (0,1), (2,3), (4,null); an empty
     * list gives no rows.
     */
    private void initData()
    {
    	userInfos_list = new ArrayList<Pair<UserInfo, UserInfo>>();
    	
    	// The size is divided by 2.0 and rounded up, so an odd count still gets a row for its last
    	// user.
    	int temp_1 = (int) Math.ceil(DoubleUtils.div(userInfoVec.size(), 2.0));
    	
        int i=0;
        while (i<temp_1)
        {
        	UserInfo user_1 = null,user_2 = null;
        	
        	try
        	{
        		// An index past the end throws, the exception is caught and the slot stays null;
        		// only the right slot of the last row can hit this.
        		user_1 = userInfoVec.get(i*2);
        	}catch(Exception e)
        	{
	        	
        	}
        	
        	try
        	{
        		user_2 = userInfoVec.get(i*2+1);
        	}catch(Exception e)
        	{
	        	
        	}
        	// A null member of the pair is drawn by the list adapter as an invisible half-cell.
        	userInfos_list.add(Pair.create(user_1, user_2));
            i++;
        }
    }
	

	/**
	 * Installs a fresh adapter over the current deck and a fresh swipe callback whose listener
	 * likes or skips the swiped card, then moves the touch helper to that callback. Called after
	 * every non-empty deck reply.
	 */
	private void setView_pic()
	{
	    //设置Adapter
	    recyclerView.setAdapter(new MyAdapter());

	    //设置回调
	    swipeCardCallback = new SwipeCardCallback();
	    swipeCardCallback.setSwipeListener(new SwipeCardCallback.OnSwipeListener() 
	    {
	        @Override
	        public void onSwiped(int adapterPosition, int direction)
	        {
	        	//向下或向左滑动：不喜欢
	        	if(direction==ItemTouchHelper.DOWN || direction==ItemTouchHelper.LEFT)
	        	{
	        		
	        	}else
	        		//其他方向：喜欢
	        	{
	        		// adapterPosition indexes userInfos_card directly, so the deck list and the
	        		// adapter must stay in step.
	        		UserInfo model = userInfos_card.get(adapterPosition);
	        		LikeUser(model.user_id);
	        		
	        	}
				// The swiped card is removed whichever way it went.
				userInfos_card.remove(adapterPosition);
				
				// For example, with three cards a swipe at position 2 leaves two and the adapter
				// is redrawn; a swipe at position 0 hides the deck and shows the empty layout
				// without notifying the adapter.
				if(adapterPosition>0)
				{
					recyclerView.getAdapter().notifyDataSetChanged();
				}else
				{
					layout_card_info.setVisibility(View.GONE);
					layout_card_noinfo.setVisibility(View.VISIBLE);
				}
	        }

	        @Override
	        public void onSwipeTo(RecyclerView.ViewHolder viewHolder, float x)
	        {
	            // x is the horizontal offset of the dragged card. Past 100 (as converted by
	            // dip2px) to the left only the dislike mark shows, past 100 to the right only the
	            // like mark shows, and in between both are hidden; if dip2px gives 300, x = -350
	            // shows the dislike mark.
	            if (x < -MarketUtils.dip2px(mContext,100) )
	            {
	                viewHolder.itemView.findViewById(R.id.img_like).setVisibility(View.INVISIBLE);
	            	viewHolder.itemView.findViewById(R.id.img_like_no).setVisibility(View.VISIBLE);
	            } else if (x > MarketUtils.dip2px(mContext,100))
	            {
	                viewHolder.itemView.findViewById(R.id.img_like).setVisibility(View.VISIBLE);
	                viewHolder.itemView.findViewById(R.id.img_like_no).setVisibility(View.INVISIBLE);
	            } else {
	                viewHolder.itemView.findViewById(R.id.img_like).setVisibility(View.INVISIBLE);
	                viewHolder.itemView.findViewById(R.id.img_like_no).setVisibility(View.INVISIBLE);
	            }
	        }
	    });
	    // Each call attaches a new ItemTouchHelper built on the new callback, after detaching the
	    // one of the earlier deck.
	    if(itemTouchHelper!=null)
	    {
	    	// Detaching first keeps the earlier callback, which belongs to a replaced deck, from
	    	// handling swipes on the recycler.
	    	itemTouchHelper.attachToRecyclerView(null);
	    }
	    itemTouchHelper = new ItemTouchHelper(swipeCardCallback);
	    itemTouchHelper.attachToRecyclerView(recyclerView);
	}

    /**
     * Binds the cards of userInfos_card; it reads that field on every call, so removals made in
     * onSwiped show once the adapter is notified.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyViewHolder>{

        /**
         * Computed when the adapter is constructed. For example, with ScreenWidth 1080 and
         * dip2px(50) = 150 each picture is 930 by 930 pixels, and the card is 930 wide and 930
         * plus dip2px(65) tall.
         */
        private int tempWidth = ScreenWidth - MarketUtils.dip2px(mContext, 50);

    	
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
        {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_imagecard, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) 
        {
            final UserInfo model = userInfos_card.get(position);
            
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tempWidth, tempWidth);
            holder.img_pic.setLayoutParams(params);
            ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(tempWidth, tempWidth+MarketUtils.dip2px(mContext, 65));
            holder.cardview.setLayoutParams(params1);
            
            // photo_url must be non-null; an empty string shows the default head instead of
            // starting a Picasso load.
            if(!model.photo_url.equals(""))
            {
           	 Picasso.with(mContext)
           .load(model.photo_url).placeholder(R.mipmap.card_head_default) .into(holder.img_pic);	
            }else
            {
            	holder.img_pic.setImageResource(R.mipmap.card_head_default);
            }
            
            // The listener captures this card's model, so a tap opens the home page of the user
            // shown, passing user_id and nickname as extras.
            holder.img_pic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
		            Intent intent = new Intent();
		            intent.setClass(mContext, ActivityUserHomePage.class);
		            intent.putExtra("user_id", model.user_id);
		            intent.putExtra("nickname", model.nickname);
		            startActivity(intent);
				}
			});
            
            holder.tv_name.setText(model.nickname);
            
            // Results 1 and 2 pick the male or female icon and background; any other result sets
            // neither, and the views keep whatever they showed before.
            if(MarketUtils.GetSexImageByCondition(model.gender)==1)
        	{
        		holder.img_sex.setImageResource(R.mipmap.male);
           	 	holder.layout_info.setBackgroundResource(R.drawable.bg_banyuan_male);
        	}else if(MarketUtils.GetSexImageByCondition(model.gender)==2)
        	{
        		holder.img_sex.setImageResource(R.mipmap.female);
           	 	holder.layout_info.setBackgroundResource(R.drawable.bg_banyuan_female);
        	}
            
            holder.tv_age.setText(MarketUtils.GetUserAgeByBirthday(model.birth));
            
            // A missing country or state is passed on as an empty string.
            String country_iso = "",state_name = "";
            if(model.country!=null)
			{
				country_iso = model.country.iso;
			}
			if(model.state!=null)
			{
				state_name = model.state.name;
			}
			
            holder.tv_info.setText(MarketUtils.GetUserInfoByCondition_2(mContext, model.birth, country_iso, state_name));
        }

        @Override
        public int getItemCount()
        {
            return userInfos_card.size();
        }
    }

    /**
     * Holds the views of one item_imagecard card; onSwipeTo looks up the like marks again through
     * the item view.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{

        public TextView tv_name,tv_info,tv_age;
        public ImageView img_pic,img_like,img_like_no,img_sex;
        public LinearLayout layout_info;
        public CardView cardview;
        
        public MyViewHolder(View itemView) 
        {
            super(itemView);
            
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_info = (TextView) itemView.findViewById(R.id.tv_info);
            img_pic = (ImageView) itemView.findViewById(R.id.img_pic);
            img_like = (ImageView) itemView.findViewById(R.id.img_like);
            img_like_no = (ImageView) itemView.findViewById(R.id.img_like_no);
            layout_info = (LinearLayout) itemView.findViewById(R.id.layout_info);
            img_sex = (ImageView) itemView.findViewById(R.id.img_sex);
            tv_age = (TextView) itemView.findViewById(R.id.tv_age);
            cardview = (CardView) itemView.findViewById(R.id.cardview);
            
        }
    }
    
    /**
     * List adapter whose rows come from userInfos_list, each showing two users side by side;
     * isFullScreen, isComplete, footerHolder and the footer and null holders come from
     * SwipeRecyclerViewAdapter. GetItemCount reports the number of pair rows.
     */
    public class UserInfoAdapter  extends SwipeRecyclerViewAdapter
    {
        /**
         * Half of the screen width minus 30 (as converted by dip2px), computed at construction.
         * For example, 1080 and dip2px(30) = 90 give (1080 - 90) / 2 = 495 pixels wide, and 495 *
         * 1.31 = 648.45 gives 648 pixels high.
         */
        private int tempWidth = (int) (DoubleUtils.div(ScreenWidth-MarketUtils.dip2px(mContext, 30), 2));  
        private int tempHeight = (int) (tempWidth*1.31);
        
        /**
         * View types: 10 for a user row, 1 for the loading footer, -1 for an empty placeholder.
         */
        protected static final int TYPE_ITEM = 10;

        private static final int TYPE_FOOTER = 1;  //说明是带有Footer的

        private static final int TYPE_NULL = -1;

        @Override
        public int GetItemCount() {
            return userInfos_list.size();
        }

        /**
         * Only the last position is special: when isFullScreen it is the footer, otherwise a
         * placeholder. For example, with getItemCount() 11, positions 0 to 9 are rows and position
         * 10 is the footer or placeholder.
         */
        @Override
        public int getItemViewType(int position)
        {
            if (!isFullScreen && position + 1 == getItemCount())
            {
                return TYPE_NULL;
            } else if(isFullScreen && position + 1 == getItemCount())
            {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType)
        {
            RecyclerView.ViewHolder holder = null;
            if (viewType == TYPE_FOOTER)
            {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.refresh_footer, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new FooterViewHolder(view);

                // The base adapter keeps this holder so it can reach the footer outside binding.
                footerHolder = (FooterViewHolder) holder;
            }
            else if(viewType == TYPE_NULL)
            {
                // A bare TextView stands in for the last position when the footer is not used.
                TextView textView = new TextView(parent.getContext());
                holder = new NullViewHolder(textView);
            }
            else if (viewType == TYPE_ITEM)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(
                		ViewGroup.LayoutParams.MATCH_PARENT, 
                        ViewGroup.LayoutParams.WRAP_CONTENT));	
                holder = new ItemViewHolder(view);
            }       
            
            return holder;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            if (holder instanceof FooterViewHolder)
            {
                FooterViewHolder h = ((FooterViewHolder) holder);
                // Once every matching user has been loaded, for example 40 of a total of 40, the
                // footer spinner is hidden; otherwise it keeps rotating while visible and loading
                // is not complete.
                if (userInfoVec.size() >= total_list) {
                    h.footerRiv.setVisibility(View.GONE);
                } else {
                    if (h.footerRiv.getVisibility() == View.VISIBLE && !isComplete) {
                        h.footerRiv.startRotate();
                    }
                }
            } 
            else if (holder instanceof ItemViewHolder)
            {
            	// position indexes userInfos_list directly; the footer or placeholder position
            	// never reaches this branch.
            	Pair<UserInfo, UserInfo> userInfoPair = userInfos_list.get(position);
                final UserInfo userInfo_left = userInfoPair.first; 
                
                // INVISIBLE keeps the empty half's space, so a lone left user keeps half the row's
                // width.
                if(userInfo_left==null)
                {
                	((ItemViewHolder)holder).layout_item_left.setVisibility(View.INVISIBLE);
                }else
                {
                	((ItemViewHolder)holder).layout_item_left.setVisibility(View.VISIBLE);
                	
                	//设置图片框尺寸
                	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tempWidth, tempHeight);
                	((ItemViewHolder)holder).img_head_left.setLayoutParams(params);
                	
                	// photo_url must be non-null; a non-empty URL loads through Picasso with the
                	// list default head as placeholder.
                	if(!userInfo_left.photo_url.equals(""))
                	{
                		Picasso.with(mContext)
                	       .load(userInfo_left.photo_url).placeholder(R.mipmap.list_head_default) .into(((ItemViewHolder)holder).img_head_left);	
                	}else
                	{
                		// A recycled row may still show, or still be loading, an earlier user's photo.
                		Picasso.with(mContext).cancelRequest(((ItemViewHolder)holder).img_head_left);
                		((ItemViewHolder)holder).img_head_left.setImageResource(R.mipmap.list_head_default);
                	}           	
                	
                	((ItemViewHolder)holder).tv_name_left.setText(userInfo_left.nickname);
                	
                	// Results 1 and 2 set the icon and background; any other result leaves what
                	// the recycled row showed before.
                	if(MarketUtils.GetSexImageByCondition(userInfo_left.gender)==1)
                	{
                		((ItemViewHolder)holder).img_sex_left.setImageResource(R.mipmap.male);
                		
                 	 	((ItemViewHolder)holder).layout_info_left.setBackgroundResource(R.drawable.bg_banyuan_male);
                	}else if(MarketUtils.GetSexImageByCondition(userInfo_left.gender)==2)
                	{
                		((ItemViewHolder)holder).img_sex_left.setImageResource(R.mipmap.female);
                		
                 	 	((ItemViewHolder)holder).layout_info_left.setBackgroundResource(R.drawable.bg_banyuan_female);
                	}
                	
                	((ItemViewHolder)holder).tv_age_left.setText(""+MarketUtils.GetUserAgeByBirthday(userInfo_left.birth));
                	
                	String country_iso = "",state_name = "";
                	if(userInfo_left.country!=null)
        			{
        				country_iso = userInfo_left.country.iso;
        			}
        			if(userInfo_left.state!=null)
        			{
        				state_name = userInfo_left.state.name;
        			}
        			((ItemViewHolder)holder).tv_location_left.setText(MarketUtils.GetUserInfoByCondition_2(mContext, userInfo_left.birth, country_iso, state_name));
                	
                	//是否喜欢
                	if(userInfo_left.is_liked==0)
                	{
                		((ItemViewHolder)holder).img_like_left.setImageResource(R.mipmap.main_list_like_no);
                	}else if(userInfo_left.is_liked==1)
                	{
                		((ItemViewHolder)holder).img_like_left.setImageResource(R.mipmap.main_list_like_yes);
                	}
                	
                	((ItemViewHolder)holder).img_like_left.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// A status of 1 blocks both liking and opening the profile, showing
							// the disabled-account tip instead.
							if(userInfo_left.status==1)
    	            		{
    	            			Toast.makeText(mContext, getResources().getString(R.string.disable_account_tip_1), Toast.LENGTH_SHORT).show();
    	            		}else
    	            		{
    	            			// An unliked user gets a confirmation dialog whose positive button
    	            			// calls LikeUser; an already liked user only gets a toast. The
    	            			// heart changes after LikeUser succeeds and redraws the list.
    	            			if(userInfo_left.is_liked==0)
        	            		{
        	            			//**********喜欢提示*********
            		            	Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
            		            	builder.setCannel(true);

            		            	builder.setTitle(getResources().getString(R.string.like_tip));	

            		                //设置Negative按钮资料  
            		            	builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {  
            		                    public void onClick(DialogInterface dialog, int which) {  
            		                        dialog.dismiss();  
            		                    }  
            		                });  
            		                //设置Positive按钮资料  
            		            	builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {  
            		                    public void onClick(DialogInterface dialog, int which) {     
            		                        // userInfo_left is captured when the row is bound, so
            		                        // the like goes to the user shown when the dialog was
            		                        // opened.
            		                        LikeUser(userInfo_left.user_id);  
            		                        dialog.dismiss();  
            		                    }  
            		                });  
            		                builder.create().show();
        	            		}else
        	            		{
        	            			Toast.makeText(mContext, getResources().getString(R.string.like_tip_1), Toast.LENGTH_SHORT).show();
        	            		}	
    	            		}	
						}
					});
                	
            		((ItemViewHolder)holder).layout_item_left.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
				            // Same status check as the like button, so blocked users cannot be
				            // opened from the list.
				            if(userInfo_left.status==1)
		            		{
		            			Toast.makeText(mContext, getResources().getString(R.string.disable_account_tip_1), Toast.LENGTH_SHORT).show();
		            		}else
		            		{
								Intent intent = new Intent();
					            intent.setClass(mContext, ActivityUserHomePage.class);
					            intent.putExtra("user_id", userInfo_left.user_id);
					            intent.putExtra("nickname", userInfo_left.nickname);
					            startActivity(intent);
		            		}
						}
					});
                }           
  
                // The right half is bound exactly like the left one, with its own views and
                // captured user.
                final UserInfo userInfo_right = userInfoPair.second; 
                
                if(userInfo_right==null)
                {
                	((ItemViewHolder)holder).layout_item_right.setVisibility(View.INVISIBLE);
                }else
                {
                	((ItemViewHolder)holder).layout_item_right.setVisibility(View.VISIBLE);
                	
                	//设置图片框尺寸
                	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tempWidth, tempHeight);
                	((ItemViewHolder)holder).img_head_right.setLayoutParams(params);
                	
                	if(!userInfo_right.photo_url.equals(""))
                	{
                		Picasso.with(mContext)
                	       .load(userInfo_right.photo_url).placeholder(R.mipmap.list_head_default) .into(((ItemViewHolder)holder).img_head_right);
                	}else
                	{
                		Picasso.with(mContext).cancelRequest(((ItemViewHolder)holder).img_head_right);
                		((ItemViewHolder)holder).img_head_right.setImageResource(R.mipmap.list_head_default);
                	}
                	
                	((ItemViewHolder)holder).tv_name_right.setText(userInfo_right.nickname);
                	
                	if(MarketUtils.GetSexImageByCondition(userInfo_right.gender)==1)
                	{
                		((ItemViewHolder)holder).img_sex_right.setImageResource(R.mipmap.male);
                		
                 	 	((ItemViewHolder)holder).layout_info_right.setBackgroundResource(R.drawable.bg_banyuan_male);
                	}else if(MarketUtils.GetSexImageByCondition(userInfo_right.gender)==2)
                	{
                		((ItemViewHolder)holder).img_sex_right.setImageResource(R.mipmap.female);
                		
                 	 	((ItemViewHolder)holder).layout_info_right.setBackgroundResource(R.drawable.bg_banyuan_female);
                	}
                	
                	((ItemViewHolder)holder).tv_age_right.setText(""+MarketUtils.GetUserAgeByBirthday(userInfo_right.birth));
                	
                	String country_iso = "",state_name = "";
                	if(userInfo_right.country!=null)
        			{
        				country_iso = userInfo_right.country.iso;
        			}
        			if(userInfo_right.state!=null)
        			{
        				state_name = userInfo_right.state.name;
        			}
        			((ItemViewHolder)holder).tv_location_right.setText(MarketUtils.GetUserInfoByCondition_2(mContext, userInfo_right.birth, country_iso, state_name));
                	
                	//是否喜欢
                	if(userInfo_right.is_liked==0)
                	{
                		((ItemViewHolder)holder).img_like_right.setImageResource(R.mipmap.main_list_like_no);
                	}else if(userInfo_right.is_liked==1)
                	{
                		((ItemViewHolder)holder).img_like_right.setImageResource(R.mipmap.main_list_like_yes);
                	}
                	
                	((ItemViewHolder)holder).img_like_right.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
            				if(userInfo_right.status==1)
    	            		{
    	            			Toast.makeText(mContext, getResources().getString(R.string.disable_account_tip_1), Toast.LENGTH_SHORT).show();
    	            		}else
    	            		{
    	            			// Same flow as the left heart: confirm, then like through
    	            			// LikeUser, or a toast when already liked.
    	            			if(userInfo_right.is_liked==0)
        	            		{
        	            			//**********喜欢提示*********
            		            	Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
            		            	builder.setCannel(true);

            		            	builder.setTitle(getResources().getString(R.string.like_tip));	
            		            	
            		                //设置Negative按钮资料  
            		            	builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {  
            		                    public void onClick(DialogInterface dialog, int which) {  
            		                        dialog.dismiss();  
            		                    }  
            		                });  
            		                //设置Positive按钮资料  
            		            	builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {  
            		                    public void onClick(DialogInterface dialog, int which) {      
            		                    	LikeUser(userInfo_right.user_id);  
            		                        dialog.dismiss();  
            		                    }  
            		                });  
            		                builder.create().show();
            		                
        	            		}else
        	            		{
        	            			Toast.makeText(mContext, getResources().getString(R.string.like_tip_1), Toast.LENGTH_SHORT).show();
        	            		}	
    	            		}
						}
					});
                	
            		((ItemViewHolder)holder).layout_item_right.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
				            if(userInfo_right.status==1)
		            		{
		            			Toast.makeText(mContext, getResources().getString(R.string.disable_account_tip_1), Toast.LENGTH_SHORT).show();
		            		}else
		            		{
								Intent intent = new Intent();
					            intent.setClass(mContext, ActivityUserHomePage.class);
					            intent.putExtra("user_id", userInfo_right.user_id);
					            intent.putExtra("nickname", userInfo_right.nickname);
					            startActivity(intent);
		            		}
						}
					});
                	
                }                           
   
            }


        }

        /**
         * Holds the views of both halves of one item_search row, looked up once per holder and
         * reused on every bind.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder
        {
            public CardView layout_item_left;
            public ImageView img_head_left;
            public TextView tv_name_left;
            public ImageView img_sex_left;
            public ImageView img_like_left;
            public LinearLayout layout_info_left;
            public TextView tv_age_left;
        	public TextView tv_location_left;
        	
            public CardView layout_item_right;
            public ImageView img_head_right;
            public TextView tv_name_right;
            public ImageView img_sex_right;
            public ImageView img_like_right;
            public LinearLayout layout_info_right;
            public TextView tv_age_right;
        	public TextView tv_location_right;
            

            public ItemViewHolder(View itemView)
            {
                super(itemView);

                layout_item_left = (CardView) itemView.findViewById(R.id.layout_item_left);
                img_head_left = (ImageView) itemView.findViewById(R.id.img_head_left);
                tv_name_left = (TextView) itemView.findViewById(R.id.tv_name_left);
                img_sex_left = (ImageView) itemView.findViewById(R.id.img_sex_left);
                img_like_left = (ImageView) itemView.findViewById(R.id.img_like_left);
                layout_info_left = (LinearLayout) itemView.findViewById(R.id.layout_info_left);
                tv_age_left = (TextView) itemView.findViewById(R.id.tv_age_left);
                tv_location_left = (TextView) itemView.findViewById(R.id.tv_location_left);
                
                layout_item_right = (CardView) itemView.findViewById(R.id.layout_item_right);
                img_head_right = (ImageView) itemView.findViewById(R.id.img_head_right);
                tv_name_right = (TextView) itemView.findViewById(R.id.tv_name_right);
                img_sex_right = (ImageView) itemView.findViewById(R.id.img_sex_right);
                img_like_right = (ImageView) itemView.findViewById(R.id.img_like_right);
                layout_info_right = (LinearLayout) itemView.findViewById(R.id.layout_info_right);
                tv_age_right = (TextView) itemView.findViewById(R.id.tv_age_right);
                tv_location_right = (TextView) itemView.findViewById(R.id.tv_location_right);
            }
        }
    }
    
	/**
	 * Dispatches by comparing the clicked view with each stored view; clicks on any other view do
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		if(v==img_like_no)
		{
			// Both card buttons forward to the callback of the current deck, which setView_pic
			// builds after the first non-empty deck reply.
			swipeCardCallback.toLeft(recyclerView);
		}else if(v==img_like)
		{
			swipeCardCallback.toRight(recyclerView);
		}else if(v==img_top_left)
		{
			// Toggles between modes; the new mode is saved with apply so the next onCreateView
			// restores it.
			if(index==1)
			{
				index = 2;
				// Back in list mode the cached results are shown again, not a page re-appended.
				flashtype_list = 1;
			}else if(index==2)
			{
				// flashtype_card is left as it is, so setView re-requests the deck on every return
				// to card mode.
				index = 1;
			}
			
			editor = sp.edit();
			editor.putInt("main_index", index);
			editor.apply();
			
			setView();
		}else if(v==img_top_right)
		{
			// The filter screen is started without a result; this fragment learns of filter
			// changes only through its search broadcast receiver.
			Intent intent = new Intent();
			intent.setClass(mContext, ActivitySearchFilter.class);
			startActivity(intent);
		}else if(v==img_refresh_card)
		{
			// Re-requests the deck with the spin animation, keeping the current page_card.
			flashtype_card = 2;
			SearchUserMain();
		}else if(v==img_refresh_list)
		{
            //开始动画
			StartTurnRound();
			
			// In list mode this starts a refresh (flashtype 4, page 1), and that request's
			// callbacks stop the animation.
			onRefresh();
		}
	}

	/**
	 * Only list mode pages. page_list is advanced before the request and given back by the
	 * load-more failure path.
	 */
	@Override
	public void onUpLoad() 
	{
		if(index==2)
		{
			// Set before the request so touches are consumed until one of its callbacks clears the
			// flag.
			mIsRefreshing = true;
			flashtype_list = 3;
			page_list += 1;
			SearchUserList();		
		}
	}

	/**
	 * Called by pull-to-refresh, by the list refresh icon and by the search broadcast; it restarts
	 * the current mode at page 1.
	 */
	@Override
	public void onRefresh() 
	{
		if(index==1)
		{
			flashtype_card = 2;
			page_card = 1;
			SearchUserMain();
		}else if(index==2)
		{
			mIsRefreshing = true;
			flashtype_list = 4;
			// Resetting the page lets a load-more response still in flight see that page_list
			// changed and skip appending its page.
			page_list = 1;
			SearchUserList();	
		}
	}

	//创建广播监听
	public class MyBroadcastReciver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// The filter only registers the search action, but the action is still checked before
			// acting.
			if(intent.getAction().equals("com.syvetor.lgbtwho.search"))
			{
				// Reloads the filter from the database so the refresh below and later requests use
				// the new values.
				searchFilterInfo = dbSearchFilter.selectInfoByUserId(sp.getInt("user_id", 0));
				
				if(index==1)
				{
					// The list cached under the old filter is loaded afresh when shown.
					userInfoVec = null;
					page_list = 1;
				}
				// In card mode this re-requests the deck under the new filter; in list mode it
				// refreshes the list, replacing its rows and adapter.
				onRefresh();
			}		
		}
	}
	
}
