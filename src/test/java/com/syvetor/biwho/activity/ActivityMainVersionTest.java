/*
 * Checks the forced-update dialog shown when the server's minimum version is above the app's. The
 * dialog is found among the shown dialogs as a Dialog_Model. It must stay up through Back, outside
 * touches and the store button. Its exit button must end the process, and a temporary security
 * manager turns that exit into an exception the test can catch.
 */
package com.syvetor.biwho.activity;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.syvetor.biwho.R;
import com.syvetor.biwho.common.Dialog_Model;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

import biwho.host.Host;
import biwho.stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainVersionTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    @Test
    public void versionBelowServerMinimumIsBlocked() {
        int id = user("Olga", 2, "1990-01-01");
        server.setMinVersion(101); // the app is 1.0.0, sent as 100
        try {
            signedInMain(id);
            // The minimum goes back to 0 in finally, so later tests on this server are not blocked
            // even if this wait fails.
            assertTrue(Host.waitFor(() -> updateDialog() != null, 10000));
        } finally {
            server.setMinVersion(0);
        }
        Dialog dialog = updateDialog();
        assertTrue(dialog.isShowing());
        assertEquals(dialog.getContext().getString(R.string.update_app_notice), text(dialog, R.id.tv_model_title));

        // It cannot be cancelled, and the store button leaves it up
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        click(dialog.findViewById(R.id.tv_model_positive));
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.syvetor.biwho", store.getDataString());
        assertTrue(dialog.isShowing());

        // Exit ends the process
        assertEquals(dialog.getContext().getString(R.string.exit), text(dialog, R.id.tv_model_negative));
        SecurityManager before = System.getSecurityManager();
        // This manager allows every permission check but throws on exit with the status in the
        // message, so an exit with status 0 becomes a SecurityException reading "exit 0".
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.findViewById(R.id.tv_model_negative).performClick();
            fail("Exit did not end the process");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The earlier manager is restored in every case, so the override does not outlive this
            // test.
            System.setSecurityManager(before);
        }
    }

    /**
     * Returns the first shown dialog that is a Dialog_Model, or null while none is up, which the
     * wait above polls for.
     */
    private static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof Dialog_Model) {
                return d;
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
