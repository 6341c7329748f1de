package com.syvetor.biwho;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertEquals;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        // Building the service and calling onTokenRefresh directly takes the place of the
        // platform's refresh callback.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, settings().getString("device_token", null));

        int me = user("Dee", 2, "1990-05-01");
        signedInMain(me);
        assertEquals(token, server.getDeviceId(me));
    }
}
