/*
 * Checks that a data push becomes a notification only while the app is out of the foreground. One
 * service instance gets the same push twice. The first arrives with the splash screen set up and
 * resumed. The second arrives after the screen is paused and stopped, and then the notification's
 * title, text and channel are checked, along with the stored push type.
 */
package com.syvetor.biwho;

import static com.syvetor.biwho.Helpers.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.syvetor.biwho.activity.ActivitySplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void dataPushIsNotifiedOnlyOutsideTheForeground() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // With the splash screen resumed, the push must be dropped without notifying, so the
        // shadow manager holds zero notifications.
        service.onMessageReceived(push("Ann likes you", "like_you"));
        assertEquals(0, shadowOf(nm).size());

        splash.pause().stop();
        service.onMessageReceived(push("Ann likes you", "like_you"));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Ann likes you", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        // Besides being shown, the push type, here like_you, is kept in the "setting" preferences.
        assertEquals("like_you", app.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("push_type", null));
    }
}
