package com.syvetor.biwho;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.syvetor.biwho.activity.ActivityMain;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import biwho.host.Host;
import biwho.stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    @Test
    public void refreshedTokenGoesWithTheRequests() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0);
        assertEquals(token, settings.getString("device_token", null));

        int me = server.addUser("token@example.com", "secret1", "Dee", 2, "1990-05-01");
        server.setBio(me, "Hi");
        settings.edit().putString("token", server.tokenFor(me)).putString("secret", "s").apply();
        Host.launch();
        assertEquals(ActivityMain.class, Host.follow(10000).getClass());
        assertEquals(token, server.getDeviceId(me));
    }
}
