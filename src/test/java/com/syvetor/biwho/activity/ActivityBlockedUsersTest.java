package com.syvetor.biwho.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.syvetor.biwho.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Scanner;

import biwho.host.Host;
import biwho.stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityBlockedUsersTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    private static int user(String name) {
        return server.addUser(name + System.nanoTime() + "@example.com", "pw1234", name, 1, "1990-01-01");
    }

    /** An authenticated GET to the stand-in as the given user; the JSON answer. */
    private static String api(int as, String pathAndQuery) {
        try (Scanner in = new Scanner(new URL(System.getProperty("biwho.api_base_url") + pathAndQuery
                + (pathAndQuery.contains("?") ? "&" : "?") + "token=" + server.tokenFor(as)).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void listsBlockedUsersAndUnblocks() {
        int me = user("Me"), bob = user("Bob"), cid = user("Cid");
        api(me, "v1/user/block?to_id=" + bob);
        api(me, "v1/user/block?to_id=" + cid);
        assertFalse(api(me, "v1/user/search?per_page=100000").contains("\"user_id\":" + bob + ","));
        server.setBio(me, "Hi");
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
                .putString("token", server.tokenFor(me)).putString("secret", "s").apply();
        Host.launch();
        Activity main = Host.follow(10000);

        // My profile tab, its settings, Blocked profiles.
        main.findViewById(R.id.layout_bottom_item4).performClick();
        main.findViewById(R.id.img_setting).performClick();
        Activity settings = Host.follow(5000);
        settings.findViewById(R.id.layout_blocked_profiles).performClick();
        Activity page = Host.follow(5000);
        assertEquals(ActivityBlockedUsers.class, page.getClass());
        RecyclerView list = page.findViewById(R.id.listview);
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
}
