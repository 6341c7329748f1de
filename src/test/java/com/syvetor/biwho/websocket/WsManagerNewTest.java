/*
 * Follows the app's chat socket through the server's count of open sockets per user. After sign-in
 * one socket is open; the tests close it from the server side and check what opens it again. A
 * return to the foreground, a connectivity broadcast and a send from the chat screen each reopen
 * it, a reconnect made after the token has expired still succeeds, and destroying the main screen
 * closes it.
 */
package com.syvetor.biwho.websocket;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.syvetor.biwho.R;
import com.syvetor.biwho.activity.ActivityMessage;
import com.syvetor.biwho.dbutils.DbMessage;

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
        // Lets the test drive the main screen's lifecycle by hand.
        Instrumentation host = ShadowInstrumentation.getInstrumentation();
        assertTrue(Host.waitFor(() -> server.socketCount(me) == 1, 10000));

        // Dropped while away, it comes back when the app returns to the foreground.
        server.closeSockets(me);
        assertTrue(Host.waitFor(() -> server.socketCount(me) == 0, 10000));
        // The socket is already closed before the app leaves the foreground.
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        // A one second pause with the app stopped; the condition is never true.
        Host.waitFor(() -> false, 1000);
        host.callActivityOnRestart(main);
        host.callActivityOnStart(main);
        host.callActivityOnResume(main);
        assertTrue(Host.waitFor(() -> server.socketCount(me) == 1, 10000));
        List<String> got = new CopyOnWriteArrayList<>();
        // A message from Bob over the reopened socket raises the unread badge to 1.
        say(member(bob, got), got, me, "hi");
        assertTrue(Host.waitFor(() -> ((TextView) main.findViewById(R.id.tv_unread_cnt)).getText().toString().equals("1"), 10000));

        // Dropped again, it comes back with the network.
        server.closeSockets(me);
        assertTrue(Host.waitFor(() -> server.socketCount(me) == 0, 10000));
        // The broadcast the platform sends when connectivity changes; here it alone reopens the
        // socket.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Host.waitFor(() -> server.socketCount(me) == 1, 10000));

        // The main screen closes it when it goes.
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        host.callActivityOnDestroy(main);
        assertTrue(Host.waitFor(() -> server.socketCount(me) == 0, 10000));
    }

    @Test
    public void socketOpenedWithAnExpiredTokenRenewsTheSession() throws Exception {
        String email = "eve" + System.nanoTime() + "@example.com";
        int me = server.addUser(email, "pw1234", "Eve", 2, "1990-01-01");
        server.setBio(me, "Hi");
        // One second tokens, so the session has run out by the time the socket is reopened;
        // restored in finally.
        server.setTokenLifetimeSeconds(1);
        try {
            signIn(email, "pw1234", null);
            Host.launch();
            Activity main = Host.follow(10000);
            assertTrue(Host.waitFor(() -> server.socketCount(me) == 1, 10000));
            server.closeSockets(me);
            assertTrue(Host.waitFor(() -> server.socketCount(me) == 0, 10000));
            // Past the lifetime, so the token the app holds has expired before it reconnects.
            Thread.sleep(1100);
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertTrue(Host.waitFor(() -> server.socketCount(me) == 1, 10000));
        } finally {
            server.setTokenLifetimeSeconds(86400);
        }
    }

    @Test
    public void sendWithNoSocketOpenOpensOneAndGoesThrough() {
        int me = user("Me"), bob = user("Bob");
        List<String> got = new CopyOnWriteArrayList<>();
        // Bob's socket is open first, so his list records what reaches him.
        member(bob, got);
        Activity main = signedInMain(me);
        assertTrue(Host.waitFor(() -> server.socketCount(me) == 1, 10000));
        Activity chat = Host.start(new Intent(main, ActivityMessage.class).putExtra("user_id", bob)
                .putExtra("nickname", "Bob").putExtra("photo_url", ""));
        // Closed after the chat has opened, so the send finds no socket open.
        server.closeSockets(me);
        assertTrue(Host.waitFor(() -> server.socketCount(me) == 0, 10000));
        type(chat, R.id.et_content, "Still there?");
        click(chat.findViewById(R.id.tv_send));
        assertTrue(Host.waitFor(() -> got.toString().contains("Still there?"), 10000));
        // The newest local row for Bob reaches state 1, the state a sent message takes in the
        // store.
        assertTrue(Host.waitFor(() -> new DbMessage(chat).selectMessageInfoByUserId(bob, 1, 10).get(0).state == 1, 10000));
    }
}
