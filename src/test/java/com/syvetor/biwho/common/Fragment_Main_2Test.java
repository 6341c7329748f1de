/*
 * Drives the like, liked-by and bookmark tabs of the main screen. The test builds users, likes and
 * a bookmark through the API, signs in, then checks each list through its rows, polling with
 * Host.waitFor after every load because the lists fill asynchronously. After each removal or
 * toggle it also reads the server's totals back through the API, so every change is checked both
 * on screen and on the server.
 */
package com.syvetor.biwho.common;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.syvetor.biwho.R;
import com.syvetor.biwho.activity.ActivityMessage;
import com.syvetor.biwho.activity.ActivityUserHomePage;
import com.syvetor.biwho.utils.MarketUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import biwho.host.Host;

@RunWith(RobolectricTestRunner.class)
public class Fragment_Main_2Test {
    @BeforeClass
    public static void startServer() {
        Host.startServer();
    }

    /**
     * Matched with startsWith below, since the shown name only has to begin with the name given to
     * user().
     */
    private static String name(RecyclerView list, int position) {
        return text(row(list, position), R.id.tv_name);
    }

    @Test
    public void listsPageRefreshRemoveAndBookmark() throws IOException {
        int me = user("Me");
        // Liked0 is liked first and Liked20 last, so with the newest first Liked20 sits near the
        // top and Liked0 ends the list.
        for (int i = 0; i < 21; i++) {
            int liked = user("Liked" + i);
            if (i > 0) Host.server.addPhoto(liked, png(4, 4)); // Liked0, the last row, has none
            api(me, "v1/user/like?to_id=" + liked);
        }
        // Gone is liked after all 21, so it is the newest like and row 0; the 22 likes in all are
        // more than the first page of 20 holds.
        int gone = user("Gone");
        api(me, "v1/user/like?to_id=" + gone);
        api(gone, "v1/user/set_disabled?password=" + MarketUtils.encrypt("pw1234"));
        int fan1 = user("Fan1"), fan2 = user("Fan2"), saved = user("Saved");
        api(fan1, "v1/user/like?to_id=" + me);
        api(fan2, "v1/user/like?to_id=" + me);
        api(me, "v1/user/bookmark?to_id=" + saved);

        Activity main = signedInMain(me);
        main.findViewById(R.id.layout_bottom_item2).performClick();
        RecyclerView youLike = main.findViewById(R.id.listview_youlike);
        assertTrue(Host.waitFor(() -> count(youLike) == 20, 10000));
        // The newest like first: the disabled user, whose photo only gives its toast.
        assertTrue(name(youLike, 0).startsWith("Gone"));
        row(youLike, 0).findViewById(R.id.img_head).performClick();
        assertEquals("This account has been disabled", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        // Row 1 is Liked20, an enabled user; its photo opens the profile and its message icon
        // opens the chat.
        row(youLike, 1).findViewById(R.id.img_head).performClick();
        Intent profile = started();
        assertEquals(ActivityUserHomePage.class.getName(), profile.getComponent().getClassName());
        row(youLike, 1).findViewById(R.id.img_message).performClick();
        Intent chat = started();
        assertEquals(ActivityMessage.class.getName(), chat.getComponent().getClassName());
        // The defaults 0 and -1 differ, so this equality fails if either intent lacks the extra.
        assertEquals(profile.getIntExtra("user_id", 0), chat.getIntExtra("user_id", -1));
        // Scrolled to the end, the next page fails once; scrolled there again, it comes up to the total.
        AtomicBoolean failed = Host.server.failOnce("v1/user/like_list", "&page=2&");
        row(youLike, 20);
        // The flag turns true once the single failing page-2 request has been served.
        assertTrue(Host.waitFor(failed::get, 10000));
        // Back to the top and to the end again, so page 2 is asked for once more; this time it
        // adds Liked1 and Liked0, bringing the list from 20 to 22 rows.
        row(youLike, 0);
        row(youLike, 20);
        assertTrue(Host.waitFor(() -> count(youLike) == 22, 10000));
        row(youLike, 0);
        youLike.scrollBy(0, 100000); // from the top to the end, through recycled rows
        // Shown again after another page, it keeps its rows.
        click(main.findViewById(R.id.layout_likeyou));
        click(main.findViewById(R.id.layout_youlike));
        // This wait is meant to time out: it gives any reload a second to change the count before
        // the assert below.
        Host.waitFor(() -> count(youLike) != 22, 1000);
        assertEquals(22, count(youLike));
        // A recycled row shows no earlier user's photo for Liked0, who has none.
        assertEquals(R.mipmap.head_default, image(row(youLike, 21).findViewById(R.id.img_head)));
        // A long press removes a row after the confirm; the list is reloaded without it.
        String removed = name(youLike, 1);
        row(youLike, 1).performLongClick();
        confirm();
        // Total 21 after the removal; the reloaded first page shows 20 of them, and row 1 now
        // holds the next user.
        assertTrue(Host.waitFor(() -> count(youLike) == 20 && !name(youLike, 1).equals(removed), 10000));
        // The 22 likes less the removed one.
        assertTrue(api(me, "v1/user/like_list?per_page=50").contains("\"total\":21"));
        // Pulled down, it shows a like made elsewhere.
        int late = user("Late");
        api(me, "v1/user/like?to_id=" + late);
        pull(main.findViewById(R.id.swipe_refresh_widget_youlike));
        assertTrue(Host.waitFor(() -> name(youLike, 0).startsWith("Late"), 10000));

        main.findViewById(R.id.layout_likeyou).performClick();
        RecyclerView likeYou = main.findViewById(R.id.listview_likeyou);
        // Fan2 liked later, so it is row 0; removing that row leaves only Fan1.
        assertTrue(Host.waitFor(() -> count(likeYou) == 2, 10000));
        row(likeYou, 0).performLongClick();
        confirm();
        assertTrue(Host.waitFor(() -> count(likeYou) == 1 && name(likeYou, 0).startsWith("Fan1"), 10000));
        assertTrue(api(me, "v1/user/like_me_list").contains("\"total\":1"));

        main.findViewById(R.id.layout_saved).performClick();
        RecyclerView bookmarks = main.findViewById(R.id.listview_saved);
        assertTrue(Host.waitFor(() -> count(bookmarks) == 1, 10000));
        // The bookmark icon turns bookmarking off, then on again.
        row(bookmarks, 0).findViewById(R.id.img_bookmark).performClick();
        // The row stays in the list while unbookmarked, so the same icon can turn it back on.
        assertTrue(Host.waitFor(() -> image(row(bookmarks, 0).findViewById(R.id.img_bookmark)) == R.mipmap.bookmark_off, 10000));
        assertTrue(api(me, "v1/user/bookmark_list").contains("\"total\":0"));
        row(bookmarks, 0).findViewById(R.id.img_bookmark).performClick();
        assertTrue(Host.waitFor(() -> image(row(bookmarks, 0).findViewById(R.id.img_bookmark)) == R.mipmap.bookmark_on, 10000));
        assertTrue(api(me, "v1/user/bookmark_list").contains("\"total\":1"));
    }
}
