package com.syvetor.biwho.activity;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syvetor.biwho.R;
import com.syvetor.biwho.net.ApiClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import biwho.host.Host;

@RunWith(RobolectricTestRunner.class)
public class ActivityCommentTest {
    private static String apiUrl;

    @BeforeClass
    public static void startServer() {
        Host.startServer();
        apiUrl = System.getProperty("biwho.api_base_url");
    }

    /** The comments page as the app opens it (from a profile's More). */
    private static Activity comments(int of) {
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), ActivityComment.class).putExtra("user_id", of));
    }

    /** The network goes down (the app's calls fail to connect) or comes back. */
    private static void network(boolean up) {
        System.setProperty("biwho.api_base_url", up ? apiUrl : "http://127.0.0.1:1/");
        ApiClient.init();
    }

    private static String comment(RecyclerView list, int position) {
        return text(row(list, position), R.id.tv_comment);
    }

    @Test
    public void listPagesRefreshesPostsAndOpensCommenter() {
        int me = user("Me"), other = user("Olga"), fan = user("Fan");
        for (int i = 1; i <= 25; i++) {
            post(fan, "v1/user/comment?homepage_id=" + other + "&comment=c" + i);
        }
        signedInMain(me);
        Activity page = comments(other);
        RecyclerView list = page.findViewById(R.id.listview);
        assertTrue(Host.waitFor(() -> count(list) == 20, 10000));
        assertEquals("c25", comment(list, 0));
        // Without network, the end asks in vain: the list stays, and asks again later.
        network(false);
        try {
            row(list, 20);
            assertTrue(toastShows(page.getString(R.string.network_error)));
        } finally {
            network(true);
        }
        assertTrue(list.isShown());
        assertEquals(20, count(list));
        row(list, 0);
        // At the end the older ones come (after the last one shown), up to the total; then no more.
        row(list, 20);
        assertTrue(Host.waitFor(() -> count(list) == 25, 10000));
        assertEquals("c5", comment(list, 20));
        assertEquals("c1", comment(list, 24));
        row(list, 25);
        Host.waitFor(() -> false, 1000);
        assertEquals(25, count(list));

        post(fan, "v1/user/comment?homepage_id=" + other + "&comment=c26");
        row(list, 0);
        pull(page.findViewById(R.id.swipe_refresh_widget));
        assertTrue(Host.waitFor(() -> count(list) == 20 && comment(list, 0).equals("c26"), 10000));

        assertTrue(page.findViewById(R.id.layout_bottom).isShown());
        type(page, R.id.et_post, "Mine");
        page.findViewById(R.id.tv_post).performClick();
        assertTrue(Host.waitFor(() -> comment(list, 0).equals("Mine"), 10000));
        // A tap on someone else's comment opens the commenter's profile; on one's own, nothing.
        row(list, 0).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
        row(list, 1).performClick();
        Intent profile = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityUserHomePage.class.getName(), profile.getComponent().getClassName());
        assertEquals(fan, profile.getIntExtra("user_id", 0));

        // On one's own page the input bar is hidden.
        assertEquals(View.GONE, comments(me).findViewById(R.id.layout_bottom).getVisibility());
    }
}
