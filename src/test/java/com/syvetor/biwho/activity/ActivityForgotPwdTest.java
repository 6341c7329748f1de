package com.syvetor.biwho.activity;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.syvetor.biwho.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import biwho.host.Host;
import biwho.stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityForgotPwdTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.startServer();
    }

    @Test
    public void codeResetsPasswordAndOnlyTheNewOneSignsIn() {
        // The nanoTime suffix keeps the e-mail unique, because every test adds its user to the one
        // server started in startServer.
        String email = "forgot" + System.nanoTime() + "@example.com";
        server.setBio(server.addUser(email, "oldpw1", "Fay", 2, "1990-01-01"), "Hi");
        Host.launch();
        Activity login = open(Host.follow(10000).findViewById(R.id.tv_login));
        Activity forgot = open(login.findViewById(R.id.tv_forgetPwd));

        TextView send = forgot.findViewById(R.id.tv_send_code);
        click(send);
        assertToast(forgot, R.string.reg_email_empty_tip);
        type(forgot, R.id.et_email, email);
        click(send);
        assertTrue(toastShows(forgot.getString(R.string.sendcode_tip)));
        assertFalse(send.isClickable());
        // Once a code is sent, the button stops being clickable and counts down, reaching 59
        // within five seconds.
        assertTrue(Host.waitFor(() -> send.getText().toString().equals("59"), 5000));

        View done = forgot.findViewById(R.id.tv_done);
        click(done);
        assertToast(forgot, R.string.sendcode_empty_tip);
        type(forgot, R.id.et_verifycode, "wrong");
        click(done);
        assertToast(forgot, R.string.reg_password_empty_tip);
        type(forgot, R.id.et_password, "newpw2");
        click(done);
        // Every field is now filled, so the request reaches the server, which rejects the wrong
        // code with its own message.
        assertTrue(toastShows("Wrong code"));
        type(forgot, R.id.et_verifycode, server.resetCode(email));
        click(done);
        assertTrue(toastShows(forgot.getString(R.string.resetpwd_success)));
        assertTrue(forgot.isFinishing());
        // The recorded reset request may carry no password= field.
        assertFalse(server.lastRequest("v1/user/reset_password").contains("password="));

        // Back on the sign-in screen: the old password is refused, the new one signs in
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, "oldpw1");
        click(login.findViewById(R.id.tv_signin));
        assertTrue(toastShows("Wrong e-mail or password"));
        type(login, R.id.et_password, "newpw2");
        click(login.findViewById(R.id.tv_signin));
        assertEquals(ActivityMain.class, Host.follow(10000).getClass());
    }
}
