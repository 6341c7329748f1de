/*
 * Handles a tap on a notification by setting the "click_notification" flag in the "setting"
 * preferences and then opening either the main screen, if the stored "isAppRunning" flag is true,
 * or the splash screen otherwise.
 */
package com.syvetor.biwho.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.syvetor.biwho.activity.ActivityMain;
import com.syvetor.biwho.activity.ActivitySplash;

public class NotificationClickReceiver extends BroadcastReceiver {

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    @Override
    public void onReceive(Context context, Intent intent) {
        sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Defaults to false, so a missing flag sends the user through the splash screen.
        boolean isAppRunning = sp.getBoolean("isAppRunning",false);
        if (isAppRunning) {
            //进入APP  正在运行
            editor = sp.edit();
            editor.putBoolean("click_notification", true);
            // commit writes synchronously, so the flag is stored before the activity below is
            // started.
            editor.commit();

            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's context,
            // which is not an Activity.
            Intent newIntent = new Intent(context, ActivityMain.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(newIntent);
        }else{
            //APP未运行 从启动页进入
            editor = sp.edit();
            editor.putBoolean("click_notification", true);
            editor.commit();

            Intent newIntent = new Intent(context, ActivitySplash.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(newIntent);

        }
    }
}
