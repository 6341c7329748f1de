/*
 * Drives the post-sign-up wizard of ActivityMoreInfo end to end under Robolectric, checking each
 * of its four steps and then what reached the server. It makes seven pictures and grants storage
 * permission before launch, signs in a user so the app opens on the wizard, and moves through
 * relationship types, age range, photos and bio in the order the screens require. After Done it
 * expects the main screen, the bio in local settings and the chosen values on the server,
 * including one photo's pixel size. The drag and x helpers turn seek-bar progress into touch
 * coordinates.
 */
package com.syvetor.biwho.activity;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.syvetor.biwho.R;
import com.syvetor.biwho.imagepicker.MultiImageSelectorActivity;
import com.syvetor.biwho.utils.MarketUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import biwho.host.Host;
import biwho.stubserver.StandInServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class ActivityMoreInfoTest {
    /**
     * Started once for the class and shared by every test in it; the test reads the signed-in
     * user's token from it.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    @Test
    public void wizardSendsDetailsAndOpensMain() throws Exception {
        // Seven pictures, one more than the wizard's six photo cells, so selecting all of them in
        // the picker hits its limit.
        for (int i = 0; i < 7; i++) {
            picture("beach" + i + ".png", 64, 48);
        }
        // Granted before launch so the picker can list the seven pictures in its grid.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        signIn(server.tokenFor(user("Wanda", 2, "1990-01-01")));
        Host.launch();
        // The wizard is reached only by following what the app starts after launch; Host.follow
        // waits up to 10 seconds for it.
        Activity wizard = Host.follow(10000);
        assertEquals(ActivityMoreInfo.class, wizard.getClass());

        // Relationship types: none chosen is refused
        click(wizard.findViewById(R.id.tv_continue1));
        // Step 2 stays hidden because no type was chosen, which shows the first Continue was
        // refused.
        assertEquals(View.GONE, wizard.findViewById(R.id.layout_step2).getVisibility());
        click(wizard.findViewById(R.id.tv_opento_2));
        click(wizard.findViewById(R.id.tv_opento_3));
        click(wizard.findViewById(R.id.tv_continue1));

        // Age range: drag the low thumb to 25 and the high one to 40
        View bar = wizard.findViewById(R.id.seekBar);
        // The bar has no width until layout, and x() scales by the width, so dragging earlier
        // would compute wrong touch points.
        assertTrue(Host.waitFor(() -> bar.getWidth() > 0, 5000));
        // The test expects progress 7.5 to read as age 25 and 22.5 as age 40, as the two
        // assertions below check.
        drag(bar, 0, 7.5);
        drag(bar, 41, 22.5);
        assertEquals("25", text(wizard, R.id.tv_min_age));
        assertEquals("40", text(wizard, R.id.tv_max_age));
        click(wizard.findViewById(R.id.tv_continue2));

        // Photos: at least one, picked in the app's picker; no more than the wizard's six cells
        click(wizard.findViewById(R.id.tv_continue3));
        assertToast(wizard, R.string.reg_picture_empty_tip);
        GridView cells = wizard.findViewById(R.id.gridview_picture);
        assertTrue(Host.waitFor(() -> cells.getChildCount() > 0, 5000));
        cells.performItemClick(cells.getChildAt(0), 0, 0);
        Activity picker = Host.follow(5000);
        assertEquals(MultiImageSelectorActivity.class, picker.getClass());
        GridView images = picker.findViewById(R.id.gridview_images);
        // All seven pictures must be listed before they are tapped, so every performItemClick has
        // a child view.
        assertTrue(Host.waitFor(() -> images.getChildCount() == 7, 5000));
        for (int i = 0; i < 7; i++) {
            images.performItemClick(images.getChildAt(i), i, 0);
        }
        // The seventh tap is refused with the limit message formatted with 6.
        assertEquals(picker.getString(R.string.picker_max_tip, 6), ShadowToast.getTextOfLatestToast());
        click(picker.findViewById(R.id.layout_top_right));
        // Index 5 is the sixth cell; its delete icon becomes visible once that cell holds a photo,
        // so all six cells are filled.
        assertTrue(Host.waitFor(() -> cells.getChildAt(5).findViewById(R.id.item_image_del).getVisibility() == View.VISIBLE, 5000));
        click(wizard.findViewById(R.id.tv_continue3));

        // Bio: blank is refused, then Done saves all and opens the main screen
        EditText bio = wizard.findViewById(R.id.et_message);
        // Only spaces, so a bio that is blank after trimming is still refused.
        bio.setText("   ");
        click(wizard.findViewById(R.id.tv_done));
        assertToast(wizard, R.string.reg_bio_empty_tip);
        bio.setText("I like long walks");
        click(wizard.findViewById(R.id.tv_done));
        assertEquals(ActivityMain.class, Host.follow(10000).getClass());
        assertEquals("I like long walks", settings().getString("bio", ""));

        JsonObject me = onServer();
        JsonObject lookfor = me.getAsJsonObject("lookfor");
        // Server encoding of the two relationship types tapped in step 1.
        assertEquals("0110", lookfor.get("dating_type").getAsString());
        assertEquals(25, lookfor.get("min_age").getAsInt());
        assertEquals(40, lookfor.get("max_age").getAsInt());
        assertEquals("I like long walks", me.getAsJsonObject("plus").get("bio").getAsString());
        // Six photos stored, not seven, matching the picker's limit.
        assertEquals(6, me.getAsJsonArray("photos").size());
        String url = me.getAsJsonArray("photos").get(0).getAsJsonObject().get("url").getAsString();
        // Downloads the first stored photo and decodes it, so the check covers the bytes the
        // server keeps, not just its record.
        BufferedImage stored = ImageIO.read(new ByteArrayInputStream(
                new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes()));
        // 64 by 48 is the size the pictures were made with, so the upload kept the image unscaled.
        assertEquals(64, stored.getWidth());
        assertEquals(48, stored.getHeight());
    }

    /** Touches the bar near the thumb at progress {@code from} and drags it to {@code to} (0..41). */
    private static void drag(View bar, double from, double to) {
        // Touches at the vertical middle of the bar and swipes only horizontally by the pixel
        // distance between the two progress points.
        swipe(bar, x(bar, from), bar.getHeight() / 2f, x(bar, to) - x(bar, from), 0);
    }

    private static float x(View bar, double progress) {
        // Inset of 12 dp at each end, taken as the thumb radius.
        float radius = MarketUtils.dip2px(bar.getContext(), 12);
        // Maps progress 0..41 linearly across the width minus both insets; with width 1000 px and
        // a 12 px radius, progress 7.5 gives 12 + 7.5 / 41 × 976 ≈ 190.5 px.
        return radius + (float) (progress / 41) * (bar.getWidth() - 2 * radius);
    }
}
