package com.syvetor.biwho.activity;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvetor.biwho.Helpers;
import com.syvetor.biwho.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import biwho.host.Host;
import biwho.stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityUserHomePageTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    private static int user(String name) {
        // All users here get gender 2 and birth date 1990-01-01, which the age check on the page
        // relies on.
        return Helpers.user(name, 2, "1990-01-01");
    }

    private static View popup(Activity page) {
        page.findViewById(R.id.layout_top_right).performClick();
        // The latest popup window must be showing, or the top-right click opened no menu.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView();
    }

    /** Clicks and waits for the toast that follows; its text. */
    private static String clickForToast(View view) {
        // Counting the toasts before the click lets the wait tell a new toast from one left by an
        // earlier step, even when both have the same text.
        int shown = ShadowToast.shownToastCount();
        view.performClick();
        assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() > shown, 10000));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void profileLikeBookmarkCommentBlockAndReport() {
        int me = user("Me"), other = user("Olga"), fan = user("Fan");
        // These bytes are not images; only the number of pages and dots is checked.
        server.addPhoto(other, new byte[]{1, 2, 3});
        server.addPhoto(other, new byte[]{4, 5, 6});
        server.setLocation(other, "1", "11", "101");
        server.setLookfor(other, "11111111", "1", 25, 40);
        StringBuilder bio = new StringBuilder("About Olga");
        // Twenty extra lines make the bio long enough that the expand control must be visible.
        for (int i = 0; i < 20; i++) {
            bio.append("\nline ").append(i);
        }
        server.setBio(other, bio.toString());
        for (int i = 1; i <= 6; i++) {
            // Six comments is one more than the page lists, so "More" must show and the newest,
            // c6, must head the list.
            post(fan, "v1/user/comment?homepage_id=" + other + "&comment=c" + i);
        }
        // Olga likes Me, which puts Olga in Me's likes-you list where the page is opened from.
        api(other, "v1/user/like?to_id=" + me);

        // From the likes tab: people who like me, tap the photo.
        Activity main = signedInMain(me);
        main.findViewById(R.id.layout_bottom_item2).performClick();
        main.findViewById(R.id.layout_likeyou).performClick();
        RecyclerView likeYou = main.findViewById(R.id.listview_likeyou);
        assertTrue(Host.waitFor(() -> likeYou.findViewHolderForAdapterPosition(0) != null
                && likeYou.getAdapter().getItemCount() == 2, 10000));
        likeYou.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_head).performClick();
        Activity page = Host.follow(5000);
        assertEquals(ActivityUserHomePage.class, page.getClass());
        assertTrue(Host.waitFor(() -> text(page, R.id.tv_name).equals("Olga"), 10000));
        // The expected age is worked out from today's date, so the check does not go stale as time
        // passes.
        assertEquals(String.valueOf(java.time.Period.between(java.time.LocalDate.parse("1990-01-01"),
                java.time.LocalDate.now()).getYears()), text(page, R.id.tv_age));
        // Unlike the profile editor, the home page adds the country to the location.
        assertEquals("Los Angeles, California, United States", text(page, R.id.tv_info));
        assertEquals(bio.toString(), text(page, R.id.expandable_text));
        assertEquals(View.VISIBLE, page.findViewById(R.id.expand_collapse).getVisibility());
        assertTrue(page.findViewById(R.id.tv_look_for).isShown() && text(page, R.id.tv_look_for).length() > 0);
        // Two photos, two dots; the dot follows the page.
        ViewGroup dots = page.findViewById(R.id.layout_pic_index);
        assertEquals(2, ((ViewPager) page.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        ((ViewPager) page.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals(R.mipmap.dian_black, image(dots.getChildAt(1)));
        assertEquals(R.mipmap.dian_white, image(dots.getChildAt(0)));
        // The first five comments, newest first, and More.
        ViewGroup comments = page.findViewById(R.id.layout_comments_info);
        assertEquals(5, comments.getChildCount());
        assertEquals("c6", text(comments.getChildAt(0), R.id.tv_comment));
        assertTrue(page.findViewById(R.id.tv_comment_more).isShown());

        page.findViewById(R.id.img_xihuan).performClick();
        // The like goes through only after confirm(), and the icon is then polled until it
        // switches to the "on" image.
        confirm();
        assertTrue(Host.waitFor(() -> image(page.findViewById(R.id.img_xihuan)) == R.mipmap.userpage_like_on, 10000));
        assertTrue(api(me, "v1/user/like_list").contains("\"user_id\":" + other));
        // A second like is refused with a toast, and the icon stays on.
        assertEquals("You already like this user", clickForToast(page.findViewById(R.id.img_xihuan)));

        // Bookmark, then Unbookmark: the bookmarks list of the likes tab follows.
        RecyclerView bookmarks = main.findViewById(R.id.listview_saved);
        page.findViewById(R.id.img_guanzhu).performClick();
        confirm();
        assertTrue(Host.waitFor(() -> bookmarks.getAdapter() != null && bookmarks.getAdapter().getItemCount() == 2, 10000));
        assertTrue(api(me, "v1/user/bookmark_list").contains("\"user_id\":" + other));
        assertEquals(R.mipmap.userpage_guanzhu_on, image(page.findViewById(R.id.img_guanzhu)));
        page.findViewById(R.id.img_guanzhu).performClick();
        confirm();
        assertTrue(Host.waitFor(() -> bookmarks.getAdapter().getItemCount() == 1, 10000));
        assertTrue(api(me, "v1/user/bookmark_list").contains("\"total\":0"));
        assertEquals(R.mipmap.userpage_guanzhu_off, image(page.findViewById(R.id.img_guanzhu)));

        page.findViewById(R.id.img_sixin).performClick();
        // Messaging starts ActivityMessage with the other user's id under "user_id".
        Intent chat = started();
        assertEquals(ActivityMessage.class.getName(), chat.getComponent().getClassName());
        assertEquals(other, chat.getIntExtra("user_id", 0));

        // A comment: empty and too long ones give their toasts, a good one is posted and shown.
        EditText input = page.findViewById(R.id.et_post);
        assertEquals("Please write a comment", clickForToast(page.findViewById(R.id.tv_post)));
        // A 201-character array of '\0' replaced by 'x' gives a comment one character over the 200
        // limit.
        input.setText(new String(new char[201]).replace('\0', 'x'));
        assertEquals("A comment can have at most 200 characters", clickForToast(page.findViewById(R.id.tv_post)));
        input.setText("Nice page");
        page.findViewById(R.id.tv_post).performClick();
        assertTrue(Host.waitFor(() -> text(comments.getChildAt(0), R.id.tv_comment).equals("Nice page"), 10000));
        // The server must now count seven comments: the six seeded and this one.
        assertTrue(api(me, "v1/user/comment?homepage_id=" + other).contains("\"total\":7"));

        page.findViewById(R.id.tv_comment_more).performClick();
        Intent more = started();
        assertEquals(ActivityComment.class.getName(), more.getComponent().getClassName());
        assertEquals(other, more.getIntExtra("user_id", 0));

        // The popup: Block, then Unblock (its label follows), then Report; the server answers each.
        TextView block = popup(page).findViewById(R.id.tv_block);
        assertEquals("Block", block.getText().toString());
        assertEquals("Successful", clickForToast(block));
        assertTrue(api(me, "v1/user/block_list").contains("\"user_id\":" + other));
        block = popup(page).findViewById(R.id.tv_block);
        assertEquals("Unblock", block.getText().toString());
        assertEquals("Successful", clickForToast(block));
        assertTrue(api(me, "v1/user/block_list").contains("\"total\":0"));
        assertEquals("Successful", clickForToast(popup(page).findViewById(R.id.tv_report)));
    }

    @Test
    public void blockOnASecondPageBlocksOnlyItsUser() {
        int me = user("Me"), other = user("Olga"), fan = user("Fan");
        post(fan, "v1/user/comment?homepage_id=" + other + "&comment=hi");
        signedInMain(me);
        Activity page = Host.start(new Intent(RuntimeEnvironment.getApplication(), ActivityUserHomePage.class)
                .putExtra("user_id", other).putExtra("nickname", "Olga"));
        ViewGroup comments = page.findViewById(R.id.layout_comments_info);
        assertTrue(Host.waitFor(() -> comments.getChildCount() == 1, 10000));
        // The commenter's page, opened from the comment, over Olga's.
        Activity second = open(comments.getChildAt(0).findViewById(R.id.layout_item));
        assertTrue(Host.waitFor(() -> text(second, R.id.tv_name).equals("Fan"), 10000));
        assertEquals("Successful", clickForToast(popup(second).findViewById(R.id.tv_block)));
        // Waiting a full second lets any late request from either page arrive before the block
        // list is read.
        Host.waitFor(() -> false, 1000);
        String blocked = api(me, "v1/user/block_list");
        // The trailing comma makes the match exact, so blocking user 1 could not be satisfied by
        // an entry for user 12.
        assertTrue(blocked.contains("\"user_id\":" + fan + ","));
        assertTrue(blocked.contains("\"total\":1"));
    }
}
