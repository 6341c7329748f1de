/*
 * Tests the account actions on the settings screen: signing out, disabling the account, and
 * changing the password and the e-mail. Sign-out must end the server session and the socket, clear
 * the local token and let the next member sign in to a new main screen. The other three tests each
 * start from openSettings, which makes a new user and stores its e-mail and id in the instance
 * fields the tests later read. For each action the test tries the fields in the order the screen
 * checks them, then checks that the server's recorded request has no password= field and that
 * signing in reflects the change.
 */
package com.syvetor.biwho.activity;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvetor.biwho.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import biwho.host.Host;
import biwho.stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingAccountTest {
    private static StandInServer server;
    /**
     * Set only by openSettings; a test reading this or userId must call it first.
     */
    private String email;
    private int userId;

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    @Test
    public void signOutEndsTheSessionAndTheNextMemberGetsTheirOwnMain() throws Exception {
        int first = user("Ann");
        server.setBio(first, "Hi");
        Activity main = signedInMain(first);
        // The main screen must hold exactly one socket for Ann before sign-out, so the later drop
        // to zero means sign-out closed it.
        assertTrue(Host.waitFor(() -> server.socketCount(first) == 1, 10000));
        Activity setting = open(profileTab(main).findViewById(R.id.img_setting));
        // Read before sign-out, which clears it, so the old token can be tried against the server
        // afterwards.
        String token = settings().getString("token", "");
        click(setting.findViewById(R.id.layout_sign_out));
        confirm();
        Activity logOrReg = Host.follow(10000);
        assertEquals(ActivityLogOrReg.class, logOrReg.getClass());
        assertTrue(main.isDestroyed() && setting.isDestroyed());
        assertTrue(settings().getString("token", "").isEmpty());
        // The old token is refused with 401, so the session ended on the server and not only on
        // the device.
        assertEquals(401, call("v1/user?token=" + token).code());
        assertTrue(Host.waitFor(() -> server.socketCount(first) == 0, 10000));

        // The next member signs in to a main screen, a socket and a profile of their own.
        String email = "next" + System.nanoTime() + "@example.com";
        int second = server.addUser(email, "pw1234", "Bea", 2, "1991-01-01");
        server.setBio(second, "Hi");
        Activity login = open(logOrReg.findViewById(R.id.tv_login));
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, "pw1234");
        click(login.findViewById(R.id.tv_signin));
        Activity next = Host.follow(10000);
        // The second sign-in must yield a new main screen instance, not the destroyed one.
        assertTrue(next instanceof ActivityMain && next != main);
        assertTrue(Host.waitFor(() -> server.socketCount(second) == 1, 10000));
        View tab = profileTab(next);
        // Bea's name must appear, not Ann's, so the new main screen loaded its own profile.
        assertTrue(Host.waitFor(() -> text(tab, R.id.tv_name).equals("Bea"), 10000));
    }

    @Test
    public void disabledAccountCannotSignInAndShowsDisabled() throws Exception {
        Activity setting = openSettings();
        Activity disable = open(setting.findViewById(R.id.layout_disable_your_account));
        click(disable.findViewById(R.id.layout_top_right));
        // An empty password is refused locally before any confirmation dialog.
        assertToast(disable, R.string.reg_password_empty_tip);
        type(disable, R.id.et_password, "wrong");
        click(disable.findViewById(R.id.layout_top_right));
        // With a password present a confirmation dialog comes first; the server answers the wrong
        // one with its error.
        confirm();
        assertTrue(toastShows("Wrong password"));
        type(disable, R.id.et_password, "pw1234");
        click(disable.findViewById(R.id.layout_top_right));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancelling the dialog closes it and disables nothing; the next attempt confirms.
        click(confirm.findViewById(R.id.tv_model_negative));
        assertTrue(!confirm.isShowing());
        click(disable.findViewById(R.id.layout_top_right));
        confirm();
        assertEquals(ActivityLogOrReg.class, Host.follow(10000).getClass());
        assertTrue(setting.isDestroyed());
        assertTrue(settings().getString("token", "").isEmpty());
        assertFalse(server.lastRequest("v1/user/set_disabled").contains("password="));
        // Signing in to the disabled account returns this error text.
        assertEquals("This account has been disabled", login(email, "pw1234").get("error").getAsString());
        int other = server.addUser("other" + System.nanoTime() + "@example.com", "pw", "Otto", 1, "1985-01-01");
        // Another user's view of the disabled account, fetched with that user's token.
        JsonObject seen = JsonParser.parseString(call("v1/user/info?include_comments=0&user_id=" + userId
                + "&token=" + server.tokenFor(other)).body().string()).getAsJsonObject().getAsJsonObject("data");
        assertEquals(1, seen.get("status").getAsInt());
    }

    @Test
    public void changedPasswordSignsIn() throws Exception {
        Activity change = open(openSettings().findViewById(R.id.layout_password));
        View done = change.findViewById(R.id.layout_top_right);
        click(done);
        assertToast(change, R.string.reg_password_empty_tip);
        type(change, R.id.et_password_old, "pw1234");
        click(done);
        assertToast(change, R.string.new_password_empty_tip);
        type(change, R.id.et_password_new, "newpw5");
        click(done);
        assertToast(change, R.string.new_password_confire_empty_tip);
        type(change, R.id.et_password_new1, "newpw6");
        click(done);
        assertToast(change, R.string.password_equal_tip);
        type(change, R.id.et_password_new1, "newpw5");
        type(change, R.id.et_password_old, "wrong");
        click(done);
        assertTrue(toastShows("Wrong password"));
        type(change, R.id.et_password_old, "pw1234");
        click(done);
        // The screen finishes only after the server accepts the change.
        assertTrue(Host.waitFor(change::isFinishing, 10000));
        assertFalse(server.lastRequest("v1/user/change_password").contains("password="));
        // No local setting holds the new password.
        assertFalse(settings().getAll().containsValue("newpw5"));
        // The new password signs in (200) and the old one is refused (403).
        assertEquals(200, login(email, "newpw5").get("status").getAsInt());
        assertEquals(403, login(email, "pw1234").get("status").getAsInt());
    }

    @Test
    public void changedEmailSignsIn() throws Exception {
        Activity change = open(openSettings().findViewById(R.id.layout_email_address));
        View done = change.findViewById(R.id.layout_top_right);
        click(done);
        assertToast(change, R.string.reg_email_empty_tip);
        type(change, R.id.et_email_old, email);
        click(done);
        assertToast(change, R.string.new_email_empty_tip);
        String newEmail = "new" + email;
        type(change, R.id.et_email_new, newEmail);
        click(done);
        assertToast(change, R.string.reg_password_empty_tip);
        type(change, R.id.et_password, "wrong");
        click(done);
        assertTrue(toastShows("Wrong password"));
        type(change, R.id.et_password, "pw1234");
        click(done);
        assertTrue(Host.waitFor(change::isFinishing, 10000));
        assertFalse(server.lastRequest("v1/user/change_email").contains("password="));
        // The stored sign-in name follows the new address.
        assertEquals(newEmail, settings().getString("loginname", ""));
        assertEquals(200, login(newEmail, "pw1234").get("status").getAsInt());
        assertEquals(403, login(email, "pw1234").get("status").getAsInt());
    }

    /** A signed-in user on the settings screen, as the profile tab opens it. */
    private Activity openSettings() {
        // A fresh address each call, so each test works on its own user.
        email = "set" + System.nanoTime() + "@example.com";
        userId = server.addUser(email, "pw1234", "Sam", 1, "1988-01-01");
        signIn(server.tokenFor(userId));
        settings().edit().putString("nickname", "Sam").apply();
        // Opened directly as the profile tab would open it, skipping the main screen.
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), ActivitySetting.class));
    }
}
