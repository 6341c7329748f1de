package com.syvetor.biwho.common;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.syvetor.biwho.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import biwho.host.Host;
import biwho.stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PopWindow_ChoiseAreaTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    /** The list of each level, once it has rows, can take the focus (of the keys, of accessibility). */
    @Test
    public void theListOfEachLevelTakesFocus() {
        int me = user("Ida", 2, "1990-05-01");
        server.setBio(me, "Hi");
        server.setLocation(me, "1", "0", "0"); // a country, no state
        Activity edit = open(profileTab(me).findViewById(R.id.img_edit));
        click(edit.findViewById(R.id.layout_location));
        View pop = popup();
        ListView list = pop.findViewById(R.id.listview_data);

        click(pop.findViewById(R.id.layout_country));
        assertEquals("United States", text(list.getChildAt(0), R.id.tv_name));
        assertTrue(list.isFocusable());

        click(pop.findViewById(R.id.layout_state));
        assertTrue(Host.waitFor(() -> list.getChildCount() == 3, 10000));
        click(pop.findViewById(R.id.layout_state)); // hides the states, shows the city row
        click(pop.findViewById(R.id.layout_city)); // no state chosen: no cities
        assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        click(pop.findViewById(R.id.layout_state)); // the states again, as kept
        assertEquals("California", text(list.getChildAt(0), R.id.tv_name));
        assertTrue(list.isFocusable());
    }
}
