/*
 * Turns Firebase data messages into system notifications while the app is not in the foreground.
 * onMessageReceived scans the running tasks for this package and saves to the "setting"
 * preferences whether the app was running, along with the push type. It then builds a notification
 * whose tap sends a broadcast to NotificationClickReceiver. The notification id is read from
 * "notifacationId" (default 1) and is never changed here, so each new push replaces the one before
 * it. Messages that arrive in the foreground produce no notification, and a notification payload
 * is only logged.
 */
package com.syvetor.biwho;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.syvetor.biwho.activity.ActivityMain;
import com.syvetor.biwho.common.MyLifecycleHandler;
import com.syvetor.biwho.common.NotificationClickReceiver;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Read again for each message, and used both as the PendingIntent request code and as the
     * notify id.
     */
    private int id;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {


            // Matched against the top and base activity of each running task.
            String PackageName="com.syvetor.biwho";

            ActivityManager am = (ActivityManager) LGBTWhoApplication.getGlobalContext().getSystemService(LGBTWhoApplication.getGlobalContext().ACTIVITY_SERVICE);
            // Only the first 100 tasks returned are examined, and the loop stops at the first
            // match.
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
            boolean isAppRunning = false;
            for (ActivityManager.RunningTaskInfo info : list) {
                if (info.topActivity.getPackageName().equals(PackageName) || info.baseActivity.getPackageName().equals(PackageName)) {
                    isAppRunning = true;
                    break;
                }
            }
            // Whether to notify depends on MyLifecycleHandler; the task scan above only sets the
            // isAppRunning flag stored below.
            if (!MyLifecycleHandler.isApplicationInForeground()) {

                try {
                    // get returns null when a key is missing, and that null is passed on as the
                    // text or stored as push_type.
                    String text = remoteMessage.getData().get("message");
                    String type= remoteMessage.getData().get("type");
                    Context mContext=LGBTWhoApplication.getGlobalContext();
                    SharedPreferences sp=mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);

                    // With no stored value, id is 1, so the first push uses request code 1 and
                    // notify id 1.
                    id=sp.getInt("notifacationId",1);

                    NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notification;
                    String contentTitle = getResources().getString(R.string.app_name);

                    // Both branches store push_type and differ only in the isAppRunning value
                    // written.
                    if (isAppRunning) {
                        SharedPreferences.Editor editor=sp.edit();
                        editor.putBoolean("isAppRunning",true);
                        editor.putString("push_type",type);
                        editor.apply();

                    } else {
                        SharedPreferences.Editor editor=sp.edit();
                        editor.putBoolean("isAppRunning",false);
                        editor.putString("push_type",type);
                        editor.apply();
                    }


                    Intent notificationIntent = new Intent(mContext, NotificationClickReceiver.class);
                    // FLAG_UPDATE_CURRENT with the same request code reuses and updates an
                    // existing PendingIntent instead of creating another one.
                    PendingIntent contentIntent = PendingIntent.getBroadcast(mContext,id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Notification.Builder builder = new Notification.Builder(mContext);
                    // From Android 8 a notification shows only on a channel that the app created.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String channelId = getString(R.string.default_notification_channel_id);
                        // Creating a channel whose id already exists does not add a duplicate, so
                        // doing this on every message is harmless.
                        mNotificationManager.createNotificationChannel(new NotificationChannel(channelId, contentTitle, NotificationManager.IMPORTANCE_DEFAULT));
                        builder = new Notification.Builder(mContext, channelId);
                    }
                    // On API 16 and below, a fresh builder is used instead, the notification is
                    // also marked ongoing, and the older getNotification call builds it.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        notification = builder
                                .setAutoCancel(true)
                                .setContentTitle(contentTitle)
                                .setContentText(text)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setWhen(System.currentTimeMillis())
                                .setDefaults(Notification.DEFAULT_SOUND)
                                .setContentIntent(contentIntent)
                                .build();
                    } else {

                        notification = new Notification.Builder(mContext)
                                .setAutoCancel(true)
                                .setContentTitle(contentTitle)
                                .setContentText(text)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setWhen(System.currentTimeMillis())
                                .setDefaults(Notification.DEFAULT_SOUND)
                                .setContentIntent(contentIntent)
                                .setOngoing(true).getNotification();
                    }

                    // A notification still showing under the same id is replaced.
                    mNotificationManager.notify(id, notification);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }


        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // A notification payload is only logged; no notification is built for it here.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        // The job runs MyJobService through the Google Play driver, and the tag identifies the job
        // to the dispatcher.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    private void handleNow() {
        // The only work done here is a log line.
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, ActivityMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0, notification id 0 and FLAG_ONE_SHOT mean each call replaces the previous
        // notification, and its tap intent can fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("FCM Message")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses the same channel id as onMessageReceived.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
