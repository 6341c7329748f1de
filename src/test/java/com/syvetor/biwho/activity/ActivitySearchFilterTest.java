/*
 * Tests the search filter screen from the search tab: each field is changed through its popup or
 * dialog, Done stores the filter and re-runs the search, and back leaves the stored filter as it
 * was. Seven users in one Scottish region are set up so that only one of them, Fit, should match
 * every field of the new filter; each of the others differs from Fit in one field. The local user
 * helper shapes those users on the server, and save clicks the open popup's save button. After
 * Done the card deck and the list must both show only Fit, and a later visit that changes the age
 * range and leaves by back must keep the Done values in the local database.
 */
package com.syvetor.biwho.activity;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syvetor.biwho.Helpers;
import com.syvetor.biwho.R;
import com.syvetor.biwho.dbutils.DbSearchFilter;
import com.syvetor.biwho.model.SearchFilterInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import biwho.host.Host;
import biwho.stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivitySearchFilterTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    /** A user in Scotland (country 3, state 18) at the given city. */
    private static void user(String name, int gender, String birth, String lookfor, String city, long activeSecondsAgo) {
        // Qualified because this class's own user method hides the statically imported
        // Helpers.user.
        int id = Helpers.user(name, gender, birth);
        server.setLookfor(id, lookfor, "", 18, 99);
        server.setLocation(id, "3", "18", city);
        // Last activity in epoch seconds; 3 × 86400 puts Idle three days in the past, outside
        // Active today.
        server.setLastActive(id, System.currentTimeMillis() / 1000 - activeSecondsAgo);
    }

    /** Saves the popup; its broadcast arrives when the main looper idles. */
    private static void save() {
        click(popup().findViewById(R.id.tv_save));
    }

    @Test
    public void doneStoresFilterAndSearchesAgainBackKeepsIt() {
        // Each of the other six differs from Fit in one way: Far lives in city 113, Old was born
        // earlier, Idle was last active three days ago, Picky has a different lookfor, and Bob and
        // Lea have other genders.
        user("Fit", 6, "1982-01-01", "11111111", "114", 0);
        user("Far", 6, "1982-01-01", "11111111", "113", 0);
        user("Old", 6, "1976-01-01", "11111111", "114", 0);
        user("Idle", 6, "1982-01-01", "11111111", "114", 3 * 86400);
        user("Picky", 6, "1982-01-01", "11101111", "114", 0);
        user("Bob", 4, "1982-01-01", "11111111", "114", 0);
        user("Lea", 2, "1982-01-01", "11111111", "114", 0);
        int me = Helpers.user("Finn");
        // Finn's own lookfor before any filter is set.
        server.setLookfor(me, "01000000", "", 18, 99);
        Activity main = signedInMain(me);
        View search = tab(main, 0);
        RecyclerView deck = search.findViewById(R.id.recycler_view), list = search.findViewById(R.id.listview);
        // The list (Lea among others), seen once under the first filter, then the cards again.
        search.findViewById(R.id.img_top_left).performClick();
        assertTrue(Host.waitFor(() -> count(list) > 0, 10000));
        search.findViewById(R.id.img_top_left).performClick();

        Activity filter = open(search.findViewById(R.id.img_top_right));
        assertEquals(ActivitySearchFilter.class, filter.getClass());
        // Values shown before any change; the first two come from Finn's lookfor.
        assertEquals("Lesbians|Gay Men|Anywhere|Any time|18 - 99", text(filter, R.id.tv_show_me) + "|" + text(filter, R.id.tv_looking_for)
                + "|" + text(filter, R.id.tv_location) + "|" + text(filter, R.id.tv_activity) + "|" + text(filter, R.id.tv_age_range));

        filter.findViewById(R.id.layout_show_me).performClick();
        // Tapping Lesbians clears it and tapping Straight Women selects it, leaving only Straight
        // Women.
        tap(popup(), "Lesbians");
        tap(popup(), "Straight Women");
        save();
        filter.findViewById(R.id.layout_looking_for).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Bi Men");
        filter.findViewById(R.id.layout_activity).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Active today");

        filter.findViewById(R.id.layout_location).performClick();
        popup().findViewById(R.id.layout_country).performClick();
        // The country list fills when the main looper runs, so its first row is read only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        // The country list starts with an Anywhere row.
        assertEquals("Anywhere", text(((ViewGroup) popup().findViewById(R.id.listview_data)).getChildAt(0), R.id.tv_name));
        tap(popup(), "United Kingdom");
        // States and then cities arrive after each pick, so each tap is retried until its row
        // exists.
        assertTrue(Host.waitFor(() -> tap(popup().findViewById(R.id.listview_data), "Scotland"), 10000));
        assertTrue(Host.waitFor(() -> tap(popup().findViewById(R.id.listview_data), "Glasgow"), 10000));
        save();

        filter.findViewById(R.id.layout_age_range).performClick();
        turn(R.id.numnerpick_max, 44);
        turn(R.id.numnerpick_min, 42); // 42 + 4 > 44: the maximum moves up to 46
        save();
        assertEquals("Straight Women|Bi Men|Glasgow, Scotland|Active today|42 - 46", text(filter, R.id.tv_show_me) + "|" + text(filter, R.id.tv_looking_for)
                + "|" + text(filter, R.id.tv_location) + "|" + text(filter, R.id.tv_activity) + "|" + text(filter, R.id.tv_age_range));

        filter.findViewById(R.id.layout_top_right).performClick();
        assertTrue(filter.isFinishing());
        // Done finishes the filter screen and the deck reloads; exactly one card must be both
        // counted and laid out.
        assertTrue(Host.waitFor(() -> deck.getAdapter() != null && deck.getAdapter().getItemCount() == 1 && deck.getChildCount() == 1, 10000));
        assertEquals("Fit", text(deck.getChildAt(0), R.id.tv_name));
        // The list shown next follows the new filter too.
        search.findViewById(R.id.img_top_left).performClick();
        assertTrue(Host.waitFor(() -> count(list) == 1 && text(row(list, 0), R.id.tv_name_left).equals("Fit"), 10000));

        filter = open(search.findViewById(R.id.img_top_right));
        assertEquals("42 - 46", text(filter, R.id.tv_age_range));
        filter.findViewById(R.id.layout_age_range).performClick();
        // Lowering the minimum is saved in the popup, but the screen is left by back instead of
        // Done.
        turn(R.id.numnerpick_min, 18);
        save();
        filter.findViewById(R.id.layout_top_left).performClick();
        assertTrue(filter.isFinishing());
        SearchFilterInfo kept = new DbSearchFilter(main).selectInfoByUserId(me);
        // The stored values are the Done ones, 42-46, and not the 18 set before back.
        assertEquals("00000100 4 114 1 42-46", kept.filter_showme + " " + kept.filter_lookfor + " " + kept.city_id
                + " " + kept.filter_activity + " " + kept.filter_min_age + "-" + kept.filter_max_age);
    }
}
