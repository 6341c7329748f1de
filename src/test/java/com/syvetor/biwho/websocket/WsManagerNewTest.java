package com.syvetor.biwho.websocket;

import static com.syvetor.biwho.Jobs.*;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.syvetor.biwho.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import biwho.host.Host;
import biwho.stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WsManagerNewTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    @Test
    public void reconnectsInForegroundAndOnNetworkAndClosesWithMain() {
        int me = user("Me"), bob = user("Bob");
        Activity main = signedInMain(me);
        Instrumentation host = ShadowInstrumentation.getInstrumentation();
        assertTrue(Host.waitFor(() -> server.socketCount(me) == 1, 10000));

        // Dropped while away, it comes back when the app returns to the foreground.
        server.closeSockets(me);
        assertTrue(Host.waitFor(() -> server.socketCount(me) == 0, 10000));
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        Host.waitFor(() -> false, 1000);
        host.callActivityOnRestart(main);
        host.callActivityOnStart(main);
        host.callActivityOnResume(main);
        assertTrue(Host.waitFor(() -> server.socketCount(me) == 1, 10000));
        List<String> got = new CopyOnWriteArrayList<>();
        say(member(bob, got), got, me, "hi");
        assertTrue(Host.waitFor(() -> ((TextView) main.findViewById(R.id.tv_unread_cnt)).getText().toString().equals("1"), 10000));

        // Dropped again, it comes back with the network.
        server.closeSockets(me);
        assertTrue(Host.waitFor(() -> server.socketCount(me) == 0, 10000));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Host.waitFor(() -> server.socketCount(me) == 1, 10000));

        // The main screen closes it when it goes.
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        host.callActivityOnDestroy(main);
        assertTrue(Host.waitFor(() -> server.socketCount(me) == 0, 10000));
    }
}
