package com.syvetor.biwho.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvetor.biwho.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

import biwho.host.Host;
import biwho.stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityCommentTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    private static int user(String name) {
        return server.addUser(name + System.nanoTime() + "@example.com", "pw1234", name, 1, "1990-01-01");
    }

    /** Posts a comment to the stand-in as the given user. */
    private static void comment(int as, int homepage, String text) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("biwho.api_base_url")
                    + "v1/user/comment?homepage_id=" + homepage + "&comment=" + text + "&token=" + server.tokenFor(as)).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().close();
            assertEquals(200, c.getResponseCode());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void signIn(int me) {
        server.setBio(me, "Hi");
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
                .putString("token", server.tokenFor(me)).putString("secret", "s").apply();
        Host.launch();
        assertEquals(ActivityMain.class, Host.follow(10000).getClass());
    }

    /** The comments page as the app opens it (from a profile's More). */
    private static Activity comments(int of) {
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), ActivityComment.class).putExtra("user_id", of));
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_comment)).getText().toString();
    }

    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 1;
    }

    /** Drags the refresh layout down as a finger would. */
    private static void pull(SwipeRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        // Nothing draws here, so the end of the spinner's animation is told to it as drawing would.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getAnimation() != null) {
                ReflectionHelpers.callInstanceMethod(View.class, layout.getChildAt(i), "onAnimationEnd");
            }
        }
    }

    @Test
    public void listPagesRefreshesPostsAndOpensCommenter() {
        int me = user("Me"), other = user("Olga"), fan = user("Fan");
        for (int i = 1; i <= 25; i++) {
            comment(fan, other, "c" + i);
        }
        signIn(me);
        Activity page = comments(other);
        RecyclerView list = page.findViewById(R.id.listview);
        assertTrue(Host.waitFor(() -> count(list) == 20, 10000));
        assertEquals("c25", text(list, 0));
        // At the end the older ones come (after the last one shown), up to the total; then no more.
        row(list, 20);
        assertTrue(Host.waitFor(() -> count(list) == 25, 10000));
        assertEquals("c5", text(list, 20));
        assertEquals("c1", text(list, 24));
        row(list, 25);
        Host.waitFor(() -> false, 1000);
        assertEquals(25, count(list));

        comment(fan, other, "c26");
        row(list, 0);
        pull(page.findViewById(R.id.swipe_refresh_widget));
        assertTrue(Host.waitFor(() -> count(list) == 20 && text(list, 0).equals("c26"), 10000));

        assertTrue(page.findViewById(R.id.layout_bottom).isShown());
        ((EditText) page.findViewById(R.id.et_post)).setText("Mine");
        page.findViewById(R.id.tv_post).performClick();
        assertTrue(Host.waitFor(() -> text(list, 0).equals("Mine"), 10000));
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
