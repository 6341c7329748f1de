package com.syvetor.biwho.activity;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.syvetor.biwho.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import biwho.host.Host;
import biwho.stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityBlockedUsersTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    /**
     * Reads the name in the row at that adapter position; a row not yet laid out has no view
     * holder, which is why callers wait first.
     */
    private static String name(RecyclerView list, int position) {
        return text(list.findViewHolderForAdapterPosition(position).itemView, R.id.tv_name);
    }

    @Test
    public void listsBlockedUsersAndUnblocks() {
        int me = user("Me"), bob = user("Bob"), cid = user("Cid");
        api(me, "v1/user/block?to_id=" + bob);
        api(me, "v1/user/block?to_id=" + cid);
        // The trailing comma keeps an id such as 12 from matching 123; a blocked user must be
        // missing from search results.
        assertFalse(api(me, "v1/user/search?per_page=100000").contains("\"user_id\":" + bob + ","));
        // A bio is set because, as the sign-in test shows, a user without one is sent to the
        // ActivityMoreInfo wizard.
        server.setBio(me, "Hi");

        // My profile tab, its settings, Blocked profiles.
        Activity settings = open(profileTab(me).findViewById(R.id.img_setting));
        Activity page = open(settings.findViewById(R.id.layout_blocked_profiles));
        assertEquals(ActivityBlockedUsers.class, page.getClass());
        RecyclerView list = page.findViewById(R.id.listview);
        // Two blocked users give three adapter items, one more than the rows, and the later block,
        // Cid, comes first.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3
                && list.findViewHolderForAdapterPosition(1) != null, 10000));
        assertEquals("Cid", name(list, 0));
        assertEquals("Bob", name(list, 1));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_unblock).performClick();
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 2, 10000));
        assertEquals("Cid", name(list, 0));
        assertTrue(api(me, "v1/user/block_list").contains("\"total\":1"));
        assertTrue(api(me, "v1/user/search?per_page=100000").contains("\"user_id\":" + bob + ","));
    }

    @Test
    public void unblockThenLoadMoreShowsEveryoneStillBlocked() {
        int me = user("Me");
        for (int i = 0; i < 22; i++) {
            api(me, "v1/user/block?to_id=" + user("B" + i));
        }
        server.setBio(me, "Hi");
        Activity settings = open(profileTab(me).findViewById(R.id.img_setting));
        RecyclerView list = open(settings.findViewById(R.id.layout_blocked_profiles)).findViewById(R.id.listview);
        // The 22 blocked users fill a first page of 20. After one unblock, 19 rows stay and 2 are
        // left on the server, so the next page must bring the count to exactly 21.
        assertTrue(Host.waitFor(() -> count(list) == 20, 10000));
        String unblocked = text(row(list, 0), R.id.tv_name);
        row(list, 0).findViewById(R.id.tv_unblock).performClick();
        assertTrue(Host.waitFor(() -> !text(row(list, 0), R.id.tv_name).equals(unblocked), 10000));
        // Asking for the row one past the last loaded one is how the test reaches the end of the
        // list.
        row(list, count(list));
        assertTrue(Host.waitFor(() -> count(list) == 21, 10000));
    }
}
