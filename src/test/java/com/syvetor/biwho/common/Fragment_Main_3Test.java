package com.syvetor.biwho.common;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.syvetor.biwho.R;
import com.syvetor.biwho.activity.ActivityMessage;
import com.syvetor.biwho.activity.ActivityUserHomePage;
import com.syvetor.biwho.dbutils.DbMessage;
import com.syvetor.biwho.utils.MarketUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import biwho.host.Host;
import okhttp3.WebSocket;

@RunWith(RobolectricTestRunner.class)
public class Fragment_Main_3Test {
    @BeforeClass
    public static void startServer() {
        Host.startServer();
    }

    /** The row's name, last message and unread count as shown ("" when hidden). */
    private static String shown(RecyclerView list, int position) {
        View row = row(list, position);
        StringBuilder out = new StringBuilder();
        for (int id : new int[]{R.id.tv_name, R.id.tv_content, R.id.tv_count}) {
            TextView v = row.findViewById(id);
            out.append(v.getVisibility() == View.VISIBLE ? v.getText() : "").append('|');
        }
        return out.toString();
    }

    /** Holds a finger on the row until its long press, lifts it (which opens no chat) and confirms the delete. */
    private static void delete(RecyclerView list, int position) {
        View row = row(list, position);
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, row.getWidth() / 2f, row.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started());
        confirm();
    }

    @Test
    public void listsRefreshesOpensAndDeletesConversations() throws IOException {
        int me = user("Me"), bob = user("Bob"), gone = user("Gone"), dan = user("Dan");
        Host.server.addPhoto(bob, png(6, 6));
        Activity main = signedInMain(me);
        main.findViewById(R.id.layout_bottom_item3).performClick();
        RecyclerView list = main.findViewById(R.id.listview_message);
        View empty = main.findViewById(R.id.layout_noinfo), badge = main.findViewById(R.id.tv_unread_cnt);
        assertTrue(Host.waitFor(empty::isShown, 10000));

        // What the others send reaches the app's socket: the list refreshes and the badge counts.
        List<String> got = new CopyOnWriteArrayList<>();
        WebSocket g = member(gone, got), b = member(bob, got);
        // One at a time: refreshes that overlap may land in either order.
        say(g, got, me, "pic_beforeAAAA");
        assertTrue(Host.waitFor(() -> count(list) == 1, 10000));
        say(b, got, me, "hi there");
        assertTrue(Host.waitFor(() -> count(list) == 2, 10000));
        say(b, got, me, "second");
        api(gone, "v1/user/set_disabled?password=" + MarketUtils.encrypt("pw1234"));
        assertTrue(Host.waitFor(() -> count(list) == 2 && shown(list, 0).equals("Bob|second|2|"), 10000));
        assertEquals("Gone|[Image]|1|", shown(list, 1));
        assertFalse(empty.isShown());
        assertTrue(Host.waitFor(() -> ((TextView) badge).getText().toString().equals("3"), 10000));

        // Pulled down, it shows a conversation that did not come through the socket.
        WebSocket mine = member(me, got);
        say(mine, got, dan, "are you there?");
        pull(main.findViewById(R.id.swipe_refresh_widget_message));
        assertTrue(Host.waitFor(() -> count(list) == 3 && shown(list, 0).equals("Dan|are you there?||"), 10000));

        // The photos: the disabled user gives its toast, the other opens the profile.
        row(list, 2).findViewById(R.id.img_head).performClick();
        assertEquals("This account has been disabled", ShadowToast.getTextOfLatestToast());
        assertEquals(null, started());
        row(list, 1).findViewById(R.id.img_head).performClick();
        Intent profile = started();
        assertEquals(ActivityUserHomePage.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob, profile.getIntExtra("user_id", 0));

        // A tap opens the chat, which reads the conversation: its count and the badge go down.
        row(list, 1).performClick();
        Activity chat = Host.follow(10000);
        assertEquals(ActivityMessage.class, chat.getClass());
        assertTrue(Host.waitFor(() -> "1".equals(((TextView) badge).getText().toString()), 10000));
        chat.finish();
        assertTrue(Host.waitFor(() -> shown(list, 1).equals("Bob|second||"), 10000));
        assertEquals(2, new DbMessage(main).selectMessageInfoByUserId(bob, 1, 20).size());

        // A long press deletes after the confirm: on the server and in the local database.
        assertTrue(headShows(row(list, 1), 6));
        delete(list, 1);
        assertTrue(Host.waitFor(() -> count(list) == 2 && shown(list, 1).startsWith("Gone"), 10000));
        // Bob's row, bound to Gone, who has no photo, shows the default one.
        assertEquals(R.mipmap.head_default, image(row(list, 1).findViewById(R.id.img_head)));
        assertFalse(api(me, "v2/user/convs").contains("\"user_id\":" + bob + ","));
        assertEquals(0, new DbMessage(main).selectMessageInfoByUserId(bob, 1, 20).size());
        delete(list, 1);
        assertTrue(Host.waitFor(() -> !badge.isShown(), 10000));
        delete(list, 0);
        assertTrue(Host.waitFor(empty::isShown, 10000));
    }
}
