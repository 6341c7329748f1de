package com.syvetor.biwho.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvetor.biwho.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
        String email = "forgot" + System.nanoTime() + "@example.com";
        server.setBio(server.addUser(email, "oldpw1", "Fay", 2, "1990-01-01"), "Hi");
        Host.launch();
        Host.follow(10000).findViewById(R.id.tv_login).performClick();
        Activity login = Host.follow(10000);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // the permission request
        click(login.findViewById(R.id.tv_forgetPwd));
        Activity forgot = Host.follow(10000);

        TextView send = forgot.findViewById(R.id.tv_send_code);
        click(send);
        assertEquals(forgot.getString(R.string.reg_email_empty_tip), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.et_email, email);
        click(send);
        assertTrue(Host.waitFor(() -> forgot.getString(R.string.sendcode_tip).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(send.isClickable());
        assertTrue(Host.waitFor(() -> send.getText().toString().equals("59"), 5000));

        View done = forgot.findViewById(R.id.tv_done);
        click(done);
        assertEquals(forgot.getString(R.string.sendcode_empty_tip), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.et_verifycode, "wrong");
        click(done);
        assertEquals(forgot.getString(R.string.reg_password_empty_tip), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.et_password, "newpw2");
        click(done);
        assertTrue(Host.waitFor(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()), 10000));
        type(forgot, R.id.et_verifycode, server.resetCode(email));
        click(done);
        assertTrue(Host.waitFor(() -> forgot.getString(R.string.resetpwd_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(forgot.isFinishing());

        // Back on the sign-in screen: the old password is refused, the new one signs in
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, "oldpw1");
        click(login.findViewById(R.id.tv_signin));
        assertTrue(Host.waitFor(() -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast()), 10000));
        type(login, R.id.et_password, "newpw2");
        click(login.findViewById(R.id.tv_signin));
        assertEquals(ActivityMain.class, Host.follow(10000).getClass());
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }
}
