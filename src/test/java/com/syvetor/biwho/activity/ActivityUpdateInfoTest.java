package com.syvetor.biwho.activity;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.syvetor.biwho.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import biwho.host.Host;
import biwho.stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityUpdateInfoTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    /** Taps the row of the latest Dialog_DanXuan that reads {@code label}. */
    private static void pick(String label) {
        // The assertion fails the test if the latest dialog's options layout has no row with that
        // label.
        assertTrue(tap(ShadowDialog.getLatestDialog().findViewById(R.id.layout_xuanxiang), label));
    }

    /** Taps the area list's row named {@code name}; false while the list does not hold it. */
    private static boolean area(ListView list, String name) {
        // The adapter is checked on every pass because it can be null before the area data
        // arrives. A null adapter or an absent name returns false, which lets Host.waitFor keep
        // polling until the next level has loaded.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView builds a fresh row from the adapter, so the click goes to
            // that row's layout_item rather than to a row taken from the screen.
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.tv_name).equals(name)) {
                row.findViewById(R.id.layout_item).performClick();
                return true;
            }
        }
        return false;
    }

    @Test
    public void basicInfoIsSavedAndShown() throws IOException {
        int me = user("Eve", 2, "1990-05-01");
        server.setBio(me, "Hi");
        server.setLocation(me, "1", "11", "101");
        View tab = profileTab(me);
        Activity edit = open(tab.findViewById(R.id.img_edit));
        assertEquals("Los Angeles, California", text(edit.findViewById(R.id.layout), R.id.tv_location));

        EditText nickname = edit.findViewById(R.id.et_nickname);
        // A single space is refused as an empty nickname, in the same way as an empty bio, and the
        // editor stays open.
        nickname.setText(" ");
        edit.findViewById(R.id.layout_top_right).performClick();
        assertToast(edit, R.string.reg_nickname_empty_tip);
        assertFalse(edit.isFinishing());
        nickname.setText("Evie");

        // Month 2 here is stored on the server as birth "1992-03-04", so the month passed in is
        // zero-based.
        pickDate(edit.findViewById(R.id.layout_birthday), 1992, 2, 4);

        edit.findViewById(R.id.layout_location).performClick();
        View pop = popup();
        ListView list = pop.findViewById(R.id.listview_data);
        pop.findViewById(R.id.layout_country).performClick();
        // Canada is in the country list at once, but Ontario and then Toronto appear only after
        // the list reloads for the chosen level, hence the polling.
        assertTrue(area(list, "Canada"));
        assertTrue(Host.waitFor(() -> area(list, "Ontario"), 10000));
        assertTrue(Host.waitFor(() -> area(list, "Toronto"), 10000));
        pop.findViewById(R.id.tv_save).performClick();
        // A condition that never holds makes waitFor run out its full 200 ms, which gives the
        // popup's choice time to reach the editor.
        Host.waitFor(() -> false, 200);
        // The editor shows only city and state, while the tab later adds the country: "Toronto,
        // Ontario, Canada".
        assertEquals("Toronto, Ontario", text(edit.findViewById(R.id.layout), R.id.tv_location));

        edit.findViewById(R.id.layout_gender).performClick();
        pick("Bi Man");
        edit.findViewById(R.id.layout_top_right).performClick();
        assertTrue(Host.waitFor(edit::isFinishing, 10000));

        assertEquals("Evie", text(tab, R.id.tv_name));
        assertEquals("Toronto, Ontario, Canada", text(tab, R.id.tv_info));
        JsonObject user = onServer(me);
        assertEquals("Evie", user.get("nickname").getAsString());
        assertEquals("1992-03-04", user.get("birth").getAsString());
        // Choices are stored as codes: "Bi Man" becomes gender 4 and Toronto becomes city id
        // "107".
        assertEquals(4, user.get("gender").getAsInt());
        assertEquals("107", user.getAsJsonObject("city").get("id").getAsString());
    }

    @Test
    public void detailsAreSavedAndShown() throws IOException {
        int me = user("Fay", 2, "1990-05-01");
        server.setBio(me, "Hi");
        View tab = profileTab(me);
        Activity edit = open(tab.findViewById(R.id.img_edit_detail));
        int[] rows = {R.id.layout_height, R.id.layout_relationship_status, R.id.layout_body_type, R.id.layout_smoking,
                R.id.layout_drinking};
        String[] labels = {"175 cm", "Single", "Athletic", "Never", "Socially"};
        // Each row opens a single-choice dialog, and pick taps the matching label in it, pairing
        // rows[i] with labels[i].
        for (int i = 0; i < rows.length; i++) {
            edit.findViewById(rows[i]).performClick();
            pick(labels[i]);
        }
        edit.findViewById(R.id.layout_top_right).performClick();
        assertTrue(Host.waitFor(edit::isFinishing, 10000));

        int[] shown = {R.id.tv_shengao, R.id.tv_danshen, R.id.tv_body_type, R.id.tv_smoking, R.id.tv_drinking};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(labels[i], text(tab, shown[i]));
        }
        JsonObject plus = onServer(me).getAsJsonObject("plus");
        // The labels are stored as codes. "175 cm" becomes height 7, "Athletic" becomes body_type
        // 3 and "Socially" becomes drinking 2, all under "plus". "Single" is stored as the
        // top-level relationship 1.
        assertEquals(7, plus.get("height").getAsInt());
        assertEquals(3, plus.get("body_type").getAsInt());
        assertEquals(2, plus.get("drinking").getAsInt());
        assertEquals(1, onServer(me).get("relationship").getAsInt());
    }
}
