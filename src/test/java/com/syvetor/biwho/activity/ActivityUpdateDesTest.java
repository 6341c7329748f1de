/*
 * Tests the about-me editor opened from the profile tab. It must show the stored bio, refuse a
 * whitespace-only text with a toast while staying open, then save new text. The new text must then
 * appear on both the tab and the server's user record.
 */
package com.syvetor.biwho.activity;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.syvetor.biwho.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import biwho.host.Host;
import biwho.stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityUpdateDesTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    @Test
    public void aboutMeIsSavedAndShown() throws IOException {
        int me = user("Hal", 1, "1990-05-01");
        server.setBio(me, "Old words");
        View tab = profileTab(me);
        Activity edit = open(tab.findViewById(R.id.img_edit_aboutme));
        EditText content = edit.findViewById(R.id.et_content);
        assertEquals("Old words", content.getText().toString());

        // Two spaces count as empty, so the save is refused with the bio-empty toast and the
        // screen must not finish.
        content.setText("  ");
        edit.findViewById(R.id.layout_top_right).performClick();
        assertToast(edit, R.string.reg_bio_empty_tip);
        assertFalse(edit.isFinishing());

        content.setText("New words");
        edit.findViewById(R.id.layout_top_right).performClick();
        // The save goes to the server first, so the test polls for up to 10000 ms until the editor
        // finishes before reading the tab or the server.
        assertTrue(Host.waitFor(edit::isFinishing, 10000));
        assertEquals("New words", text(tab, R.id.expandable_text));
        // The server keeps the bio inside the user's "plus" object, not at the top level.
        assertEquals("New words", onServer(me).getAsJsonObject("plus").get("bio").getAsString());
    }
}
