package com.syvetor.biwho.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvetor.biwho.R;
import com.syvetor.biwho.imagepicker.MultiImageSelectorActivity;
import com.syvetor.biwho.utils.MarketUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import biwho.host.Host;
import biwho.stubserver.StandInServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class ActivityMoreInfoTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    @Test
    public void wizardSendsDetailsAndOpensMain() throws Exception {
        // A picture on the device, in the media store
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor row = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File picture = new File(row.getString(0));
        picture.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        int id = server.addUser("wizard" + System.nanoTime() + "@example.com", "pw1", "Wanda", 2, "1990-01-01");
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0);
        settings.edit().putString("token", server.tokenFor(id)).putString("secret", "s").apply();
        Host.launch();
        Activity wizard = Host.follow(10000);
        assertEquals(ActivityMoreInfo.class, wizard.getClass());

        // Relationship types: none chosen is refused
        click(wizard.findViewById(R.id.tv_continue1));
        assertEquals(View.GONE, wizard.findViewById(R.id.layout_step2).getVisibility());
        click(wizard.findViewById(R.id.tv_opento_2));
        click(wizard.findViewById(R.id.tv_opento_3));
        click(wizard.findViewById(R.id.tv_continue1));

        // Age range: drag the low thumb to 25 and the high one to 40
        View bar = wizard.findViewById(R.id.seekBar);
        assertTrue(Host.waitFor(() -> bar.getWidth() > 0, 5000));
        drag(bar, 0, 7.5);
        drag(bar, 41, 22.5);
        assertEquals("25", ((TextView) wizard.findViewById(R.id.tv_min_age)).getText().toString());
        assertEquals("40", ((TextView) wizard.findViewById(R.id.tv_max_age)).getText().toString());
        click(wizard.findViewById(R.id.tv_continue2));

        // Photos: at least one, picked in the app's picker
        click(wizard.findViewById(R.id.tv_continue3));
        assertEquals(wizard.getString(R.string.reg_picture_empty_tip), ShadowToast.getTextOfLatestToast());
        GridView cells = wizard.findViewById(R.id.gridview_picture);
        assertTrue(Host.waitFor(() -> cells.getChildCount() > 0, 5000));
        cells.performItemClick(cells.getChildAt(0), 0, 0);
        Activity picker = Host.follow(5000);
        ShadowActivity.IntentForResult asked = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class, picker.getClass());
        GridView images = picker.findViewById(R.id.gridview_images);
        assertTrue(Host.waitFor(() -> images.getChildCount() == 1, 5000));
        images.performItemClick(images.getChildAt(0), 0, 0);
        click(picker.findViewById(R.id.layout_top_right));
        assertTrue(picker.isFinishing());
        shadowOf(wizard).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(Host.waitFor(() -> cells.getChildAt(0).findViewById(R.id.item_image_del).getVisibility() == View.VISIBLE, 5000));
        click(wizard.findViewById(R.id.tv_continue3));

        // Bio: blank is refused, then Done saves all and opens the main screen
        EditText bio = wizard.findViewById(R.id.et_message);
        bio.setText("   ");
        click(wizard.findViewById(R.id.tv_done));
        assertEquals(wizard.getString(R.string.reg_bio_empty_tip), ShadowToast.getTextOfLatestToast());
        bio.setText("I like long walks");
        click(wizard.findViewById(R.id.tv_done));
        assertEquals(ActivityMain.class, Host.follow(10000).getClass());
        assertEquals("I like long walks", settings.getString("bio", ""));

        JsonObject me = get("v1/user?token=" + settings.getString("token", "")).getAsJsonObject("data");
        JsonObject lookfor = me.getAsJsonObject("lookfor");
        assertEquals("0110", lookfor.get("dating_type").getAsString());
        assertEquals(25, lookfor.get("min_age").getAsInt());
        assertEquals(40, lookfor.get("max_age").getAsInt());
        assertEquals("I like long walks", me.getAsJsonObject("plus").get("bio").getAsString());
        assertEquals(1, me.getAsJsonArray("photos").size());
        String url = me.getAsJsonArray("photos").get(0).getAsJsonObject().get("url").getAsString();
        BufferedImage stored = ImageIO.read(new ByteArrayInputStream(
                new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes()));
        assertEquals(64, stored.getWidth());
        assertEquals(48, stored.getHeight());
    }

    /** Touches the bar near the thumb at progress {@code from} and drags it to {@code to} (0..41). */
    private static void drag(View bar, double from, double to) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x(bar, from), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x(bar, to), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x(bar, to), y, 0));
    }

    private static float x(View bar, double progress) {
        float radius = MarketUtils.dip2px(bar.getContext(), 12);
        return radius + (float) (progress / 41) * (bar.getWidth() - 2 * radius);
    }

    private static JsonObject get(String path) throws Exception {
        String body = new OkHttpClient().newCall(new Request.Builder()
                .url(System.getProperty("biwho.api_base_url") + path).build()).execute().body().string();
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
