package com.syvetor.biwho.common;

import static com.syvetor.biwho.Jobs.push;
import static com.syvetor.biwho.Jobs.signIn;
import static com.syvetor.biwho.Jobs.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.syvetor.biwho.MyFirebaseMessagingService;
import com.syvetor.biwho.R;
import com.syvetor.biwho.activity.ActivityMain;
import com.syvetor.biwho.activity.ActivitySplash;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import biwho.host.Host;
import biwho.stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationClickReceiverTest {
    private static StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    /** A push arrives while the app is in the background; the user taps its notification. */
    private Intent tap(String type) throws PendingIntent.CanceledException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(push("hi", type));
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tapOpensTheTabOfThePush() throws Exception {
        int me = user("Tia", 2, "1990-05-01");
        server.setBio(me, "Hi");
        signIn(server.tokenFor(me));
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        ViewPager pager = main.get().findViewById(R.id.viewpager_main);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = new ComponentName(app, ActivityMain.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        main.pause().stop();
        Intent open = tap("like_you");
        assertEquals(ActivityMain.class.getName(), open.getComponent().getClassName());
        main.newIntent(open).restart().resume();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(Host.waitFor(() -> main.get().findViewById(R.id.layout_likeyou_data).isShown(), 10000));

        main.pause().stop();
        main.newIntent(tap("message")).restart().resume();
        assertEquals(2, pager.getCurrentItem());

        main.pause().stop().destroy();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        assertEquals(ActivitySplash.class.getName(), tap("message").getComponent().getClassName());
    }
}
