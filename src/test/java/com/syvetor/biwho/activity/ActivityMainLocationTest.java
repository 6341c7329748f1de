/*
 * Checks that opening the main screen while signed in sends the device's last known position to
 * the server.
 */
package com.syvetor.biwho.activity;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import biwho.host.Host;
import biwho.stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainLocationTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    @Test
    public void signedInMainUploadsLastKnownPosition() {
        int me = user("Gus");
        lastKnownPosition(-33.87, 151.21);
        signedInMain(me);
        // The wait runs while the server still holds ","; the order stored is longitude then
        // latitude, so -33.87, 151.21 reads "151.21,-33.87".
        assertTrue(Host.waitFor(() -> !server.getGps(me).equals(","), 10000));
        assertEquals("151.21,-33.87", server.getGps(me));
    }
}
