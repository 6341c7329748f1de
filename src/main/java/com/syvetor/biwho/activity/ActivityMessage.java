/*
 * Shows a one-to-one chat with the user whose id arrives in the launching intent, and lets the
 * user send text and pictures to them. On create it registers a receiver for incoming message
 * broadcasts and fetches the conversation from the server. It stores the reply in the local
 * database through DbMessage, then reads it back from that database per_page rows at a time.
 * messageInfoList_temp keeps the loaded rows with the newest at index 0, and initData_show
 * rebuilds messageInfoList from it oldest first with time headers; the adapter draws
 * messageInfoList only. Outgoing messages go through SendMessage, which sends over the websocket
 * and at once stores a pending row (state 0). The send callbacks later mark that row sent (1) or
 * failed (2).
 */
package com.syvetor.biwho.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetor.biwho.R;
import com.syvetor.biwho.common.GlideLoader;
import com.syvetor.biwho.common.WrapContentLinearLayoutManager;
import com.syvetor.biwho.dbutils.DbMessage;
import com.syvetor.biwho.model.MessageInfoSub;
import com.syvetor.biwho.model.MessageInfoSubList;
import com.syvetor.biwho.model.PhotoInfo;
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.net.BaseCallback;
import com.syvetor.biwho.net.Result;
import com.syvetor.biwho.recyclerview.SwipeRecyclerView;
import com.syvetor.biwho.recyclerview.SwipeRecyclerViewAdapter;
import com.syvetor.biwho.utils.AndroidUtils;
import com.syvetor.biwho.utils.DoubleUtils;
import com.syvetor.biwho.utils.MarketUtils;
import com.syvetor.biwho.websocket.ICallback;
import com.syvetor.biwho.websocket.WsManagerNew;
import com.syvetor.biwho.websocket.WsSendInfo;
import com.squareup.picasso.Picasso;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * sp, token and dialog_loading_1 are not declared here and come from ActivityBase. The click
 * listener serves the send text and send picture buttons. The refresh listener serves
 * pull-to-refresh, which loads older messages.
 */
public class ActivityMessage extends ActivityBase implements View.OnClickListener, SwipeRecyclerView.OnRefreshAndLoadListener {

    /**
     * Passed to the image selector in FaBuTuPian and matched in onActivityResult to pick out the
     * selector's result.
     */
    public static final int REQUEST_CODE = 1000;

    private Context mContext;
    /**
     * Pixel width of the default display, set in onCreate before any adapter exists. The adapter's
     * field initializers and picture sizing read it, so it must be set before the first
     * MyMessageAdapter is built.
     */
    private int ScreenWidth; //获取屏幕分辨率宽度
    private TextView tv_send;
    private EditText et_content;
    private ImageView img_send_pic;
    private DbMessage dbMessage;

    private WrapContentLinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private SwipeRecyclerView listview;
    private MyMessageAdapter messageAdapter;
    /**
     * The rows the adapter draws, oldest first, so adapter position i is index i here.
     * initData_show replaces it with a new list each time.
     */
    private List<MessageInfoSub> messageInfoList;
    /**
     * The rows loaded so far with the newest at index 0: pages read from the database, plus
     * messages sent or received while the screen is open.
     */
    private List<MessageInfoSub> messageInfoList_temp;

    private String nickname;
    private String photo_url;
    private String photo_url_me;
    private int user_id;
    /**
     * Conversation id from the server reply. It stays 0 until QueryMessageInfo succeeds, and
     * MarkRead is only started from that reply when it is nonzero.
     */
    private int conv_id;
    /**
     * Smallest local message id for this user, read in onCreate and passed along with the server
     * query.
     */
    private int min_id = 0;
    /**
     * Number of rows each local database read adds to the list.
     */
    private int per_page = 20;
    /**
     * Chooses the branch in QueryMessageInfoLocal: 1 for the first load, 3 for loading an older
     * page. onRefresh sets it to 3 and nothing sets it back.
     */
    private int flash_type = 1;
    /**
     * While true, the list's touch listener consumes every touch, so the list cannot be scrolled
     * while an older page is merged in.
     */
    private boolean mIsRefreshing = false;

    private int total;

    //广播接收器
    private MyBroadcastReciver myReceiver;

    /**
     * The order of steps matters. Intent extras are read first, because the title uses nickname
     * and the database query uses user_id. dbMessage, ScreenWidth and the views all exist before
     * QueryMessageInfo starts the network call whose callback uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Must run before setTopTitle(nickname) and before selectMinIdByUserId(user_id), which
        // both read the fields it sets.
        initParam();
        // Android requires requestWindowFeature to be called before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_message);

        RelativeLayout container = (RelativeLayout) findViewById(R.id.layout);
        SetContentLayout(container);
        super.showTopLayout(true);
        super.showTitleOrImage(1);
        super.setTopTitle(nickname);
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.btn_back);
        super.onCreate(savedInstanceState);

        mContext = this;
        // Created before the receiver is registered and before QueryMessageInfo, since both of
        // them write to it.
        dbMessage = new DbMessage(this);
        //获取本地最小的消息id
        min_id = (int) dbMessage.selectMinIdByUserId(user_id);
        //获取屏幕的分辨率
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Display.getWidth returns pixels, and every width derived from ScreenWidth is in pixels
        // too.
        ScreenWidth = wm.getDefaultDisplay().getWidth();
        // 动态注册一个广播
        myReceiver = new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        // The same action string is checked again inside MyBroadcastReciver.onReceive.
        intentFilter.addAction("com.syvetor.lgbtwho.messagedetail");
        // Only senders holding the app's signature permission (the app's own socket) reach it
        mContext.registerReceiver(myReceiver, intentFilter, com.syvetor.biwho.Manifest.permission.C2D_MESSAGE, null);
        messageInfoList = new ArrayList<>();
        messageInfoList_temp = new ArrayList<>();
        // The stored photos JSON gives the user's own avatar: the first photo's URL. With no
        // photos, photo_url_me stays null and the right-hand bubbles keep the placeholder head
        // image.
        String photos = sp.getString("photos", "");
        List<PhotoInfo> photoList = MarketUtils.GetPhotoListByJson(photos);
        if ((photoList != null) && (photoList.size() > 0)) {
            photo_url_me = photoList.get(0).url;
        }
        // initView must come first, because QueryMessageInfo's callback sets the adapter on
        // listview and may disable mSwipeRefreshWidget.
        initView();
        QueryMessageInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver call in onCreate. Without it, the receiver would stay
        // registered with this finished Activity as its context.
        unregisterReceiver(myReceiver);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The two setFocusable calls are what let a TextView take focus, so requestFocus can move
        // focus off et_content.
        if (sp.getInt("is_vip", 0) == 0) {
            //让editText失去焦点
            tv_send.setFocusable(true);
            tv_send.setFocusableInTouchMode(true);
            tv_send.requestFocus();
        }
    }

    /**
     * 初始化数据
     */
    private void initParam() {
        // A missing user_id extra becomes 0. nickname and photo_url stay null when absent, and the
        // adapter checks photo_url for null before loading it.
        user_id = getIntent().getIntExtra("user_id", 0);
        nickname = getIntent().getStringExtra("nickname");
        photo_url = getIntent().getStringExtra("photo_url");
    }

    /**
     * 初始化界面
     */
    private void initView() {
        tv_send = (TextView) findViewById(R.id.tv_send);
        et_content = (EditText) findViewById(R.id.et_content);
        img_send_pic = (ImageView) findViewById(R.id.img_send_pic);
        tv_send.setOnClickListener(this);
        img_send_pic.setOnClickListener(this);

        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        listview = (SwipeRecyclerView) findViewById(R.id.listview);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.color1,
                R.color.color2, R.color.color3, R.color.color4);
        //设置样式刷新显示的位置
        mSwipeRefreshWidget.setProgressViewOffset(true, -50, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
                        .getDisplayMetrics()));
        mSwipeRefreshWidget.setSize(SwipeRefreshLayout.DEFAULT);
        // Links the swipe widget to the list. A pull then calls onRefresh, which loads an older
        // page.
        listview.setOnRefreshAndLoadListener(mSwipeRefreshWidget, this);
        listview.setHasFixedSize(true);
        // A vertical layout that is not reversed, so position 0 (the oldest message) is at the top
        // and the newest is at the bottom.
        mLayoutManager = new WrapContentLinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        listview.setLayoutManager(mLayoutManager);
        listview.setItemAnimator(new DefaultItemAnimator());
        // Returning true consumes the event, so the list ignores touches exactly while
        // mIsRefreshing is set.
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mIsRefreshing;
            }
        });
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Only changes the colour of the send button. onClick still trims and checks the
                // text itself, so a message of only spaces is tinted blue but never sent.
                if (s.toString().equals("")) {
                    tv_send.setTextColor(getResources().getColor(R.color.textcolor_gray));
                } else {
                    tv_send.setTextColor(getResources().getColor(R.color.textcolor_blue));
                }
            }
        });
        et_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if ((hasFocus) && (sp.getInt("is_vip", 0) == 1)) {

                }
            }
        });
    }

    /**
     * 获取聊天内容
     */
    private void QueryMessageInfo() {
        // Asks the server for page 1 with a page size of 9999 for this user, passing min_id. The
        // reply is not drawn directly: it is written to the database, and QueryMessageInfoLocal
        // then reads the first page back. On failure it stops the dialog and leaves the rest to
        // BaseCallback.onFail.
        if (dialog_loading_1 != null) {
            dialog_loading_1.create().show();
        }
        ApiClient.getApiService().queryMessageSubList(token, 1, 9999, user_id, min_id).enqueue(new BaseCallback<MessageInfoSubList>() {
            @Override
            protected void onSuccess(Call<Result<MessageInfoSubList>> call, MessageInfoSubList data) {
                if (dialog_loading_1 != null) {
                    dialog_loading_1.DialogStop();
                }
                if (data != null) {
                    //获取到会话标识
                    conv_id = data.conv_id;
                    // A zero conv_id means the reply named no conversation, so nothing is marked
                    // read.
                    if (conv_id != 0) {
                        MarkRead();
                    }
                    //将数据保存到本地
                    dbMessage.insertMessageListBySql(initData_insert(data.list));
                    // flash_type is still 1 at this point, so this call draws the first page and
                    // creates the adapter.
                    QueryMessageInfoLocal();
                }
            }

            @Override
            protected void onFail(Call<Result<MessageInfoSubList>> call, @Nullable Throwable t, @Nullable Response<Result<MessageInfoSubList>> response) {
                if (dialog_loading_1 != null) {
                    dialog_loading_1.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });
    }

    /**
     * 标记为已经读取
     */
    private void MarkRead() {
        // Marks conv_id read on the server. On success it broadcasts the refreshmessage action,
        // which is delivered only to receivers holding the C2D_MESSAGE permission. A failure falls
        // to BaseCallback's default handling, since onFail is not overridden.
        ApiClient.getApiService().markRead(token, conv_id).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void data) {
                Intent intent = new Intent();
                intent.setAction("com.syvetor.lgbtwho.refreshmessage");
                mContext.sendBroadcast(intent, com.syvetor.biwho.Manifest.permission.C2D_MESSAGE);
            }
        });
    }

    /**
     * 获取本地数据库中的原数据
     */
    private void QueryMessageInfoLocal() {
        // Older rows are those after all the rows shown, the ones sent and received here included
        int shown = (flash_type == 3) ? messageInfoList_temp.size() : 0;
        // Asks for page 1 with a page size of shown + per_page, so that older rows lie after the
        // ones already shown. Example: with 25 rows shown and per_page 20, it reads 45 rows and
        // keeps indexes 25 to 44. If the database holds only 30 rows, indexes 25 to 29 are kept (5
        // rows).
        List<MessageInfoSub> tempList = dbMessage.selectMessageInfoByUserId(user_id, 1, shown + per_page);
        // Math.min keeps subList in range when the database has no more rows than are shown: with
        // 25 shown and 20 read, subList(20, 20) is empty. The copy detaches the result from its
        // backing list, so later inserts at index 0 change only this list.
        tempList = new ArrayList<>(tempList.subList(Math.min(shown, tempList.size()), tempList.size()));
        // First load: the page becomes messageInfoList_temp, a new adapter is attached, and the
        // list scrolls to its end so the newest message is visible.
        if (flash_type == 1) {
            if ((tempList != null) && (tempList.size() > 0)) {
                messageInfoList_temp = tempList;
                initData_show(messageInfoList_temp);
                messageAdapter = new MyMessageAdapter();
                listview.setAdapter(messageAdapter);
                listview.scrollToPosition(messageInfoList.size());
            } else {
                // No stored rows at all, so pull-to-refresh is switched off, since there is
                // nothing older to load.
                mSwipeRefreshWidget.setEnabled(false);
            }
        } else if (flash_type == 3) {
            // The flags are cleared before the result is checked, so touches resume and the
            // spinner stops even when no older rows are found.
            mIsRefreshing = false;
            mSwipeRefreshWidget.setRefreshing(false);
            if ((tempList != null) && (tempList.size() > 0)) {
                for (int i = 0; i < tempList.size(); i++) {
                    // messageInfoList_temp is newest first, so the older rows belong at its end.
                    // After initData_show reverses the list, they appear at the top.
                    messageInfoList_temp.add(tempList.get(i));
                }
                initData_show(messageInfoList_temp);
                if (messageAdapter != null) {
                    messageAdapter.notifyDataSetChanged();
                    // The n older rows now occupy positions 0 to n-1. Position n is the message
                    // that was at the top before, so the view stays near where the user was.
                    // Example: loading 20 rows scrolls to position 20.
                    listview.scrollToPosition(tempList.size());
                }
            } else {
                // No older rows are left, so pull-to-refresh stays disabled for the rest of this
                // screen's life.
                mSwipeRefreshWidget.setEnabled(false);
            }
        }
    }

    /**
     * 将请求到的数据处理成本地保存的格式
     * @param dataList
     * @return
     */
    private List<MessageInfoSub> initData_insert(List<MessageInfoSub> dataList) {
        // Changes the given models in place and returns a new list holding the same objects. Each
        // row is owned by user_id and marked sent (state 1). A message from the chat partner gets
        // type 2, and a message to them gets type 1. A row matching neither keeps the type it
        // arrived with.
        List<MessageInfoSub> tempList = new ArrayList<>();
        MessageInfoSub model;
        for (int i = 0; i < dataList.size(); i++) {
            model = dataList.get(i);
            model.user_id = user_id;
            model.state = 1;
            if (model.from_id == user_id) {
                model.type = 2;
            } else if (model.to_id == user_id) {
                model.type = 1;
            }
            // time is in seconds and Date takes milliseconds, hence the factor 1000. The pattern
            // must match the one initData_show uses to parse addtime, or the time headers and age
            // checks fail silently.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date dt = new Date(model.time * 1000);
            model.addtime = sdf.format(dt);
            tempList.add(model);
        }
        return tempList;
    }

    /**
     * 将原数据转成可以正常显示的数据
     */
    private void initData_show(List<MessageInfoSub> dataList) {
        // Rebuilds messageInfoList by walking dataList backwards. Example: [c, b, a] with c newest
        // becomes [a, b, c]. The adapter reads the field on every bind, so notifyDataSetChanged
        // after this call sees the new list.
        messageInfoList = new ArrayList<>();
        MessageInfoSub model;
        for (int i = dataList.size() - 1; i >= 0; i--) {
            messageInfoList.add(dataList.get(i));
            model = dataList.get(i);
            // A picture message whose dateDiff with "hh" exceeds 24 has its stored content
            // replaced by the pic_before1 string. Only the database row changes: the model in this
            // list keeps its picture until the rows are read from the database again.
            if (MarketUtils.CheckMessageType(model.message) == 2) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                try {
                    Date begin_date = sdf.parse(model.addtime);
                    Calendar begin_calendar = Calendar.getInstance();
                    begin_calendar.setTime(begin_date);

                    Date end_date = new Date();
                    Calendar end_calendar = Calendar.getInstance();
                    end_calendar.setTime(end_date);

                    if (MarketUtils.dateDiff("hh", begin_calendar, end_calendar) > 24) {
                        dbMessage.updateMessageContent(getResources().getString(R.string.pic_before1), model.id);
                    }
                } catch (Exception e) {

                }
            }
        }
        String tempDate = "";
        for (int i = 0; i < messageInfoList.size(); i++) {
            model = messageInfoList.get(i);
            // The first message always gets a time header and becomes the reference time.
            if (tempDate.equals("")) {
                tempDate = model.addtime;
                model.show_time = true;
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                try {
                    Date begin_date = sdf.parse(tempDate);
                    Calendar begin_calendar = Calendar.getInstance();
                    begin_calendar.setTime(begin_date);

                    Date end_date = sdf.parse(model.addtime);
                    Calendar end_calendar = Calendar.getInstance();
                    end_calendar.setTime(end_date);

                    // Each message is compared with the last message that got a header, not with
                    // the message just before it. Example: with dateDiff values of 4, 9 and 12
                    // from the reference, only the third message gets a header, and it becomes the
                    // new reference.
                    if (MarketUtils.dateDiff("mi", begin_calendar, end_calendar) > 10) {
                        tempDate = model.addtime;
                        model.show_time = true;
                    } else {
                        model.show_time = false;
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * 发送文字聊天消息
     * @param ss
     */
    private void SendMessage(String ss) {
        // Sends text over the websocket and shows it at once as a pending row. Both the websocket
        // reply and the failure callback find that row again by reqId.
        WsSendInfo model = new WsSendInfo();
        model.type = "chat";
        model.to_id = String.valueOf(user_id);
        model.text = ss;
        model.reqCount = 1;

        // The counter is new on each call, so getAndIncrement returns the current uptime in
        // milliseconds. That value is the reqId shared by the outgoing request, the local row and
        // the reply.
        AtomicLong seqId = new AtomicLong(SystemClock.uptimeMillis());
        long tempId = seqId.getAndIncrement();
        model.reqId = tempId;
        WsManagerNew.getInstance().sendReq(model, new ICallback() {
            @Override
            public void onSuccess(Object o) {
                try {
                    // The reply JSON carries the server message id as "id" and the echoed request
                    // id as "_id". The database row is updated by reqId, and the first matching
                    // row in the list is marked sent. If the reply cannot be parsed, the exception
                    // is swallowed and the row stays pending.
                    JSONObject jsonObject = new JSONObject(String.valueOf(o));
                    int msg_id = AndroidUtils.getJsonInt(jsonObject, "id", 0);
                    long reqId_1 = AndroidUtils.getJsonLong(jsonObject, "_id", 0);
                    dbMessage.updateMessageInfo(msg_id, reqId_1);

                    for (int i = 0; i < messageInfoList.size(); i++) {
                        MessageInfoSub model = messageInfoList.get(i);
                        if (model.reqId == reqId_1) {
                            model.state = 1;
                            break;
                        }
                    }
                    if (messageAdapter != null) {
                        messageAdapter.notifyDataSetChanged();
                    }

                    Intent intent = new Intent();
                    intent.setAction("com.syvetor.lgbtwho.refreshmessage");
                    mContext.sendBroadcast(intent, com.syvetor.biwho.Manifest.permission.C2D_MESSAGE);
                } catch (Exception e) {

                }
            }
            @Override
            public void onFail(WsSendInfo sendInfo, String msg) {
                // Only the message "error" marks the row failed (state 2) in memory and in the
                // database, which shows the retry icon. Any other message is shown as a toast, and
                // the row stays pending.
                if (msg.equals("error")) {
                    for (int i = 0; i < messageInfoList.size(); i++) {
                        MessageInfoSub tempModel = messageInfoList.get(i);
                        if (tempModel.reqId == sendInfo.reqId) {
                            tempModel.state = 2;
                            dbMessage.updateMessageStateByReqId(tempModel.reqId, 2);
                            break;
                        }
                    }
                    if (messageAdapter != null) {
                        messageAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }, 10000);
        // The local row has id 0 until the reply supplies the server id. Type 1 is this user's own
        // outgoing message, which the adapter draws on the right with a status icon.
        MessageInfoSub messageInfo = new MessageInfoSub();
        messageInfo.id = 0;
        messageInfo.reqId = tempId;
        messageInfo.user_id = user_id;
        messageInfo.type = 1;
        messageInfo.message = ss;
        long time = System.currentTimeMillis() / 1000;
        messageInfo.time = time;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date dt = new Date(time * 1000);
        messageInfo.addtime = sdf.format(dt);
        messageInfo.state = 0;
        dbMessage.insertMessageInfoBySql(messageInfo);
        // Inserted at index 0 because messageInfoList_temp is newest first. initData_show then
        // places the message last, at the bottom.
        messageInfoList_temp.add(0,messageInfo);
        initData_show(messageInfoList_temp);
        // The adapter is still null when the first load found no rows, so the first message sent
        // creates it here.
        if (messageAdapter == null) {
            messageAdapter = new MyMessageAdapter();
            listview.setAdapter(messageAdapter);
        } else {
            messageAdapter.notifyDataSetChanged();
        }
        listview.scrollToPosition(messageInfoList.size());
        // Clearing the text also runs afterTextChanged, which turns the send button grey again.
        et_content.setText("");
    }

    /**
     * 发送图片到聊天室
     */
    private ArrayList<String> path = new ArrayList<>();
    /**
     * Creates the photo folder on external storage if needed, then opens a single-select picker
     * with a camera option. A fresh empty path list means nothing is preselected. The chosen file
     * comes back in onActivityResult under REQUEST_CODE.
     */
    private void FaBuTuPian() {
        path = new ArrayList<>();
        File dir = new File(Environment.getExternalStorageDirectory() + "/lgbtwho/photo/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        ImageConfig imageConfig = new ImageConfig.Builder(new GlideLoader())
                .steepToolBarColor(getResources().getColor(R.color.black))
                .titleBgColor(getResources().getColor(R.color.black))
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                .titleTextColor(getResources().getColor(R.color.white))
                .singleSelect()//设为单选模式
                .pathList(path)//记录已选图片
                .filePath("/lgbtwho/photo")
                .showCamera()// 显示相机
                .requestCode(REQUEST_CODE)
                .build();
        ImageSelector.open(ActivityMessage.this, imageConfig);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        if (v == tv_send) {
            if (!MarketUtils.isNetConnect()) {
                Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                return;
            }
            String content = et_content.getEditableText().toString().trim();
            if (!content.equals("")) {
                SendMessage(content);
            }
        } else if (v == img_send_pic) {
            insertDummyContactWrapper();
        }
    }

    /**
     * Matched in onRequestPermissionsResult to resume opening the picker once the user answers.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void insertDummyContactWrapper() {
        int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_ASK_PERMISSIONS);
            return;
        }
        FaBuTuPian();
    }

    @Override
    public void onUpLoad() {

    }

    @Override
    public void onRefresh() {
        flash_type = 3;
        mIsRefreshing = true;
        QueryMessageInfoLocal();
    }

    @Override
    public void TopLeftButtonClick() {
        ActivityMessage.this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen and returns true, so the event is not passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Only the first result, read access, is checked. If it is denied, the picker
                // simply does not open.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    FaBuTuPian();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selector returns its picks as the string list "select_result". Since the picker is
        // single-select, only the first path is used.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            List<String> pathList = data.getStringArrayListExtra("select_result");
            if ((pathList != null) && (pathList.size() > 0)) {
                String pathStr = pathList.get(0);
                OperatePicture(pathStr);
            }
        }
    }

    /**
     * 将图片转成base64位字符串并发送
     * @param path
     */
    private void OperatePicture(String path) {
        // A file whose type GetPictureType does not recognise, or that cannot be decoded, shows
        // the picture_tip toast. A path that no longer exists is ignored without a message.
        String type = MarketUtils.GetPictureType(path);
        if (TextUtils.isEmpty(type)) {
            Toast.makeText(mContext, getResources().getString(R.string.picture_tip), Toast.LENGTH_SHORT).show();
        } else {
            File mFile = new File(path); //选中的图片文件
            if (mFile.exists()) {
                // Upright (EXIF) and subsampled, so that a large camera photo fits in memory
                Bitmap bitmap = MarketUtils.decodeBitmap(path);
                if (bitmap == null) {
                    Toast.makeText(mContext, getResources().getString(R.string.picture_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                int picWidth = bitmap.getWidth();
                int picHeight = bitmap.getHeight();
                int tempWidth;
                // Width is capped at 512 px and height scales by the same ratio. Example:
                // 2048×1536 gives a ratio of 0.25 and a size of 512×384, while 300×200 stays
                // 300×200.
                if (picWidth > 512) {
                    tempWidth = 512;
                } else {
                    tempWidth = picWidth;
                }
                int tempHeight = (int) (picHeight * DoubleUtils.div(tempWidth, picWidth));
                String base64Str = MarketUtils.bitmapToBase64(Bitmap.createScaledBitmap(bitmap, tempWidth, tempHeight, true));
                // The picture is sent as an ordinary chat text: the pic_before string followed by
                // base64. The adapter strips that prefix again before decoding.
                SendMessage(getResources().getString(R.string.pic_before) + base64Str);
            }
        }
    }

    /**
     * 广播接收器
     *
     */
    public class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.syvetor.lgbtwho.messagedetail")) {
                int from_id = intent.getIntExtra("from_id", 0);
                int message_id = intent.getIntExtra("message_id", 0);
                // Missing extras default to 0, so a message without "time" gets an addtime
                // computed from 0.
                long time = intent.getLongExtra("time", 0);
                String content = intent.getStringExtra("content");
                if (from_id == user_id) {
                    MessageInfoSub messageInfo = new MessageInfoSub();
                    messageInfo.id = message_id;
                    messageInfo.reqId = 0;
                    messageInfo.user_id = user_id;
                    messageInfo.type = 2;
                    messageInfo.message = content;
                    messageInfo.time = time;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date dt = new Date(time * 1000);
                    messageInfo.addtime = sdf.format(dt);
                    messageInfo.state = 1;
                    dbMessage.insertMessageInfoBySql(messageInfo);
                    messageInfoList_temp.add(0, messageInfo);
                    initData_show(messageInfoList_temp);
                    if (messageAdapter == null) {
                        messageAdapter = new MyMessageAdapter();
                        listview.setAdapter(messageAdapter);
                    } else {
                        messageAdapter.notifyDataSetChanged();
                        // The list jumps to the new message only when the user was already at the
                        // bottom, so reading older messages is not interrupted.
                        if (MarketUtils.isSlideToBottom(listview)) {
                            listview.scrollToPosition(messageAdapter.getItemCount() - 1);
                        }
                    }
                    // Marks the conversation read again on every message accepted from this user.
                    MarkRead();
                }
            }
        }
    }

    /**
     * Draws messageInfoList with one extra last row. Type 1 rows (own messages) use the right
     * layout with a send status, and all others use the left layout with the partner's avatar.
     * isFullScreen, footerHolder and the footer and null holders come from
     * SwipeRecyclerViewAdapter.
     */
    public class MyMessageAdapter extends SwipeRecyclerViewAdapter {

        protected static final int TYPE_ITEM_1 = 10;
        protected static final int TYPE_ITEM_2 = 11;
        private static final int TYPE_NULL = -1;
        private static final int TYPE_FOOTER = 1;
        /**
         * Maximum width in pixels of a pending or failed text bubble. Example: on a 1080 px screen
         * where dip2px gives 60 and 105, it is (1020 × 0.8) − 105 = 711.
         */
        private int tempWidth = (int) (((ScreenWidth - MarketUtils.dip2px(mContext, 20)) * 0.8) - (MarketUtils.dip2px(mContext, 35)));
        /**
         * Width of the placeholder shown for expired or undecodable pictures, which are drawn 1.22
         * times as tall. Example: 1080 px gives 432 × 527.
         */
        private int picMaxWidth = (int) (ScreenWidth * 0.4);

        @Override
        public int getItemViewType(int position) {
            int type;
            // The last position is the extra row: a loading footer when isFullScreen is set,
            // otherwise an empty TextView. Every earlier position indexes messageInfoList.
            if (!isFullScreen && (position + 1) == getItemCount()) {
                type = TYPE_NULL;
            } else if (isFullScreen && (position + 1) == getItemCount()) {
                type = TYPE_FOOTER;
            } else {
                MessageInfoSub model = messageInfoList.get(position);
                if (model.type == 1) {
                    type = TYPE_ITEM_2;
                } else {
                    type = TYPE_ITEM_1;
                }
            }
            return type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == TYPE_FOOTER) {
                // Inflating with a null parent drops the layout parameters from the XML, so width
                // and height are set here explicitly.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refresh_footer, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                footerHolder = new FooterViewHolder(view);
                holder = footerHolder;
            } else if (viewType == TYPE_NULL) {
                TextView tx = new TextView(parent.getContext());
                holder = new NullViewHolder(tx);
            } else if (viewType == TYPE_ITEM_1) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_left, null);
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new ItemViewHolder_1(v);
            } else if (viewType == TYPE_ITEM_2) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_right, null);
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new ItemViewHolder_2(v);
            }
            return holder;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FooterViewHolder) {
                FooterViewHolder h = (FooterViewHolder) holder;
                // The footer's progress view is always hidden, since older messages come from
                // pull-to-refresh at the top.
                h.footerRiv.setVisibility(View.GONE);
            } else if (holder instanceof ItemViewHolder_1) {
                final MessageInfoSub model = messageInfoList.get(position);
                if (model.show_time) {
                    ((ItemViewHolder_1) holder).tv_time.setVisibility(View.VISIBLE);
                    ((ItemViewHolder_1) holder).tv_time.setText(MarketUtils.CompareDate(model.addtime));
                } else {
                    ((ItemViewHolder_1) holder).tv_time.setVisibility(View.GONE);
                }

                if ((photo_url != null) && (!photo_url.equals(""))) {
                    Picasso.with(mContext).load(photo_url).placeholder(R.mipmap.head_default).into(((ItemViewHolder_1) holder).img_head);
                }

                // CheckMessageType 1 marks a text message, rendered through Html.fromHtml. Any
                // other result is treated as a picture.
                if (MarketUtils.CheckMessageType(model.message) == 1) {
                    ((ItemViewHolder_1) holder).layout_text.setVisibility(View.VISIBLE);
                    ((ItemViewHolder_1) holder).layout_picture.setVisibility(View.GONE);
                    ((ItemViewHolder_1) holder).tv_content.setText(Html.fromHtml(model.message));
                } else {
                    ((ItemViewHolder_1) holder).layout_text.setVisibility(View.GONE);
                    ((ItemViewHolder_1) holder).layout_picture.setVisibility(View.VISIBLE);
                    // The pic_before1 text is what initData_show writes for pictures older than
                    // its limit, so these rows show the expired placeholder instead.
                    if (model.message.indexOf(getResources().getString(R.string.pic_before1)) >= 0) {
                        ((ItemViewHolder_1) holder).cardview_pic.setVisibility(View.GONE);
                        ((ItemViewHolder_1) holder).layout_picture_noinfo.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picMaxWidth, (int) (picMaxWidth * 1.22));
                        ((ItemViewHolder_1) holder).layout_picture_noinfo.setLayoutParams(params);
                        ((ItemViewHolder_1) holder).tv_msg_noinfo.setText(getResources().getString(R.string.pic_overtime_tip));
                    } else {
                        ((ItemViewHolder_1) holder).cardview_pic.setVisibility(View.VISIBLE);
                        ((ItemViewHolder_1) holder).layout_picture_noinfo.setVisibility(View.GONE);
                        // Strips the pic_before prefix that OperatePicture adds, then decodes the
                        // rest. A null result shows the failed placeholder.
                        Bitmap bitmap = MarketUtils.base64ToBitmap(model.message.substring(getResources().getString(R.string.pic_before).length()));
                        if (bitmap != null) {
                            int tempW = bitmap.getWidth();
                            int tempH = bitmap.getHeight();
                            // CalculateImageWidthHeight gives the display size from the screen
                            // width and the picture's size.
                            Pair<Integer,Integer> pair = MarketUtils.CalculateImageWidthHeight(ScreenWidth, tempW, tempH);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pair.first, pair.second);
                            ((ItemViewHolder_1) holder).img_picture.setLayoutParams(params);
                            ((ItemViewHolder_1) holder).img_picture.setImageBitmap(bitmap);
                            ((ItemViewHolder_1) holder).img_picture.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, ActivityShowPicture.class);
                                    // Passes the whole message, prefix included, to the
                                    // full-screen viewer.
                                    intent.putExtra("base64Pic", model.message);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            ((ItemViewHolder_1) holder).cardview_pic.setVisibility(View.GONE);
                            ((ItemViewHolder_1) holder).layout_picture_noinfo.setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picMaxWidth, (int) (picMaxWidth * 1.22));
                            ((ItemViewHolder_1) holder).layout_picture_noinfo.setLayoutParams(params);
                            ((ItemViewHolder_1) holder).tv_msg_noinfo.setText(getResources().getString(R.string.pic_failed_tip));
                        }
                    }
                }
            } else if (holder instanceof ItemViewHolder_2) {
                final MessageInfoSub model = messageInfoList.get(position);
                if (model.show_time) {
                    ((ItemViewHolder_2) holder).tv_time.setVisibility(View.VISIBLE);
                    ((ItemViewHolder_2) holder).tv_time.setText(MarketUtils.CompareDate(model.addtime));
                } else {
                    ((ItemViewHolder_2) holder).tv_time.setVisibility(View.GONE);
                }

                if ((photo_url_me != null) && (!photo_url_me.equals(""))) {
                    Picasso.with(mContext).load(photo_url_me).placeholder(R.mipmap.head_default).into(((ItemViewHolder_2) holder).img_head);
                }

                // State 0 shows the spinner, 1 shows nothing, and 2 shows the error icon, which
                // retries the send on click. Other states leave both views as the recycled holder
                // had them.
                if (model.state == 0) {
                    ((ItemViewHolder_2) holder).img_error.setVisibility(View.GONE);
                    ((ItemViewHolder_2) holder).progressBar.setVisibility(View.VISIBLE);
                    ((ItemViewHolder_2) holder).tv_content.setMaxWidth(tempWidth);
                } else if (model.state == 1) {
                    ((ItemViewHolder_2) holder).img_error.setVisibility(View.GONE);
                    ((ItemViewHolder_2) holder).progressBar.setVisibility(View.GONE);
                } else if (model.state == 2) {
                    ((ItemViewHolder_2) holder).img_error.setVisibility(View.VISIBLE);
                    ((ItemViewHolder_2) holder).progressBar.setVisibility(View.GONE);
                    ((ItemViewHolder_2) holder).tv_content.setMaxWidth(tempWidth);
                    ((ItemViewHolder_2) holder).img_error.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row shows as pending again straight away. The retry reuses the
                            // row's reqId, so the reply's "_id" matches the stored row for
                            // updateMessageInfo.
                            model.state = 0;
                            messageAdapter.notifyDataSetChanged();
                            WsSendInfo sendInfo = new WsSendInfo();
                            sendInfo.type = "chat";
                            sendInfo.to_id = String.valueOf(user_id);
                            sendInfo.text = model.message;
                            sendInfo.reqCount = 1;
                            sendInfo.reqId = model.reqId;
                            WsManagerNew.getInstance().sendReq(sendInfo, new ICallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(String.valueOf(o));
                                        int msg_id = AndroidUtils.getJsonInt(jsonObject, "id", 0);
                                        long reqId_1 = AndroidUtils.getJsonLong(jsonObject, "_id", 0);
                                        dbMessage.updateMessageInfo(msg_id, reqId_1);
                                        model.state = 1;
                                        if (messageAdapter != null) {
                                            messageAdapter.notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                                @Override
                                public void onFail(WsSendInfo sendInfo, String msg) {
                                    // As in SendMessage, only "error" marks the row failed again.
                                    // Here the change is made in memory only, and other messages
                                    // leave the row pending.
                                    if (msg.equals("error")) {
                                        model.state = 2;
                                        if (messageAdapter != null) {
                                            messageAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }, 10000);
                        }
                    });
                }

                if (MarketUtils.CheckMessageType(model.message) == 1) {
                    ((ItemViewHolder_2) holder).layout_text.setVisibility(View.VISIBLE);
                    ((ItemViewHolder_2) holder).layout_picture.setVisibility(View.GONE);
                    ((ItemViewHolder_2) holder).tv_content.setText(Html.fromHtml(model.message));
                } else {
                    ((ItemViewHolder_2) holder).layout_text.setVisibility(View.GONE);
                    ((ItemViewHolder_2) holder).layout_picture.setVisibility(View.VISIBLE);
                    if (model.message.indexOf(getResources().getString(R.string.pic_before1)) >= 0) {
                        ((ItemViewHolder_2) holder).cardview_pic.setVisibility(View.GONE);
                        ((ItemViewHolder_2) holder).layout_picture_noinfo.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picMaxWidth, (int) (picMaxWidth * 1.22));
                        ((ItemViewHolder_2) holder).layout_picture_noinfo.setLayoutParams(params);
                        ((ItemViewHolder_2) holder).tv_msg_noinfo.setText(getResources().getString(R.string.pic_overtime_tip));
                    } else {
                        ((ItemViewHolder_2) holder).cardview_pic.setVisibility(View.VISIBLE);
                        ((ItemViewHolder_2) holder).layout_picture_noinfo.setVisibility(View.GONE);
                        Bitmap bitmap = MarketUtils.base64ToBitmap(model.message.substring(getResources().getString(R.string.pic_before).length()));
                        if (bitmap != null) {
                            int tempW = bitmap.getWidth();
                            int tempH = bitmap.getHeight();
                            Pair<Integer,Integer> pair = MarketUtils.CalculateImageWidthHeight(ScreenWidth, tempW, tempH);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pair.first, pair.second);
                            ((ItemViewHolder_2) holder).img_picture.setLayoutParams(params);
                            ((ItemViewHolder_2) holder).img_picture.setImageBitmap(bitmap);
                            ((ItemViewHolder_2) holder).img_picture.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only a sent picture opens the full-screen viewer. A pending
                                    // or failed one ignores taps.
                                    if (model.state == 1) {
                                        Intent intent = new Intent();
                                        intent.setClass(mContext, ActivityShowPicture.class);
                                        intent.putExtra("base64Pic", model.message);
                                        startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            ((ItemViewHolder_2) holder).cardview_pic.setVisibility(View.GONE);
                            ((ItemViewHolder_2) holder).layout_picture_noinfo.setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picMaxWidth, (int) (picMaxWidth * 1.22));
                            ((ItemViewHolder_2) holder).layout_picture_noinfo.setLayoutParams(params);
                            ((ItemViewHolder_2) holder).tv_msg_noinfo.setText(getResources().getString(R.string.pic_failed_tip));
                        }
                    }
                }
            }
        }

        @Override
        public int GetItemCount() {
            return messageInfoList.size();
        }

        /**
         * Holds the views of a message from the chat partner (left layout).
         */
        public class ItemViewHolder_1 extends RecyclerView.ViewHolder {
            public TextView tv_time;
            public TextView tv_content;
            public ImageView img_head;
            public LinearLayout layout_text;
            public LinearLayout layout_picture;
            public CardView cardview_pic;
            public ImageView img_picture;
            public LinearLayout layout_picture_noinfo;
            public TextView tv_msg_noinfo;
            public ItemViewHolder_1(View v) {
                super(v);
                this.tv_time = (TextView) v.findViewById(R.id.tv_time);
                this.tv_content = (TextView) v.findViewById(R.id.tv_content);
                this.img_head = (ImageView) v.findViewById(R.id.img_head);
                this.layout_text = (LinearLayout) v.findViewById(R.id.layout_text);
                this.layout_picture = (LinearLayout) v.findViewById(R.id.layout_picture);
                this.cardview_pic = (CardView) v.findViewById(R.id.cardview_pic);
                this.img_picture = (ImageView) v.findViewById(R.id.img_picture);
                this.layout_picture_noinfo = (LinearLayout) v.findViewById(R.id.layout_picture_noinfo);
                this.tv_msg_noinfo = (TextView) v.findViewById(R.id.tv_msg_noinfo);
            }
        }

        /**
         * Holds the views of an own message (right layout). It adds the error icon and the
         * progress spinner that show the send state.
         */
        public class ItemViewHolder_2 extends RecyclerView.ViewHolder {
            public TextView tv_time;
            public TextView tv_content;
            public ImageView img_error;
            public ProgressBar progressBar;
            public ImageView img_head;
            public LinearLayout layout_text;
            public LinearLayout layout_picture;
            public CardView cardview_pic;
            public ImageView img_picture;
            public LinearLayout layout_picture_noinfo;
            public TextView tv_msg_noinfo;
            public ItemViewHolder_2(View v) {
                super(v);
                this.tv_time = (TextView) v.findViewById(R.id.tv_time);
                this.tv_content = (TextView) v.findViewById(R.id.tv_content);
                this.img_error = (ImageView) v.findViewById(R.id.img_error);
                this.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
                this.img_head = (ImageView) v.findViewById(R.id.img_head);
                this.layout_text = (LinearLayout) v.findViewById(R.id.layout_text);
                this.layout_picture = (LinearLayout) v.findViewById(R.id.layout_picture);
                this.cardview_pic = (CardView) v.findViewById(R.id.cardview_pic);
                this.img_picture = (ImageView) v.findViewById(R.id.img_picture);
                this.layout_picture_noinfo = (LinearLayout) v.findViewById(R.id.layout_picture_noinfo);
                this.tv_msg_noinfo = (TextView) v.findViewById(R.id.tv_msg_noinfo);
            }
        }
    }
}
