/*
 * Tests the main screen's search tab in both of its views: a deck of swipeable cards, and a list
 * of two users per row with paging and pull-to-refresh. Each test signs in a user whose
 * looking-for sets a single gender flag and creates users of that gender with chosen last-active
 * times. It then drives the view by drags, button taps and scrolling, reading results from the
 * likes tab and the server. texts() flattens a view's text into a '|'-joined string that the
 * assertions match on. cards() and topCard() read the deck's adapter count and its last child.
 */
package com.syvetor.biwho.common;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvetor.biwho.Helpers;
import com.syvetor.biwho.R;
import com.syvetor.biwho.activity.ActivityUserHomePage;
import com.syvetor.biwho.recyclerview.SwipeRecyclerView;
import com.syvetor.biwho.utils.MarketUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import biwho.host.Host;
import biwho.stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class Fragment_Main_1Test {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    /** Signs in a user who wants to be shown only users of {@code gender} and opens ActivityMain. */
    private static Activity lookingFor(String name, int gender) {
        int me = Helpers.user(name);
        // Gender g sets character g-1 of eight '0's, so gender 8 gives "00000001" and gender 7
        // gives "00000010". With an empty purpose and ages 18 to 99, only gender filters the
        // results.
        char[] flags = "00000000".toCharArray();
        flags[gender - 1] = '1';
        server.setLookfor(me, new String(flags), "", 18, 99);
        return signedInMain(me);
    }

    private static int user(String name, int gender, long activeSecondsAgo) {
        int id = Helpers.user(name, gender, "1995-03-03");
        // Last-active is stored in epoch seconds, so activeSecondsAgo 100 gives now/1000 - 100,
        // and a smaller value means more recently active.
        server.setLastActive(id, System.currentTimeMillis() / 1000 - activeSecondsAgo);
        return id;
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Every TextView adds its text and a '|', and groups add their children's texts in child
        // order. A card therefore reads like "Cat|31|California, US|", with an empty text leaving
        // "||".
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    private static int cards(RecyclerView deck) {
        // Returning -1 tells a deck with no adapter yet apart from an empty deck.
        return deck.getAdapter() == null ? -1 : deck.getAdapter().getItemCount();
    }

    private static View topCard(RecyclerView deck) {
        // The top card is the last child, which is drawn over the others.
        return deck.getChildAt(deck.getChildCount() - 1);
    }

    /** Drags the top card sideways by {@code share} of the deck's width and lets it go. */
    private static void drag(RecyclerView deck, float share) {
        View top = topCard(deck);
        // The drag starts at the card's centre and moves sideways by share times the deck width.
        // -0.8 drags left by 80% and passes; 0.8 drags right and likes.
        swipe(deck, top.getLeft() + top.getWidth() / 2f, top.getTop() + top.getHeight() / 2f, deck.getWidth() * share, 0);
    }

    @Test
    public void cardsLikePassOpenAndReload() throws Exception {
        Activity main = lookingFor("Cole", 8);
        View search = tab(main, 0), likes = tab(main, 1);
        RecyclerView deck = search.findViewById(R.id.recycler_view);
        View buttons = search.findViewById(R.id.layout_card_buttons);
        // With no users of gender 8 yet, the deck first shows its no-info layout.
        assertTrue(Host.waitFor(() -> search.findViewById(R.id.layout_card_noinfo).getVisibility() == View.VISIBLE, 10000));

        user("Ann", 8, 100);
        user("Bea", 8, 200);
        int cat = user("Cat", 8, 300);
        server.setLocation(cat, "1", "11", "101");
        search.findViewById(R.id.img_refresh_card).performClick();
        // Both the adapter count and the laid-out children must reach 3 before the top card is
        // read.
        assertTrue(Host.waitFor(() -> cards(deck) == 3 && deck.getChildCount() == 3, 10000));
        // Cat, active longest ago and the only one with a location, is the top card.
        assertEquals("Cat|31|California, US|", texts(topCard(deck)));

        Activity home = open(topCard(deck).findViewById(R.id.img_pic));
        assertEquals(ActivityUserHomePage.class, home.getClass());
        assertEquals(cat, home.getIntent().getIntExtra("user_id", 0));

        drag(deck, -0.8f); // Cat passed
        assertTrue(Host.waitFor(() -> cards(deck) == 2, 5000));
        buttons.findViewById(R.id.img_like).performClick(); // Bea liked
        assertTrue(Host.waitFor(() -> texts(likes.findViewById(R.id.listview_youlike)).contains("Bea|"), 10000));
        buttons.findViewById(R.id.img_like_no).performClick(); // Ann passed
        // After three decisions the deck is empty and the no-info layout is shown again.
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_card_noinfo).getVisibility());

        search.findViewById(R.id.img_refresh_card).performClick();
        assertTrue(Host.waitFor(() -> cards(deck) == 3 && deck.getChildCount() == 3, 10000));
        assertEquals(1, deck.getItemDecorationCount()); // one swipe helper, not one for each deck
        drag(deck, 0.8f); // Cat liked
        assertTrue(Host.waitFor(() -> texts(likes.findViewById(R.id.listview_youlike)).contains("Cat|"), 10000));
        String liked = texts(likes.findViewById(R.id.listview_youlike));
        // Ann was passed on both rounds, so the like list holds Bea and Cat but not Ann. The list
        // text is the failure message.
        assertTrue(liked, !liked.contains("Ann|") && liked.contains("Bea|"));
    }

    @Test
    public void listTwoARowLoadsMoreLikesAndRefreshes() throws Exception {
        // "Gone" disables its own account through the API, with the password encrypted by
        // MarketUtils. It stays listed, but acting on it gives a toast.
        api(Helpers.user("Gone", 7, "1995-03-03"), "v1/user/set_disabled?password=" + MarketUtils.encrypt("pw1234"));
        for (int i = 0; i < 22; i++) {
            // U0 to U21 were active 10 to 31 seconds ago, so U0 is the most recent of them.
            int u = user("U" + i, 7, 10 + i);
            if (i < 21) server.addPhoto(u, png(4, 4)); // U21 has none
        }
        Activity main = lookingFor("Lee", 7);
        View search = tab(main, 0), likes = tab(main, 1);
        SwipeRecyclerView list = search.findViewById(R.id.listview);
        search.findViewById(R.id.img_top_left).performClick();
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11, 10000));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Row 0 pairs the disabled Gone on the left with U0 on the right.
        assertTrue(texts(row), texts(row).startsWith("Gone|") && texts(row).contains("|U0|"));

        row.findViewById(R.id.img_like_left).performClick();
        // Both liking and opening the disabled user's side give the same toast, and nothing else
        // starts.
        assertEquals("This account has been disabled", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.layout_item_left).performClick();
        assertEquals("This account has been disabled", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.img_like_right).performClick();
        confirm();
        assertTrue(Host.waitFor(() -> texts(likes.findViewById(R.id.listview_youlike)).contains("U0|"), 10000));
        // The row is fetched again because the like may have rebound the list's views.
        row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.img_like_right).performClick();
        assertEquals("You already like this user", ShadowToast.getTextOfLatestToast());
        Activity home = open(row.findViewById(R.id.layout_item_right));
        assertEquals(ActivityUserHomePage.class, home.getClass());
        assertEquals("U0", home.getIntent().getStringExtra("nickname"));

        // New's last-active is set 100 seconds in the future, so it sorts before everyone,
        // including Gone.
        server.setLastActive(user("New", 7, 0), System.currentTimeMillis() / 1000 + 100);
        pull(search.findViewById(R.id.swipe_refresh_widget));
        // After the pull, the first row starts with New aged 31 and an empty location, then Gone.
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 11 && texts(list).startsWith("New|31||Gone|"), 10000));

        // The next page fails once; scrolled to the end again, it is asked for again, not skipped.
        AtomicBoolean failed = server.failOnce("v1/user/search", "&page=2&");
        assertTrue(Host.waitFor(() -> {
            list.scrollBy(0, 100000);
            return failed.get();
        }, 10000));
        assertTrue(Host.waitFor(() -> {
            // Scrolling back a little and then to the end again triggers another load, which must
            // ask for page 2 again.
            list.scrollBy(0, -100);
            list.scrollBy(0, 100000);
            return list.getAdapter().getItemCount() == 13;
        }, 10000));
        assertTrue(Host.waitFor(() -> { // all 24 held: the footer stops and asks for no more
            list.scrollBy(0, 100000);
            return list.findViewById(R.id.footerRiv).getVisibility() == View.GONE;
        }, 5000));
        assertTrue(texts(list).startsWith("U20|"));

        // Back to the cards: they start from their own first page, not from the list's second one.
        search.findViewById(R.id.img_top_left).performClick();
        RecyclerView deck = search.findViewById(R.id.recycler_view);
        // The deck loads 20 cards of its own, a count that does not follow from the list's paging.
        assertTrue(Host.waitFor(() -> cards(deck) == 20, 10000));
        // And back to the list: the 24 users it holds, none appended twice.
        search.findViewById(R.id.img_top_left).performClick();
        Host.waitFor(() -> false, 1000);
        // Still 13 rows after switching back shows the list kept its data without appending the
        // pages again.
        assertEquals(13, list.getAdapter().getItemCount());
        // A recycled row shows no earlier user's photo for U21, who has none.
        View last = list.findViewHolderForAdapterPosition(11).itemView;
        assertEquals("U21", text(last, R.id.tv_name_right));
        // The default head image must be shown instead.
        assertEquals(R.mipmap.list_head_default, image(last.findViewById(R.id.img_head_right)));
    }
}
