package com.syvetor.biwho.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvetor.biwho.R;
import com.syvetor.biwho.activity.ActivityComment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.Period;

import javax.imageio.ImageIO;

import biwho.host.Host;
import biwho.stubserver.StandInServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class Fragment_Main_4Test {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    /** Signs the user in, launches the app and opens the profile tab; returns the tab's view. */
    public static View profileTab(int uid) {
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
                .putString("token", Host.server.tokenFor(uid)).putString("secret", "s").apply();
        Host.launch();
        Activity main = Host.follow(10000);
        main.findViewById(R.id.layout_bottom_item4).performClick();
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment_Main_4) {
                return f.getView();
            }
        }
        throw new AssertionError("no profile tab");
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void comment(int from, int on, String text) throws IOException {
        new OkHttpClient().newCall(new Request.Builder().url(System.getProperty("biwho.api_base_url") + "v1/user/comment")
                .post(new FormBody.Builder().add("token", server.tokenFor(from)).add("homepage_id", "" + on)
                        .add("comment", text).build()).build()).execute().close();
    }

    /** The user as the server holds it (its answer to v1/user). */
    public static JsonObject onServer(int uid) throws IOException {
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url(System.getProperty("biwho.api_base_url") + "v1/user?token=" + Host.server.tokenFor(uid)).build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject().getAsJsonObject("data");
        }
    }

    public static byte[] png(int w, int h) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Waits until the tab's photo is a picture of this width. */
    public static boolean headShows(View tab, int width) {
        ImageView head = tab.findViewById(R.id.img_head);
        return Host.waitFor(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == width, 10000);
    }

    @Test
    public void showsProfileAndRefetchesWhenAsked() throws IOException {
        int me = server.addUser("profile-tab4@example.com", "secret1", "Cara", 2, "1990-05-01");
        int other = server.addUser("profile-tab4b@example.com", "secret1", "Dan", 1, "1988-01-01");
        server.setBio(me, "Likes hiking\n2\n3\n4\n5\n6\n7\n8\n9\n10");
        server.addPhoto(me, png(7, 5));
        server.setLocation(me, "1", "11", "102");
        server.setLookfor(me, "01000000", "0110", 25, 40);
        for (int i = 1; i <= 6; i++) {
            comment(other, me, "Comment " + i);
        }
        View tab = profileTab(me);
        assertEquals("Cara", text(tab, R.id.tv_name));
        assertEquals("San Francisco, California, United States", text(tab, R.id.tv_info));
        assertEquals("-", text(tab, R.id.tv_shengao));
        assertEquals("-", text(tab, R.id.tv_drinking));
        assertEquals(String.valueOf(Period.between(LocalDate.of(1990, 5, 1), LocalDate.now()).getYears()), text(tab, R.id.tv_age));
        assertEquals(R.mipmap.female, shadowOf(((ImageView) tab.findViewById(R.id.img_sex)).getDrawable()).getCreatedFromResId());
        assertTrue(headShows(tab, 7));
        TextView bio = tab.findViewById(R.id.expandable_text);
        assertTrue(bio.getText().toString().startsWith("Likes hiking"));
        assertEquals(8, bio.getMaxLines());
        tab.findViewById(R.id.expand_collapse).performClick();
        Host.waitFor(() -> false, 200);
        assertEquals(Integer.MAX_VALUE, bio.getMaxLines());
        assertTrue(text(tab, R.id.tv_look_for).startsWith("Dating, Relationship"));
        LinearLayout rows = tab.findViewById(R.id.layout_comments_info);
        assertEquals(5, rows.getChildCount());
        assertEquals("Comment 6", text(rows.getChildAt(0), R.id.tv_comment));
        tab.findViewById(R.id.tv_comment_more).performClick();
        Intent more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityComment.class.getName(), more.getComponent().getClassName());
        assertEquals(me, more.getIntExtra("user_id", 0));

        server.setBio(me, "Now likes sailing");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.syvetor.lgbtwho.refreshuserinfo_1"));
        assertTrue(Host.waitFor(() -> text(tab, R.id.expandable_text).equals("Now likes sailing"), 10000));
    }
}
