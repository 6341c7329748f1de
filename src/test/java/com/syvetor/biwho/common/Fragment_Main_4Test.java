/*
 * Checks the signed-in user's profile tab. The test sets the bio, photo, location, look-for choice
 * and six comments on the server, then opens the tab and checks each field, the bio's expand
 * control and the comment rows. It then sends the two refresh broadcasts the tab listens to: one
 * makes it load the profile again from the server, the other makes it show the comment list held
 * by the application instance.
 */
package com.syvetor.biwho.common;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvetor.biwho.LGBTWhoApplication;
import com.syvetor.biwho.R;
import com.syvetor.biwho.activity.ActivityComment;
import com.syvetor.biwho.model.CommentInfoList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.LocalDate;
import java.time.Period;

import biwho.host.Host;
import biwho.stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class Fragment_Main_4Test {
    /**
     * Kept from startServer so the test can set profile fields on the server directly.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    @Test
    public void showsProfileAndRefetchesWhenAsked() throws IOException {
        int me = user("Cara", 2, "1990-05-01"), other = user("Dan", 1, "1988-01-01");
        // Ten lines, more than the eight the collapsed bio shows.
        server.setBio(me, "Likes hiking\n2\n3\n4\n5\n6\n7\n8\n9\n10");
        server.addPhoto(me, png(7, 5));
        server.setLocation(me, "1", "11", "102");
        server.setLookfor(me, "01000000", "0110", 25, 40);
        for (int i = 1; i <= 6; i++) {
            // Six comments by another user, one more than the five rows the tab shows.
            post(other, "v1/user/comment?homepage_id=" + me + "&comment=Comment " + i);
        }
        View tab = profileTab(me);
        assertEquals("Cara", text(tab, R.id.tv_name));
        assertEquals("San Francisco, California, United States", text(tab, R.id.tv_info));
        assertEquals("-", text(tab, R.id.tv_shengao));
        assertEquals("-", text(tab, R.id.tv_drinking));
        // The age is computed from the birth date at run time, so the expected value stays right
        // as years pass.
        assertEquals(String.valueOf(Period.between(LocalDate.of(1990, 5, 1), LocalDate.now()).getYears()), text(tab, R.id.tv_age));
        assertEquals(R.mipmap.female, image(tab.findViewById(R.id.img_sex)));
        assertTrue(headShows(tab, 7));
        TextView bio = tab.findViewById(R.id.expandable_text);
        assertTrue(bio.getText().toString().startsWith("Likes hiking"));
        assertEquals(8, bio.getMaxLines());
        tab.findViewById(R.id.expand_collapse).performClick();
        // A plain 200 ms pause, since the condition is never true, to let the expand take effect.
        Host.waitFor(() -> false, 200);
        assertEquals(Integer.MAX_VALUE, bio.getMaxLines());
        assertTrue(text(tab, R.id.tv_look_for).startsWith("Dating, Relationship"));
        LinearLayout rows = tab.findViewById(R.id.layout_comments_info);
        assertEquals(5, rows.getChildCount());
        // The newest comment comes first: Comment 6 of the six.
        assertEquals("Comment 6", text(rows.getChildAt(0), R.id.tv_comment));
        tab.findViewById(R.id.tv_comment_more).performClick();
        Intent more = started();
        assertEquals(ActivityComment.class.getName(), more.getComponent().getClassName());
        assertEquals(me, more.getIntExtra("user_id", 0));

        server.setBio(me, "Now likes sailing");
        // After the bio changes on the server, this broadcast makes the tab fetch the profile
        // again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.syvetor.lgbtwho.refreshuserinfo_1"));
        assertTrue(Host.waitFor(() -> text(tab, R.id.expandable_text).equals("Now likes sailing"), 10000));

        // A comment held without its user shows without a name, and a tap on it opens nothing.
        LGBTWhoApplication.getInstance().set_commentInfo(new Gson().fromJson(
                "{\"comments\":[{\"id\":9,\"comment\":\"Orphan\",\"user\":null}],\"total\":1}", CommentInfoList.class));
        // The broadcast without the suffix makes the rows come from the list just set, so the six
        // comment rows give way to the single orphan row.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.syvetor.lgbtwho.refreshuserinfo"));
        assertTrue(Host.waitFor(() -> rows.getChildCount() == 1 && text(rows.getChildAt(0), R.id.tv_comment).equals("Orphan"), 10000));
        // A comment with a null user leaves the name empty.
        assertEquals("", text(rows.getChildAt(0), R.id.tv_name));
        click(rows.getChildAt(0).findViewById(R.id.layout_item));
        assertNull(started());
    }
}
