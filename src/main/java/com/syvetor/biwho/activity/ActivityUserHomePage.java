/*
 * Shows another user's profile, loaded by the user_id passed in the launching intent, and lets the
 * viewer like, bookmark or unbookmark, message and comment on that user. GetUserInfoById stores
 * the server reply in userInfo and then setView fills the photo pager, profile fields, like and
 * bookmark icons and comment list from it. Click handlers and the block/report receiver read flags
 * on userInfo and update them after each request succeeds. Posting a comment reloads the whole
 * profile so the new comment appears.
 */
package com.syvetor.biwho.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetor.biwho.Manifest;
import com.syvetor.biwho.R;
import com.syvetor.biwho.common.Dialog_Model;
import com.syvetor.biwho.common.PopWindow_OperateUser;
import com.syvetor.biwho.model.CommentInfo;
import com.syvetor.biwho.model.PhotoInfo;
import com.syvetor.biwho.model.UserInfo;
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.net.BaseCallback;
import com.syvetor.biwho.net.Result;
import com.syvetor.biwho.utils.MarketUtils;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 用户个人主页
 */
public class ActivityUserHomePage extends ActivityBase implements
		View.OnClickListener {

	/**
	 * The activity itself, kept for toasts, Picasso, dialogs and intents created inside anonymous
	 * callbacks.
	 */
	private Context mContext;
	/**
	 * Screen width in pixels, used for both sides of the square picture area and photo pager.
	 */
	private int ScreenWidth;
	private int ScreenHeight;

	private RelativeLayout layout_info;
	private LinearLayout layout_noinfo;
	private TextView tv_message;
	private ImageView img_refresh;

	private RelativeLayout layout_picture;
	private RelativeLayout layout_picture_noinfo;
	private ViewPager viewpager;
	private LinearLayout layout_pic_index;
	/**当前页卡编号*/
	private int currentIndex = 0;

	private TextView tv_name;
	private ImageView img_sex;
	private LinearLayout layout_user_info;
	private TextView tv_age;
	private TextView tv_info;
	private TextView tv_danshen;
	private TextView tv_shengao;
	private TextView tv_body_type;
	private TextView tv_smoking;
	private TextView tv_drinking;
	private ExpandableTextView expand_text_about_me;

	private TextView tv_look_for;
	private ImageView img_guanzhu;
	private ImageView img_sixin;
	private ImageView img_xihuan;

	private LinearLayout layout_comments;
	private LinearLayout layout_comments_info;

	private TextView tv_comment_more;
	private TextView tv_comment_tip;
	private TextView tv_post;
	private EditText et_post;

	/**
	 * Null until the first fetch succeeds and replaced on each later successful fetch; click
	 * handlers and the receiver read its flags and change them after their requests succeed.
	 */
	private UserInfo userInfo;
	/**
	 * Target user's id from the intent, 0 when the extra is absent; every request on this page and
	 * the more-comments screen use it.
	 */
	private int user_id;
	private String nickname;

	private MyBroadcastReciver myReceiver;
	/**
	 * When false, GetUserInfoById skips the loading dialog; SendComment clears it before its
	 * reload so that refresh happens without a second dialog.
	 */
	private boolean showLoad = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs first so nickname is already read when the top bar title is set below.
		initParam();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userhomepage);
		RelativeLayout container = (RelativeLayout) findViewById(R.id.layout);
		SetContentLayout(container);

		// 顶部
		super.showTopLayout(true);
		super.showTitleOrImage(1);
		super.setTopTitle(nickname);
		super.SetIsShowLeftButton(true);
		super.SetLeftButtonBG(R.mipmap.btn_back);
		super.SetIsShowRightButton(true);
		super.SetRightButtonBG(R.mipmap.main_more);
		super.onCreate(savedInstanceState);

		mContext = this;
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Width and height come from the default display in pixels; the width makes the picture
		// area square in initView and setView.
		ScreenWidth = wm.getDefaultDisplay().getWidth();
		ScreenHeight = wm.getDefaultDisplay().getHeight();

		// action:com.syvetor.lgbtwho.userpage_block屏蔽用户;com.syvetor.lgbtwho.userpage_report举报用户
		myReceiver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.syvetor.lgbtwho.userpage_block");
		intentFilter.addAction("com.syvetor.lgbtwho.userpage_report");
		// Only senders holding the app's signature permission (the app's own popup) reach it
		registerReceiver(myReceiver, intentFilter, Manifest.permission.C2D_MESSAGE, null);

		initView();

		// The first load of the page shows the loading dialog.
		showLoad = true;
		GetUserInfoById();
	}

	// 销毁
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(myReceiver);
	}

	private void initParam() {
		// Missing extras give user_id 0 and a null nickname, which then become the request id and
		// the title.
		user_id = getIntent().getIntExtra("user_id", 0);
		nickname = getIntent().getStringExtra("nickname");
	}

	private void initView() {
		layout_info = (RelativeLayout) findViewById(R.id.layout_info);
		layout_noinfo = (LinearLayout) findViewById(R.id.layout_noinfo);
		tv_message = (TextView) findViewById(R.id.tv_message);
		img_refresh = (ImageView) findViewById(R.id.img_refresh);

		layout_picture = (RelativeLayout) findViewById(R.id.layout_picture);
		layout_picture_noinfo = (RelativeLayout) findViewById(R.id.layout_picture_noinfo);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		layout_pic_index = (LinearLayout) findViewById(R.id.layout_pic_index);
		tv_name = (TextView) findViewById(R.id.tv_name);
		img_sex = (ImageView) findViewById(R.id.img_sex);

		layout_user_info = (LinearLayout) findViewById(R.id.layout_user_info);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_danshen = (TextView) findViewById(R.id.tv_danshen);
		tv_shengao = (TextView) findViewById(R.id.tv_shengao);
		tv_body_type = (TextView) findViewById(R.id.tv_body_type);
		tv_smoking = (TextView) findViewById(R.id.tv_smoking);
		tv_drinking = (TextView) findViewById(R.id.tv_drinking);
		expand_text_about_me = (ExpandableTextView) findViewById(R.id.expand_text_about_me);

		tv_look_for = (TextView) findViewById(R.id.tv_look_for);
		img_guanzhu = (ImageView) findViewById(R.id.img_guanzhu);
		img_sixin = (ImageView) findViewById(R.id.img_sixin);
		img_xihuan = (ImageView) findViewById(R.id.img_xihuan);

		img_guanzhu.setOnClickListener(this);
		img_xihuan.setOnClickListener(this);
		img_sixin.setOnClickListener(this);
		img_refresh.setOnClickListener(this);

		// Both dimensions are the screen width, so the picture area and its empty placeholder are
		// square, for example 1080 x 1080 on a 1080-pixel-wide screen.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ScreenWidth, ScreenWidth);
		layout_picture.setLayoutParams(params);
		layout_picture_noinfo.setLayoutParams(params);

		layout_comments = (LinearLayout) findViewById(R.id.layout_comments);
		layout_comments_info = (LinearLayout) findViewById(R.id.layout_comments_info);

		tv_comment_more = (TextView) findViewById(R.id.tv_comment_more);
		tv_comment_tip = (TextView) findViewById(R.id.tv_comment_tip);
		tv_post = (TextView) findViewById(R.id.tv_post);
		et_post = (EditText) findViewById(R.id.et_post);

		tv_post.setOnClickListener(this);
		tv_comment_more.setOnClickListener(this);
	}

	/**
	 * Requires a non-null userInfo and runs after each successful fetch, so every block here
	 * rebuilds or overwrites what an earlier load drew.
	 */
	private void setView() {
		if(userInfo.photos != null && userInfo.photos.size() > 0){
			layout_picture.setVisibility(View.VISIBLE);
			layout_picture_noinfo.setVisibility(View.GONE);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ScreenWidth, ScreenWidth);
			viewpager.setLayoutParams(params);

			//设置显示图片pager
			List<ImageView> mListViews = new ArrayList<ImageView>();
			for (int i = 0; i < userInfo.photos.size(); i++) {
				PhotoInfo model = userInfo.photos.get(i);
				ImageView imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Picasso.with(mContext).load(model.url).placeholder(R.mipmap.card_head_default).into(imageView);
				mListViews.add(imageView);
			}
			MyViewPagerAdapter adapter = new MyViewPagerAdapter(mListViews);
			viewpager.setAdapter(adapter);
			// A new adapter starts at the first photo
			currentIndex = 0;
			// Keeping as many offscreen pages as there are photos leaves every photo view
			// attached, so swiping back never removes and re-adds it.
			viewpager.setOffscreenPageLimit(userInfo.photos.size());
			setView_poing(userInfo.photos.size());

			viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					// Dots are fully redrawn on each page change; with 3 photos and position 1
					// they read white, black, white.
					currentIndex = position;
					setView_poing(userInfo.photos.size());
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
		}else{
			layout_picture.setVisibility(View.GONE);
			layout_picture_noinfo.setVisibility(View.VISIBLE);
		}

		tv_name.setText(userInfo.nickname);
		// The helper maps gender to 1 or 2; any other result leaves the icon and the header
		// background as they were.
		if(MarketUtils.GetSexImageByCondition(userInfo.gender) == 1){
			img_sex.setImageResource(R.mipmap.male);
			layout_user_info.setBackgroundResource(R.drawable.bg_banyuan_male);
		}else if(MarketUtils.GetSexImageByCondition(userInfo.gender) == 2){
			img_sex.setImageResource(R.mipmap.female);
			layout_user_info.setBackgroundResource(R.drawable.bg_banyuan_female);
		}
		// Appending "" makes the argument a String; a bare int passed to setText would be read as
		// a string resource id.
		tv_age.setText(MarketUtils.GetUserAgeByBirthday(userInfo.birth) + "");

		// Missing country, state or city reach the helper as empty strings rather than null.
		String country_name = "";
		String state_name = "";
		String city_name = "";
		if(userInfo.country != null) {
			country_name = userInfo.country.name;
		}
		if(userInfo.state != null) {
			state_name = userInfo.state.name;
		}
		if(userInfo.city != null) {
			city_name = userInfo.city.name;
		}
		tv_info.setText(MarketUtils.GetUserInfoByCondition_1(mContext, userInfo.birth, country_name, state_name, city_name));

		if(userInfo.plus != null){
			// Zero in height, body type, smoking or drinking means not set and is shown as "-"
			// instead of being passed to the helper.
			if(userInfo.plus.height == 0){
				tv_shengao.setText("-");
			}else{
				tv_shengao.setText(MarketUtils.GetUserHeightByInt(mContext, userInfo.plus.height));
			}
			
			if (userInfo.plus.body_type == 0) {
				tv_body_type.setText("-");
			} else {
				tv_body_type.setText(MarketUtils.GetUserBodyTypeByInt(mContext, userInfo.plus.body_type));
			}
			
			if (userInfo.plus.smoking == 0) {
				tv_smoking.setText("-");
			} else {
				tv_smoking.setText(MarketUtils.GetUserSmokingByInt(mContext, userInfo.plus.smoking));
			}
			

			if (userInfo.plus.drinking == 0) {
				tv_drinking.setText("-");
			} else {
				tv_drinking.setText(MarketUtils.GetUserDrinkingByInt(mContext, userInfo.plus.drinking));
			}
			
			expand_text_about_me.setText(userInfo.plus.bio);
		}else{
			// Without the extra profile block, height is hidden, the other three fields show "-"
			// and the about-me text keeps whatever it held before.
			tv_shengao.setVisibility(View.GONE);
			tv_body_type.setText("-");
			tv_smoking.setText("-");
			tv_drinking.setText("-");
		}
		
		// Relationship 0 is treated as not set, like the fields above.
		if (userInfo.relationship == 0) {
			tv_danshen.setText("-");
		} else {
			tv_danshen.setText(MarketUtils.GetUserRelationshipByInt(mContext, userInfo.relationship));
		}
		
		
		// When lookfor is null, tv_look_for keeps its current visibility and text.
		if (userInfo.lookfor != null) {
			String lookingfor = userInfo.lookfor.dating_type;
			int min = userInfo.lookfor.min_age;
			int max = userInfo.lookfor.max_age;

			// An empty dating type hides the line; otherwise the helper builds text that is
			// rendered through Html.fromHtml.
			if (lookingfor.equals("")) {
				tv_look_for.setVisibility(View.GONE);
			} else {
				tv_look_for.setVisibility(View.VISIBLE);
				tv_look_for.setText(Html.fromHtml(MarketUtils.GetUserLookingfor(mContext, lookingfor, min, max)));
			}
		}

		// Only 0 and 1 change the icons; any other value keeps the icon already shown.
		if (userInfo.is_bookmarked == 0) {
			img_guanzhu.setImageResource(R.mipmap.userpage_guanzhu_off);
		} else if (userInfo.is_bookmarked == 1) {
			img_guanzhu.setImageResource(R.mipmap.userpage_guanzhu_on);
		}

		if (userInfo.is_liked == 0) {
			img_xihuan.setImageResource(R.mipmap.userpage_like_off);
		} else if (userInfo.is_liked == 1) {
			img_xihuan.setImageResource(R.mipmap.userpage_like_on);
		}

		setView_comment();
	}

	// 设置下方圆点
	private void setView_poing(int size) {
		// The dot row is cleared and rebuilt on every call, so it always has exactly size dots
		// with only the currentIndex one black.
		layout_pic_index.removeAllViewsInLayout();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each dot gets a 10dp right margin converted to pixels for this screen's density.
		params.setMargins(0, 0, MarketUtils.dip2px(mContext, 10), 0);
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(mContext);
			if (i == currentIndex) {
				imageView.setImageResource(R.mipmap.dian_black);
			} else {
				imageView.setImageResource(R.mipmap.dian_white);
			}
			imageView.setLayoutParams(params);
			layout_pic_index.addView(imageView);
		}
	}

	/**
	 * Shows the comment list and hides the empty tip only when the comment block exists and holds
	 * at least one comment; otherwise the list is hidden and the tip shown.
	 */
	private void setView_comment() {
		if (userInfo.comments == null || userInfo.comments.comments == null) {
			layout_comments.setVisibility(View.GONE);
			tv_comment_tip.setVisibility(View.VISIBLE);
		} else {
			if (userInfo.comments.comments.size() > 0) {
				layout_comments.setVisibility(View.VISIBLE);
				tv_comment_tip.setVisibility(View.GONE);
				LayoutInflater _mInflater = LayoutInflater.from(this);
				// Earlier rows are cleared first, so reloading after a post does not duplicate
				// comments.
				layout_comments_info.removeAllViewsInLayout();
				for (int i = 0; i < userInfo.comments.comments.size(); i++) {
					final CommentInfo model = userInfo.comments.comments.get(i);
					View convertView = _mInflater.inflate(R.layout.item_user_comment, null);
					LinearLayout layout_item = (LinearLayout) convertView
							.findViewById(R.id.layout_item);
					ImageView img_head = (ImageView) convertView
							.findViewById(R.id.img_head);
					TextView tv_name = (TextView) convertView
							.findViewById(R.id.tv_name);
					TextView tv_comment = (TextView) convertView
							.findViewById(R.id.tv_comment);

					// The avatar is loaded only when the author exists and has a non-empty photo
					// url; otherwise the layout's image stays.
					if (model.user != null && !model.user.photo_url.equals("")) {
						Picasso.with(mContext).load(model.user.photo_url).placeholder(R.mipmap.head_default)
								.into(img_head);
					}
					tv_name.setText(model.user != null ? model.user.nickname : "");
					tv_comment.setText(Html.fromHtml(model.comment));

					// 设置单击响应
					layout_item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A comment without its author opens no page
							if (model.user == null) {
								return;
							}
							// status为1表示账号已被禁用
							if (model.user.status == 1) {
								Toast.makeText(mContext,
										getResources().getString(R.string.disable_account_tip_1),
										Toast.LENGTH_SHORT).show();
							} else {
								// Tapping one of your own comments does nothing, because the
								// author id equals the stored logged-in user_id.
								if (sp.getInt("user_id", 0) != model.user.user_id) {
									Intent intent = new Intent();
									intent.setClass(mContext,
											ActivityUserHomePage.class);
									intent.putExtra("user_id", model.user.user_id);
									intent.putExtra("nickname", model.user.nickname);
									startActivity(intent);
								}
							}
						}
					});
					layout_comments_info.addView(convertView);
				}
				// total is the server-side count, which can exceed the rows shown; total 7 shows
				// the more link, total 5 hides it.
				if (userInfo.comments.total > 5) {
					tv_comment_more.setVisibility(View.VISIBLE);
				} else {
					tv_comment_more.setVisibility(View.GONE);
				}
			} else {
				layout_comments.setVisibility(View.GONE);
				tv_comment_tip.setVisibility(View.VISIBLE);
			}
		}
	}

	// 获取用户详情
	private void GetUserInfoById() {
		// Skipped when showLoad is false, as after posting a comment.
		if(showLoad){
			if (dialog_loading != null) {
				dialog_loading.create().show();
			}
		}
		ApiClient.getApiService().getUserInfoById(token, user_id, 1)
				.enqueue(new BaseCallback<UserInfo>() {
					@Override
					protected void onSuccess(Call<Result<UserInfo>> call, UserInfo data) {
						if (dialog_loading != null) {
							dialog_loading.DialogStop();
						}
						// The new data replaces the old, the info panel replaces the empty panel,
						// and only then is setView called, since it reads userInfo.
						userInfo = data;
						layout_info.setVisibility(View.VISIBLE);
						layout_noinfo.setVisibility(View.GONE);
						setView();
					}

					@Override
					protected void onFail(Call<Result<UserInfo>> call, @Nullable Throwable t, @Nullable Response<Result<UserInfo>> response) {
						if (dialog_loading != null) {
							dialog_loading.DialogStop();
						}
						// On failure the empty panel is shown with its refresh icon, which calls
						// this method again.
						layout_info.setVisibility(View.GONE);
						layout_noinfo.setVisibility(View.VISIBLE);
						tv_message.setText(getResources().getString(R.string.no_data));
					}
				});
	}

	// 屏蔽用户
	private void BlockUser() {
		if (dialog_loading != null) {
			dialog_loading.create().show();
		}

		ApiClient.getApiService().blockUser(token, user_id)
				.enqueue(new BaseCallback<Void>() {
					@Override
					protected void onSuccess(Call<Result<Void>> call, Void data) {
						if (dialog_loading != null) {
							dialog_loading.DialogStop();
						}
						Toast.makeText(mContext,
								getResources().getString(R.string.successfully),
								Toast.LENGTH_SHORT).show();

						// Only the local flag changes; the next time the popup opens it receives
						// the new value.
						userInfo.is_blocked = 1;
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

	// 取消屏蔽
	private void UnBlockUser() {
		if (dialog_loading != null) {
			dialog_loading.create().show();
		}
		ApiClient.getApiService().unblockUser(token, user_id)
				.enqueue(new BaseCallback<Void>() {
					@Override
					protected void onSuccess(Call<Result<Void>> call, Void data) {
						if (dialog_loading != null) {
							dialog_loading.DialogStop();
						}
						Toast.makeText(mContext,
								getResources().getString(R.string.successfully),
								Toast.LENGTH_SHORT).show();

						// Reset so the next block action from the popup blocks again.
						userInfo.is_blocked = 0;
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

	// 举报用户
	private void ReportUser() {
		if (dialog_loading != null) {
			dialog_loading.create().show();
		}
		ApiClient.getApiService().reportUser(token, user_id)
				.enqueue(new BaseCallback<Void>() {
					@Override
					protected void onSuccess(Call<Result<Void>> call, Void data) {
						if (dialog_loading != null) {
							dialog_loading.DialogStop();
						}
						Toast.makeText(mContext,
								getResources().getString(R.string.successfully),
								Toast.LENGTH_SHORT).show();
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

	// 喜欢用户
	private void LikeUser() {
		// Liking shows no loading dialog; on success the flag and icon switch to liked.
		ApiClient.getApiService().likeUser(token, user_id)
				.enqueue(new BaseCallback<Void>() {
					@Override
					protected void onSuccess(Call<Result<Void>> call, Void data) {
						userInfo.is_liked = 1;
						img_xihuan.setImageResource(R.mipmap.userpage_like_on);
					}

					@Override
					protected void onFail(Call<Result<Void>> call, @Nullable Throwable t, @Nullable Response<Result<Void>> response) {
						super.onFail(call, t, response);
					}
				});
	}

	// 关注用户
	private void BookMarkUser() {
		// The icon is disabled while the request runs and re-enabled in both callbacks, so
		// repeated taps cannot send duplicate requests.
		img_guanzhu.setClickable(false);
		ApiClient.getApiService().bookmarkUser(token, user_id)
				.enqueue(new BaseCallback<Void>() {
					@Override
					protected void onSuccess(Call<Result<Void>> call, Void data) {
						img_guanzhu.setClickable(true);
						userInfo.is_bookmarked = 1;
						img_guanzhu.setImageResource(R.mipmap.userpage_guanzhu_on);

						Intent intent = new Intent();
						// Tells any receiver registered for this action that the bookmark list
						// changed.
						intent.setAction("com.syvetor.lgbtwho.refreshbookmarklist");
						mContext.sendBroadcast(intent);
					}

					@Override
					protected void onFail(Call<Result<Void>> call, @Nullable Throwable t, @Nullable Response<Result<Void>> response) {
						img_guanzhu.setClickable(true);
						super.onFail(call, t, response);
					}
				});
	}

	// 取消关注用户
	private void UnBookMarkUser() {
		img_guanzhu.setClickable(false);
		ApiClient.getApiService().unbookmarkUser(token, user_id)
				.enqueue(new BaseCallback<Void>() {
					@Override
					protected void onSuccess(Call<Result<Void>> call, Void data) {
						img_guanzhu.setClickable(true);
						userInfo.is_bookmarked = 0;
						// The flag returns to 0, so the next tap on the icon offers to bookmark
						// again.
						img_guanzhu.setImageResource(R.mipmap.userpage_guanzhu_off);

						Intent intent = new Intent();
						intent.setAction("com.syvetor.lgbtwho.refreshbookmarklist");
						mContext.sendBroadcast(intent);
					}

					@Override
					protected void onFail(Call<Result<Void>> call, @Nullable Throwable t, @Nullable Response<Result<Void>> response) {
						img_guanzhu.setClickable(true);
						super.onFail(call, t, response);
					}
				});
	}

	// 发表评论
	private void SendComment(String comment) {
		if (dialog_loading != null) {
			dialog_loading.create().show();
		}

		ApiClient.getApiService().postComment(token, comment, user_id)
				.enqueue(new BaseCallback<Void>() {
					@Override
					protected void onSuccess(Call<Result<Void>> call, Void data) {
						if (dialog_loading != null) {
							dialog_loading.DialogStop();
						}
						// Clears the input and reloads the profile quietly so the new comment
						// shows in the rebuilt list.
						showLoad = false;
						et_post.setText("");
						GetUserInfoById();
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

	@Override
	public void TopLeftButtonClick() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the page the same way the top-left button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void TopRightButtonClick() {
		// The popup opens only after the profile has loaded and receives the current is_blocked
		// value.
		if (userInfo != null) {
			PopWindow_OperateUser pop = new PopWindow_OperateUser(this, userInfo.is_blocked);
			pop.showPopupWindow(layout_bottom);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == img_xihuan) {
			// Liking works one way: an already liked user only gets a toast, and no unlike request
			// exists here.
			if (userInfo.is_liked == 0) {
				// 喜欢用户弹窗
				Dialog_Model.Builder builder = new Dialog_Model.Builder(
						mContext);
				builder.setCannel(true);
				builder.setTitle(getResources().getString(R.string.like_tip));
				builder.setNegativeButton(
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setPositiveButton(
						getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								LikeUser();
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				Toast.makeText(mContext,
						getResources().getString(R.string.like_tip_1),
						Toast.LENGTH_SHORT).show();
			}
		} else if (v == img_guanzhu) {
			// is_bookmarked picks the dialog: 0 offers to bookmark, 1 offers to remove the
			// bookmark, and any other value shows nothing.
			if (userInfo.is_bookmarked == 0) {
				// 关注用户-弹窗
				Dialog_Model.Builder builder = new Dialog_Model.Builder(
						mContext);
				builder.setCannel(true);
				builder.setTitle(getResources().getString(
						R.string.bookmark_tip));
				builder.setNegativeButton(
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setPositiveButton(
						getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								BookMarkUser();
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else if (userInfo.is_bookmarked == 1) {
				// 取消关注-弹窗
				Dialog_Model.Builder builder = new Dialog_Model.Builder(
						mContext);
				builder.setCannel(true);
				builder.setTitle(getResources().getString(
						R.string.unbookmark_tip));
				builder.setNegativeButton(
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setPositiveButton(
						getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								UnBookMarkUser();
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		} else if (v == img_sixin) {
			Intent intent = new Intent();
			intent.setClass(mContext, ActivityMessage.class);
			// Opens the message screen with the loaded user's id, name and, when there is one, the
			// first photo's url.
			intent.putExtra("user_id", userInfo.user_id);
			intent.putExtra("nickname", userInfo.nickname);
			if(userInfo.photos != null && userInfo.photos.size() > 0){
				intent.putExtra("photo_url", userInfo.photos.get(0).url);
			}
			startActivity(intent);
		} else if (v == img_refresh) {
			// 重新获取用户信息
			GetUserInfoById();
		} else if (v == tv_post) {
			// Input is trimmed first: "  hi  " is sent as "hi", blank input gets the empty tip,
			// and more than 200 characters after trimming gets the length tip.
			String comment = et_post.getEditableText().toString().trim();
			if (comment.equals("")) {
				Toast.makeText(mContext,
						getResources().getString(R.string.comments_empty_tip),
						Toast.LENGTH_SHORT).show();
			} else if (comment.length() > 200) {
				Toast.makeText(mContext,
						getResources().getString(R.string.comments_length_tip),
						Toast.LENGTH_SHORT).show();
			} else {
				SendComment(comment);
			}
		} else if (v == tv_comment_more) {
			Intent intent = new Intent();
			intent.setClass(this, ActivityComment.class);
			// Passes the id from the launching intent rather than the one in userInfo.
			intent.putExtra("user_id", user_id);
			startActivity(intent);
		}
	}

	/**
	 * Handles the block and report actions sent to this page; both need userInfo to have loaded.
	 */
	public class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every open profile page receives it; only the one whose popup sent it acts
			if (intent.getIntExtra("page", 0) != System.identityHashCode(ActivityUserHomePage.this)) {
				return;
			}
			if (action.equals("com.syvetor.lgbtwho.userpage_block")) {
				// is_blocked picks between blocking and unblocking; any value other than 0 or 1
				// does nothing.
				if (userInfo.is_blocked == 0) {
					BlockUser();
				} else if (userInfo.is_blocked == 1) {
					UnBlockUser();
				}
			} else if (action.equals("com.syvetor.lgbtwho.userpage_report")) {
				ReportUser();
			}
		}
	}

	/**
	 * Holds prebuilt photo views; each page object is the view itself, so isViewFromObject
	 * compares by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<ImageView> mListViews;

		public MyViewPagerAdapter(List<ImageView> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * Removes the page's view from the pager; the views stay in the list and can be added
		 * again later.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public Object instantiateItem(ViewGroup arg0, int arg1) {
			// Adds the prebuilt view for this position and returns it as the page key.
			arg0.addView(mListViews.get(arg1), 0);
			ImageView view = mListViews.get(arg1);
			return mListViews.get(arg1);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}
	}
}
