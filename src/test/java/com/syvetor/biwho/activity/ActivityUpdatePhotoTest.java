/*
 * Tests the photo editor opened from the profile head image, for a user who has a 7×5 and a 9×4
 * PNG. Tapping a filled slot must start nothing. Tapping the first empty slot starts the image
 * picker, which allows four more images, and one image is picked from it. The first photo is then
 * deleted, and the save is retried after one forced server failure. At the end the tab must show
 * the 9-wide photo, and the server must hold that photo first and the new 11-wide upload second.
 */
package com.syvetor.biwho.activity;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.syvetor.biwho.R;
import com.syvetor.biwho.imagepicker.MultiImageSelectorActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import biwho.host.Host;
import biwho.stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityUpdatePhotoTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    private static void tap(GridView grid, int position) {
        // The position is passed both as the position and as the id argument of performItemClick.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void photosAreReplacedAndShown() throws IOException {
        int me = user("Ida", 2, "1990-05-01");
        server.setBio(me, "Hi");
        server.addPhoto(me, png(7, 5));
        int second = server.addPhoto(me, png(9, 4));
        // Read permission for external storage is granted before the picker is opened, so the
        // picker's image list does not wait on a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        View tab = profileTab(me);
        Activity edit = open(tab.findViewById(R.id.img_head));
        GridView grid = edit.findViewById(R.id.gridview_picture);
        Host.waitFor(() -> false, 200);

        // Slot 1 already holds the second photo, so tapping it starts no activity. Slot 2 is the
        // first empty slot, and with two photos held the picker gets maxCount 4.
        tap(grid, 1);
        assertNull(shadowOf(edit).getNextStartedActivity());
        // The 11×6 "new.png" made here is the single image the picker is expected to list.
        picture("new.png", 11, 6);
        tap(grid, 2);
        Activity picker = Host.follow(5000);
        assertEquals(MultiImageSelectorActivity.class, picker.getClass());
        assertEquals(4, picker.getIntent().getIntExtra("maxCount", 0));
        GridView images = picker.findViewById(R.id.gridview_images);
        assertTrue(Host.waitFor(() -> images.getChildCount() == 1, 5000));
        images.performItemClick(images.getChildAt(0), 0, 0);
        click(picker.findViewById(R.id.layout_top_right));
        // Done in the picker returns to the editor, and the test waits for the editor to be
        // resumed before touching its grid.
        assertTrue(Host.waitFor(edit::isResumed, 5000));
        Host.waitFor(() -> false, 200);
        // Deleting slot 0 removes the 7×5 photo, so the 9×4 photo, whose id is second, becomes the
        // first.
        grid.getChildAt(0).findViewById(R.id.item_image_del).performClick();
        Host.waitFor(() -> false, 200);
        // The upload fails once; Done again sends the same deletion.
        AtomicBoolean failed = server.failOnce("v1/user/update/photos");
        edit.findViewById(R.id.layout_top_right).performClick();
        // The flag becomes true once the failure has been served. After a short pause the same
        // Done is pressed again, and this time the editor must finish.
        assertTrue(Host.waitFor(failed::get, 10000));
        Host.waitFor(() -> false, 200);
        edit.findViewById(R.id.layout_top_right).performClick();
        assertTrue(Host.waitFor(edit::isFinishing, 10000));

        assertTrue(headShows(tab, 9));
        JsonArray photos = onServer(me).getAsJsonArray("photos");
        assertEquals(2, photos.size());
        assertEquals(second, photos.get(0).getAsJsonObject().get("id").getAsInt());
        // The stored URL is read back as an image, and a width of 11 shows it is the upload picked
        // above.
        assertEquals(11, ImageIO.read(new URL(photos.get(1).getAsJsonObject().get("url").getAsString())).getWidth());
    }
}
