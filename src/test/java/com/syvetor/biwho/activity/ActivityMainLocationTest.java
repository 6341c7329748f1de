package com.syvetor.biwho.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        int me = server.addUser("gps" + System.nanoTime() + "@example.com", "pw1234", "Gus", 1, "1990-01-01");
        server.setBio(me, "Hi");
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("setting", 0).edit().putString("token", server.tokenFor(me)).putString("secret", "s").apply();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-33.87);
        here.setLongitude(151.21);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Host.launch();
        assertEquals(ActivityMain.class, Host.follow(10000).getClass());
        assertTrue(Host.waitFor(() -> !server.getGps(me).equals(","), 10000));
        assertEquals("151.21,-33.87", server.getGps(me));
    }
}
