/*
 * Checks how the app handles an expired session token. Each test signs a fresh user in while the
 * server issues short-lived tokens, waits until the token has run out, then drives the app. A
 * renewal the server accepts stores a new token and the call succeeds. A renewal made with the
 * wrong secret clears the token and sends the user to the sign-in screen. A screen kept open
 * across two expiries keeps working.
 */
package com.syvetor.biwho.net;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.syvetor.biwho.R;
import com.syvetor.biwho.activity.ActivityLogOrReg;
import com.syvetor.biwho.activity.ActivityMain;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import biwho.host.Host;
import biwho.stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RevokeTokenInterceptorTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    @Test
    public void expiredTokenIsRenewedAndTheCallSucceeds() throws Exception {
        // nanoTime makes the address unique, since one server runs for the whole class.
        String email = "renew" + System.nanoTime() + "@example.com";
        int id = server.addUser(email, "pw1234", "Rae", 2, "1990-01-01");
        server.setBio(id, "Hi");
        String expired = saveSessionExpiringNow(email, "pw1234", null);
        Host.launch();
        assertEquals(ActivityMain.class, Host.follow(10000).getClass());
        // The token the app stored after renewing the session.
        String renewed = settings().getString("token", "");
        assertNotEquals(expired, renewed);
        assertEquals("Rae", settings().getString("nickname", ""));
        // The server refuses the old token and accepts the renewed one.
        assertEquals(401, call("v1/user?token=" + expired).code());
        assertEquals(200, call("v1/user?token=" + renewed).code());
    }

    @Test
    public void refusedRenewalSignsOut() throws Exception {
        String email = "refused" + System.nanoTime() + "@example.com";
        server.setBio(server.addUser(email, "pw1234", "Ria", 2, "1990-01-01"), "Hi");
        saveSessionExpiringNow(email, "pw1234", "not-the-secret");
        // Started directly at the main screen; the refused renewal destroys it.
        Activity main = Host.start(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
        assertEquals(ActivityLogOrReg.class, Host.follow(10000).getClass());
        assertTrue(settings().getString("token", "").isEmpty());
        assertTrue(main.isDestroyed());
    }

    @Test
    public void screenOpenAcrossTwoExpiriesStaysSignedIn() throws Exception {
        String email = "twice" + System.nanoTime() + "@example.com";
        int me = server.addUser(email, "pw1234", "Noa", 2, "1990-01-01");
        server.setBio(me, "Hi");
        // A two second lifetime, restored in finally so later tests get tokens lasting a day.
        server.setTokenLifetimeSeconds(2);
        try {
            signIn(email, "pw1234", null);
            Host.launch();
            Activity settings = open(profileTab(Host.follow(10000)).findViewById(R.id.img_setting));
            Activity notifications = open(settings.findViewById(R.id.layout_notifications));
            // Its token runs out, then the session renewed for it runs out too.
            for (int id : new int[]{R.id.img_push, R.id.img_email}) {
                // Each pass waits past the lifetime, so the token in use has expired before the
                // click: first the one from signing in, then the one renewed on the first pass.
                Thread.sleep(2100);
                notifications.findViewById(id).performClick();
                assertTrue(Host.waitFor(() -> image(notifications.findViewById(id)) == R.mipmap.switch_off, 10000));
            }
            assertFalse(notifications.isFinishing());
            // The second switch turned email notification off on the server, so the call made
            // after the second expiry went through.
            assertEquals(0, onServer(me).getAsJsonObject("push_switch").get("email_notification").getAsInt());
        } finally {
            server.setTokenLifetimeSeconds(86400);
        }
    }

    /** Signs in as the app does, with a session that expires at once; stores it (with {@code secret} when given). */
    private static String saveSessionExpiringNow(String email, String password, String secret) throws Exception {
        // Restored to a day in finally right after signing in, so only this token is short-lived.
        server.setTokenLifetimeSeconds(1);
        String token;
        try {
            token = signIn(email, password, secret);
        } finally {
            server.setTokenLifetimeSeconds(86400);
        }
        // Past the one second lifetime, so the returned token has already expired.
        Thread.sleep(1100);
        return token;
    }
}
