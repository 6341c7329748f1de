package com.syvetor.biwho.activity;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syvetor.biwho.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import biwho.host.Host;
import biwho.stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    @Test
    public void signInSavesSessionOpensMainAndClosesSignInOrSignUp() throws Exception {
        String email = "login" + System.nanoTime() + "@example.com";
        int id = server.addUser(email, "pw1234", "Lena", 2, "1990-01-01");
        server.setBio(id, "Hi there");
        Host.launch();
        Activity logOrReg = Host.follow(10000);
        Activity login = open(logOrReg.findViewById(R.id.tv_login));
        signIn(login, email, "pw1234");
        Activity main = Host.follow(10000);
        assertEquals(ActivityMain.class, main.getClass());
        assertTrue(login.isFinishing());
        assertTrue(logOrReg.isFinishing());
        // The recorded login request must carry no pass= field.
        assertFalse(server.lastRequest("v1/user/login").contains("pass="));
        assertEquals(id, settings().getInt("user_id", 0));
        // The server's view of the session must report the same user id as the local settings.
        assertEquals(id, onServer().get("user_id").getAsInt());

        // No password stays on the device; signed out, the sign-in screen still has the e-mail
        assertFalse(settings().getAll().containsValue("pw1234"));
        // Sign-out sits in the profile tab's settings and asks for confirmation, which confirm()
        // answers.
        click(open(profileTab(main).findViewById(R.id.img_setting)).findViewById(R.id.layout_sign_out));
        confirm();
        Activity again = open(Host.follow(10000).findViewById(R.id.tv_login));
        assertEquals(email, text(again, R.id.et_email));
        assertEquals("", text(again, R.id.et_password));
    }

    @Test
    public void emptyFieldsAndWrongPasswordStayAndEmptyBioOpensWizard() {
        String email = "nobio" + System.nanoTime() + "@example.com";
        server.addUser(email, "pw1234", "Nora", 2, "1990-01-01");
        Host.launch();
        Activity login = open(Host.follow(10000).findViewById(R.id.tv_login));
        signIn(login, "", "");
        assertToast(login, R.string.reg_email_empty_tip);
        signIn(login, email, "");
        assertToast(login, R.string.reg_password_empty_tip);
        // Checks run in order, e-mail then password, and only a filled form reaches the server,
        // which refuses the wrong password.
        signIn(login, email, "wrong");
        assertTrue(toastShows("Wrong e-mail or password"));
        // Nothing started and the screen not finishing show that a refused sign-in leaves the user
        // in place.
        assertNull(started());
        assertFalse(login.isFinishing());
        signIn(login, email, "pw1234");
        assertEquals(ActivityMoreInfo.class, Host.follow(10000).getClass());
    }

    /**
     * Types into both fields every time, empty strings included, so each call replaces what the
     * previous call left.
     */
    private static void signIn(Activity login, String email, String password) {
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, password);
        click(login.findViewById(R.id.tv_signin));
    }
}
