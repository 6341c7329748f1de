package com.syvetor.biwho.net;

import static com.syvetor.biwho.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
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
        String email = "renew" + System.nanoTime() + "@example.com";
        int id = server.addUser(email, "pw1234", "Rae", 2, "1990-01-01");
        server.setBio(id, "Hi");
        String expired = saveSessionExpiringNow(email, "pw1234", null);
        Host.launch();
        assertEquals(ActivityMain.class, Host.follow(10000).getClass());
        String renewed = settings().getString("token", "");
        assertNotEquals(expired, renewed);
        assertEquals("Rae", settings().getString("nickname", ""));
        assertEquals(401, call("v1/user?token=" + expired).code());
        assertEquals(200, call("v1/user?token=" + renewed).code());
    }

    @Test
    public void refusedRenewalSignsOut() throws Exception {
        String email = "refused" + System.nanoTime() + "@example.com";
        server.setBio(server.addUser(email, "pw1234", "Ria", 2, "1990-01-01"), "Hi");
        saveSessionExpiringNow(email, "pw1234", "not-the-secret");
        Host.start(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
        assertEquals(ActivityLogOrReg.class, Host.follow(10000).getClass());
        assertTrue(settings().getString("token", "").isEmpty());
    }

    /** Signs in as the app does, with a session that expires at once; stores it (with {@code secret} when given). */
    private static String saveSessionExpiringNow(String email, String password, String secret) throws Exception {
        server.setTokenLifetimeSeconds(1);
        JsonObject access;
        try {
            access = login(email, password).getAsJsonObject("data").getAsJsonObject("access");
        } finally {
            server.setTokenLifetimeSeconds(86400);
        }
        Thread.sleep(1100);
        String token = access.get("token").getAsString();
        settings().edit().putString("token", token)
                .putString("secret", secret != null ? secret : access.get("secret").getAsString()).apply();
        return token;
    }
}
