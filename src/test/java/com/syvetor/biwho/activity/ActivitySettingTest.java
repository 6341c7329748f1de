package com.syvetor.biwho.activity;

import static com.syvetor.biwho.common.Fragment_Main_4Test.onServer;
import static com.syvetor.biwho.common.Fragment_Main_4Test.profileTab;
import static com.syvetor.biwho.common.Fragment_Main_4Test.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.syvetor.biwho.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import biwho.host.Host;
import biwho.stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    private static Activity open(Activity from, int row) {
        from.findViewById(row).performClick();
        return Host.follow(10000);
    }

    private static int switchOf(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsScreensWork() throws IOException {
        int me = server.addUser("profile-settings@example.com", "secret1", "Jo", 1, "1990-05-01");
        server.setBio(me, "Hi");
        profileTab(me).findViewById(R.id.img_setting).performClick();
        Activity settings = Host.follow(10000);
        assertEquals("Jo", text(settings.findViewById(R.id.layout), R.id.tv_name));

        Activity notifications = open(settings, R.id.layout_notifications);
        assertEquals(R.mipmap.switch_on, switchOf(notifications, R.id.img_push));
        notifications.findViewById(R.id.img_push).performClick();
        notifications.findViewById(R.id.img_email).performClick();
        assertTrue(Host.waitFor(() -> switchOf(notifications, R.id.img_push) == R.mipmap.switch_off
                && switchOf(notifications, R.id.img_email) == R.mipmap.switch_off, 10000));
        notifications.findViewById(R.id.layout_top_left).performClick();
        Activity again = open(settings, R.id.layout_notifications);
        assertEquals(R.mipmap.switch_off, switchOf(again, R.id.img_push));
        assertEquals(R.mipmap.switch_off, switchOf(again, R.id.img_email));
        JsonObject stored = onServer(me).getAsJsonObject("push_switch");
        assertEquals(0, stored.get("push_notification").getAsInt());
        assertEquals(0, stored.get("email_notification").getAsInt());

        Activity feedback = open(settings, R.id.layout_send_us_feedback);
        feedback.findViewById(R.id.layout_top_right).performClick();
        assertEquals(feedback.getString(R.string.feedback_content_empty_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("Nice app");
        feedback.findViewById(R.id.layout_top_right).performClick();
        assertTrue(Host.waitFor(feedback::isFinishing, 10000));
        assertTrue(server.feedback().contains(me + ": Nice app"));

        assertEquals("Version 1.0.0", text(open(settings, R.id.layout_about).findViewById(R.id.layout), R.id.tv_version));
        int[] rows = {R.id.layout_privacy_policy, R.id.layout_terms_conditions};
        String[][] pages = {{"Privacy Policy", "https://app.example/privacy.html"}, {"Terms & Conditions", "https://app.example/terms.html"}};
        for (int i = 0; i < rows.length; i++) {
            Activity web = open(settings, rows[i]);
            assertEquals(pages[i][0], text(web.getWindow().getDecorView(), R.id.tv_title));
            assertEquals(pages[i][1], shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }
}
