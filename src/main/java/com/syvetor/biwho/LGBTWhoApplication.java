/*
 * Sets up process-wide state when the app starts: the logging tag and level, the API client, the
 * analytics SDK, an activity lifecycle handler and a foreground listener. Two static fields both
 * point at the running Application, and getGlobalContext returns null until onCreate has run. Each
 * return to the foreground reconnects the websocket and broadcasts a refresh action. One
 * CommentInfoList is also kept in memory through a plain setter and getter.
 */
package com.syvetor.biwho;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syvetor.biwho.common.ForegroundCallbacks;
import com.syvetor.biwho.common.MyLifecycleHandler;
import com.syvetor.biwho.model.CommentInfoList;
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.utils.VLog;
import com.syvetor.biwho.websocket.WsManagerNew;
import com.umeng.commonsdk.UMConfigure;

public class LGBTWhoApplication extends Application {



    private static LGBTWhoApplication instance;

    public static LGBTWhoApplication getInstance() {
        return instance;
    }

    private CommentInfoList commentInfos;

    @Override
    public void onCreate() {
        super.onCreate();
        // sInstance is set first so that getGlobalContext already works for everything initialized
        // below, including UMConfigure.init.
        sInstance=this;

        VLog.setTag("LGBTWho");
        VLog.setLevel(Log.WARN);

        ApiClient.init();

        // getInstance returns null until here, so anything run from ApiClient.init that calls
        // getInstance still gets null.
        instance = this;
        UMConfigure.init(LGBTWhoApplication.getGlobalContext(), UMConfigure.DEVICE_TYPE_PHONE, "");

        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
        initAppStatusListener();
    }

    private static LGBTWhoApplication sInstance;
    public static Context getGlobalContext() {
        return sInstance;
    }


    private void initAppStatusListener() {
        ForegroundCallbacks.init(this).addListener(new ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground() {
                WsManagerNew.getInstance().reconnect();
                //通知刷新用户信息
                Intent intent = new Intent();
                // Receivers must register for this exact action string to get the refresh
                // broadcast.
                intent.setAction("com.syvetor.lgbtwho.refreshuserinfo_1");
                LGBTWhoApplication.getGlobalContext().sendBroadcast(intent);

            }

            @Override
            public void onBecameBackground() {
            }
        });
    }

    /**
     * The list lives only in this object and is lost when the process ends.
     */
    public void set_commentInfo(CommentInfoList model) {
         this.commentInfos = model;
    }

    public CommentInfoList get_commentInfo() {
        return commentInfos;
    }
}
