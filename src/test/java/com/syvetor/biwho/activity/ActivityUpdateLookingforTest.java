/*
 * Tests the looking-for editor, in which gender interest, dating purpose and age range each open a
 * popup whose choice then shows on the editor. Saving must update both the profile tab's one-line
 * summary and the server's "lookfor" record. Gender and purpose are kept as strings of '0'/'1'
 * flags, one character per option, as the seeded and checked server values show. The second test
 * starts from empty flag strings and checks how the two age pickers keep a gap between them.
 */
package com.syvetor.biwho.activity;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;
import com.syvetor.biwho.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import biwho.host.Host;
import biwho.stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityUpdateLookingforTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    /** Opens the popup that a row of the screen starts; returns its content. */
    private static View openPopup(Activity screen, int row) {
        // The row must be clicked first; popup() then returns the content of the popup that click
        // opened.
        screen.findViewById(row).performClick();
        return popup();
    }

    @Test
    public void lookingForIsSavedAndShown() throws IOException {
        int me = user("Gil", 1, "1990-05-01");
        server.setBio(me, "Hi");
        // The user starts with "10000000" and "1000", only the first gender and first purpose
        // flags set, which the tab shows as "Friendship aged 20 - 30".
        server.setLookfor(me, "10000000", "1000", 20, 30);
        View tab = profileTab(me);
        assertEquals("Friendship aged 20 - 30", text(tab, R.id.tv_look_for));
        Activity edit = open(tab.findViewById(R.id.img_edit_lookfor));

        View pop = openPopup(edit, R.id.layout_interested_in);
        ((ViewGroup) pop.findViewById(R.id.layout_info)).getChildAt(1).findViewById(R.id.tv_name).performClick();
        pop.findViewById(R.id.tv_save).performClick();
        pop = openPopup(edit, R.id.layout_purpose);
        // After the first and the third purposes are tapped, the stored flags are "0010", only the
        // third, which shows as "Relationship".
        pop.findViewById(R.id.tv_lookfor_1).performClick();
        pop.findViewById(R.id.tv_lookfor_3).performClick();
        pop.findViewById(R.id.tv_save).performClick();
        pop = openPopup(edit, R.id.layout_age_range);
        ((NumberPicker) pop.findViewById(R.id.numnerpick_min)).setValue(25);
        ((NumberPicker) pop.findViewById(R.id.numnerpick_max)).setValue(45);
        pop.findViewById(R.id.tv_save).performClick();
        // This waits out 200 ms so the three popup results have reached the editor's rows before
        // they are read.
        Host.waitFor(() -> false, 200);
        View screen = edit.findViewById(R.id.layout);
        assertEquals("Gay Men,Lesbians", text(screen, R.id.tv_interested_in));
        assertEquals("Relationship", text(screen, R.id.tv_purpose));
        assertEquals("25 - 45", text(screen, R.id.tv_age_range));

        edit.findViewById(R.id.layout_top_right).performClick();
        assertTrue(Host.waitFor(edit::isFinishing, 10000));
        assertEquals("Relationship aged 25 - 45", text(tab, R.id.tv_look_for));
        // The server returns the flags as strings and the ages as numbers, which is why the types
        // read differ.
        JsonObject lookfor = onServer(me).getAsJsonObject("lookfor");
        assertEquals("11000000", lookfor.get("gender").getAsString());
        assertEquals("0010", lookfor.get("dating_type").getAsString());
        assertEquals(25, lookfor.get("min_age").getAsInt());
        assertEquals(45, lookfor.get("max_age").getAsInt());
    }

    @Test
    public void emptyChoicesArePickedAndTheAgeGapOnlyPushes() {
        int me = user("Hal", 1, "1990-05-01");
        server.setBio(me, "Hi");
        // Empty flag strings mean nothing is chosen yet; the popups must still let a choice be
        // made and the editor show it.
        server.setLookfor(me, "", "", 26, 30);
        Activity edit = open(profileTab(me).findViewById(R.id.img_edit_lookfor));

        View pop = openPopup(edit, R.id.layout_interested_in);
        assertTrue(tap(pop, "Lesbians"));
        click(pop.findViewById(R.id.tv_save));
        pop = openPopup(edit, R.id.layout_purpose);
        click(pop.findViewById(R.id.tv_lookfor_2));
        click(pop.findViewById(R.id.tv_save));
        pop = openPopup(edit, R.id.layout_age_range);
        turn(R.id.numnerpick_min, 28); // 28 + 4 > 30: the maximum moves up to 32
        turn(R.id.numnerpick_min, 27); // and stays there
        click(pop.findViewById(R.id.tv_save));
        View screen = edit.findViewById(R.id.layout);
        // The three texts are joined with '|' into one assertion so that a failure shows all of
        // them at once.
        assertEquals("Lesbians|Dating|27 - 32", text(screen, R.id.tv_interested_in) + "|" + text(screen, R.id.tv_purpose)
                + "|" + text(screen, R.id.tv_age_range));
    }
}
