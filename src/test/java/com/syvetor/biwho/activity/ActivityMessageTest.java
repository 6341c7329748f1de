package com.syvetor.biwho.activity;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.syvetor.biwho.R;
import com.syvetor.biwho.dbutils.DbMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import biwho.host.Host;
import biwho.stubserver.StandInServer;
import okhttp3.WebSocket;

@RunWith(RobolectricTestRunner.class)
public class ActivityMessageTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    /** A chat row as shown: its text ("[picture]" for one), "@" with a time, "..." while sending, "!" with the retry icon. */
    private static String bubble(RecyclerView list, int position) {
        View row = row(list, position);
        // Either view may be absent from a row, so each is checked for null before isShown.
        View sending = row.findViewById(R.id.progressBar), retry = row.findViewById(R.id.img_error);
        return (row.findViewById(R.id.layout_text).isShown() ? ((TextView) row.findViewById(R.id.tv_content)).getText() : "[picture]")
                + (row.findViewById(R.id.tv_time).isShown() ? "@" : "")
                + (sending != null && sending.isShown() ? "..." : "") + (retry != null && retry.isShown() ? "!" : "");
    }

    /**
     * Joins each row's bubble with single spaces; trim drops the last one, and an empty list gives
     * "".
     */
    private static String bubbles(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count(list); i++) {
            out.append(bubble(list, i)).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void loadsHistoryShowsOlderAndReceives() {
        int me = user("Me"), bob = user("Bob");
        // A copy-on-write list, since frames may be added from the socket's listener while the
        // test reads or streams it.
        List<String> got = new CopyOnWriteArrayList<>();
        WebSocket b = member(bob, got);
        // The first 22 messages get a shift of -7200 and m23 none, which opens the gap of more
        // than ten minutes between m22 and m23.
        server.setMessageTimeShift(-7200);
        for (int i = 1; i <= 22; i++) {
            say(b, got, me, "m" + i);
        }
        server.setMessageTimeShift(0);
        say(b, got, me, "m23");
        Activity main = signedInMain(me);
        assertTrue(Host.waitFor(() -> text(main, R.id.tv_unread_cnt).equals("23"), 10000));
        main.findViewById(R.id.layout_bottom_item3).performClick();
        RecyclerView convs = main.findViewById(R.id.listview_message);
        assertTrue(Host.waitFor(() -> count(convs) == 1, 10000));
        row(convs, 0).performClick();
        Activity chat = Host.follow(10000);

        // The newest 20, with a time on the first and where more than 10 minutes passed; all kept locally, all read.
        RecyclerView list = chat.findViewById(R.id.listview);
        assertTrue(Host.waitFor(() -> count(list) == 20, 10000));
        // Of 23 messages, the newest 20 are m4 to m23: m4 has a time as the first row, and m23 has
        // one because of the gap before it.
        assertEquals("m4@ m5 m6 m7 m8 m9 m10 m11 m12 m13 m14 m15 m16 m17 m18 m19 m20 m21 m22 m23@", bubbles(list));
        assertEquals(23, new DbMessage(chat).selectMessageInfoByUserId(bob, 1, 100).size());
        assertTrue(Host.waitFor(() -> api(me, "v2/user/convs").contains("\"unread_cnt\":0"), 10000));
        // The older ones follow those shown, one received since included, each once.
        say(b, got, me, "you there?");
        assertTrue(Host.waitFor(() -> count(list) == 21, 10000));
        row(list, 0);
        pull(chat.findViewById(R.id.swipe_refresh_widget));
        // Waiting for at least 24 and then asserting exactly 24 catches duplicates: 21 shown plus
        // m1 to m3.
        assertTrue(Host.waitFor(() -> count(list) >= 24, 10000));
        assertEquals(24, count(list));
        // With m1 now first, the time moves to it and m4 shows without one.
        assertTrue(bubbles(list).startsWith("m1@ m2 m3 m4 m5 "));

        // What Bob sends now shows at once and is read.
        say(b, got, me, "still there?");
        assertTrue(Host.waitFor(() -> count(list) == 25 && bubble(list, 24).equals("still there?"), 10000));
        assertTrue(Host.waitFor(() -> api(me, "v2/user/convs").contains("\"unread_cnt\":0"), 10000));
        assertEquals(25, new DbMessage(chat).selectMessageInfoByUserId(bob, 1, 100).size());
    }

    /** Picks the picture whose name ends so, from the chat's picture button. */
    private static void pick(Activity chat, String end) {
        chat.findViewById(R.id.img_send_pic).performClick();
        Activity picker = Host.follow(5000);
        GridView images = picker.findViewById(R.id.imageselector_grid);
        // The test puts exactly two pictures on the device, so the grid must show both.
        assertTrue(Host.waitFor(() -> images.getChildCount() == 2, 5000));
        // Takes position 0 if its path has that ending and 1 otherwise; the chat resuming shows
        // the picker has closed.
        int position = ((String) images.getItemAtPosition(0)).endsWith(end) ? 0 : 1;
        images.performItemClick(images.getChildAt(position), position, 0);
        assertTrue(Host.waitFor(chat::isResumed, 5000));
    }

    @Test
    public void sendsTextRetriesAfterTimeoutAndSendsPicture() throws Exception {
        int me = user("Me"), bob = user("Bob");
        List<String> got = new CopyOnWriteArrayList<>();
        member(bob, got);
        Activity main = signedInMain(me);
        Activity chat = Host.start(new Intent(main, ActivityMessage.class).putExtra("user_id", bob)
                .putExtra("nickname", "Bob").putExtra("photo_url", ""));
        RecyclerView list = chat.findViewById(R.id.listview);

        // Unanswered, the message shows as sending, then after the timeout with the retry icon.
        server.setHoldChat(true);
        ((EditText) chat.findViewById(R.id.et_content)).setText("Hello Bob");
        chat.findViewById(R.id.tv_send).performClick();
        // Right after the tap, the row shows the text, a time and the progress bar, because the
        // held server sends no answer.
        assertEquals("Hello Bob@...", bubble(list, 0));
        // Up to 30 seconds is allowed for the send timeout to swap the progress bar for the retry
        // icon.
        assertTrue(Host.waitFor(() -> bubble(list, 0).equals("Hello Bob@!"), 30000));
        server.setHoldChat(false);
        row(list, 0).findViewById(R.id.img_error).performClick();
        assertTrue(Host.waitFor(() -> bubble(list, 0).equals("Hello Bob@"), 10000));
        assertTrue(Host.waitFor(() -> got.toString().contains("\"content\":\"Hello Bob\""), 10000));
        // The stored message's state is 1 after the retried send succeeds.
        assertEquals(1, new DbMessage(chat).selectMessageInfoByUserId(bob, 1, 10).get(0).state);

        // A picture is scaled to 512 wide, sent, shown and opened full screen; another type is refused.
        picture("notes.tif", 40, 40);
        picture("beach.png", 800, 600);
        // Reading external storage is granted so the picker can list the two pictures.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        pick(chat, ".tif");
        // The .tif is refused with the picture_tip toast and adds no row, so the .png becomes row
        // 1.
        assertEquals(chat.getString(R.string.picture_tip), ShadowToast.getTextOfLatestToast());
        pick(chat, ".png");
        assertTrue(Host.waitFor(() -> count(list) == 2 && bubble(list, 1).equals("[picture]"), 10000));
        assertTrue(Host.waitFor(() -> got.toString().contains("pic_before"), 10000));
        String sent = JsonParser.parseString(got.stream().filter(f -> f.contains("pic_before")).findFirst().get())
                .getAsJsonObject().get("content").getAsString();
        // The first ten characters of content are skipped, and the rest is decoded from Base64
        // into an image.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(sent.substring(10))));
        // Scaling 800x600 to 512 wide keeps the ratio: 600 × 512 / 800 = 384.
        assertEquals(512 + "x" + 384, image.getWidth() + "x" + image.getHeight());
        row(list, 1).findViewById(R.id.img_picture).performClick();
        Activity full = Host.follow(5000);
        assertEquals(ActivityShowPicture.class, full.getClass());
        assertTrue(((ImageView) full.findViewById(R.id.img_picture)).getDrawable() != null);
    }
}
