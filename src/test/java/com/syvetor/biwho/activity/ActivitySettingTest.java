/*
 * Walks the settings screens reached from the profile tab: notification switches, feedback, about,
 * and the two policy pages. Switch changes must show on screen, survive reopening the screen, and
 * reach the server as zeros in push_switch. Feedback refuses empty text and stays open, then
 * finishes once sent and the server holds it. The about screen's version and each web page's title
 * and loaded address are checked last, looping over two parallel arrays of rows and expected
 * pages.
 */
package com.syvetor.biwho.activity;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.syvetor.biwho.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void settingsScreensWork() throws IOException {
        int me = user("Jo", 1, "1990-05-01");
        server.setBio(me, "Hi");
        // This profileTab takes the user id and presumably signs that user in before returning the
        // tab view.
        Activity settings = open(profileTab(me).findViewById(R.id.img_setting));
        assertEquals("Jo", text(settings.findViewById(R.id.layout), R.id.tv_name));

        Activity notifications = open(settings.findViewById(R.id.layout_notifications));
        // Push starts switched on.
        assertEquals(R.mipmap.switch_on, image(notifications.findViewById(R.id.img_push)));
        notifications.findViewById(R.id.img_push).performClick();
        notifications.findViewById(R.id.img_email).performClick();
        // The images switch after the server answers, so both are awaited together.
        assertTrue(Host.waitFor(() -> image(notifications.findViewById(R.id.img_push)) == R.mipmap.switch_off
                && image(notifications.findViewById(R.id.img_email)) == R.mipmap.switch_off, 10000));
        notifications.findViewById(R.id.layout_top_left).performClick();
        // Reopening reads the stored state, so both switches must still be off.
        Activity again = open(settings.findViewById(R.id.layout_notifications));
        assertEquals(R.mipmap.switch_off, image(again.findViewById(R.id.img_push)));
        assertEquals(R.mipmap.switch_off, image(again.findViewById(R.id.img_email)));
        JsonObject stored = onServer(me).getAsJsonObject("push_switch");
        assertEquals(0, stored.get("push_notification").getAsInt());
        assertEquals(0, stored.get("email_notification").getAsInt());

        Activity feedback = open(settings.findViewById(R.id.layout_send_us_feedback));
        feedback.findViewById(R.id.layout_top_right).performClick();
        assertToast(feedback, R.string.feedback_content_empty_tip);
        // Empty feedback is refused with a toast and the screen stays open.
        assertFalse(feedback.isFinishing());
        type(feedback, R.id.et_content, "Nice app");
        feedback.findViewById(R.id.layout_top_right).performClick();
        assertTrue(Host.waitFor(feedback::isFinishing, 10000));
        // The server records feedback as the user id, a colon and the text.
        assertTrue(server.feedback().contains(me + ": Nice app"));

        assertEquals("Version 1.0.0", text(open(settings.findViewById(R.id.layout_about)).findViewById(R.id.layout), R.id.tv_version));
        int[] rows = {R.id.layout_privacy_policy, R.id.layout_terms_conditions};
        // Row i in rows opens page i here: its title and the address the web view loads.
        String[][] pages = {{"Privacy Policy", "https://app.example/privacy.html"}, {"Terms & Conditions", "https://app.example/terms.html"}};
        for (int i = 0; i < rows.length; i++) {
            Activity web = open(settings.findViewById(rows[i]));
            assertEquals(pages[i][0], text(web, R.id.tv_title));
            assertEquals(pages[i][1], shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }
}
