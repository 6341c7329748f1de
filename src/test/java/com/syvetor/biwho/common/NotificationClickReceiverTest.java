/*
 * Checks where a tap on a push notification leads. The tap helper hands a push of a given type to
 * the app's messaging service, sends the content intent of the notification it posts, and returns
 * the activity that opens. With the main screen in the background, that same instance comes back
 * on the tab matching the push; with nothing running, the splash screen starts.
 */
package com.syvetor.biwho.common;

import static com.syvetor.biwho.Helpers.push;
import static com.syvetor.biwho.Helpers.signedInMain;
import static com.syvetor.biwho.Helpers.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.view.ViewPager;

import com.syvetor.biwho.MyFirebaseMessagingService;
import com.syvetor.biwho.R;
import com.syvetor.biwho.activity.ActivitySplash;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import biwho.host.Host;

@RunWith(RobolectricTestRunner.class)
public class NotificationClickReceiverTest {

    @BeforeClass
    public static void startServer() {
        Host.startServer();
    }

    /** A push arrives while the app is not in the foreground; the user taps its notification. The screen it opens. */
    private static Activity tap(String type) throws PendingIntent.CanceledException {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier notifications, so the one at index 0 is the one this push posts.
        nm.cancelAll();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(push("hi", type));
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        return Host.follow(5000);
    }

    @Test
    public void tapWhileRunningOpensTheTabOfThePush() throws Exception {
        Activity main = signedInMain(user("Tia", 2, "1990-05-01"));
        ViewPager pager = main.findViewById(R.id.viewpager_main);

        // Sends the app to the background before each tap, so the tap finds the main screen
        // running but not in front.
        Host.home();
        assertSame(main, tap("like_you"));
        // like_you opens tab 1 of the pager, and message opens tab 2.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(Host.waitFor(() -> main.findViewById(R.id.layout_likeyou_data).isShown(), 10000));

        Host.home();
        assertSame(main, tap("message"));
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void tapWhenNotRunningStartsTheSplash() throws Exception {
        // No main screen exists in this test, so the tap starts the app from its splash.
        assertEquals(ActivitySplash.class, tap("message").getClass());
    }
}
