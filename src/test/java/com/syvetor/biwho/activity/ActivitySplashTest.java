package com.syvetor.biwho.activity;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import biwho.host.Host;
import biwho.stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        // The field is static and set once in @BeforeClass, so every test shares one server and
        // all the users created on it.
        server = Host.startServer();
    }

    @Test
    public void withoutSessionOpensSignInOrSignUp() {
        Host.launch();
        assertEquals(ActivityLogOrReg.class, Host.follow(10000).getClass());
    }

    @Test
    public void withAcceptedSessionFetchesProfile() {
        int withBio = user("Ann", 2, "1990-05-01");
        server.setBio(withBio, "Hello there");
        openMain(withBio);
        // The nickname reaches the settings only through the profile fetch, so a stored "Ann"
        // shows that the accepted session led to that fetch.
        assertEquals("Ann", settings().getString("nickname", ""));
    }

    @Test
    public void withoutBioOpensProfileWizard() {
        int noBio = user("Bea", 2, "1991-05-01");
        signIn(server.tokenFor(noBio));
        Host.launch();
        assertEquals(ActivityMoreInfo.class, Host.follow(10000).getClass());
    }

    @Test
    public void withRefusedSessionSignsOut() {
        signIn("no-such-token");
        Host.launch();
        Activity next = Host.follow(10000);
        assertEquals(ActivityLogOrReg.class, next.getClass());
        // A refused token must also be cleared from the settings' "token" entry, not only send the
        // user back to sign-in.
        assertTrue(settings().getString("token", "").isEmpty());
    }
}
