package com.syvetor.biwho.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.syvetor.biwho.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import biwho.host.Host;
import biwho.stubserver.StandInServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;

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
        Activity login = open(logOrReg);
        signIn(login, email, "pw1234");
        assertEquals(ActivityMain.class, Host.follow(10000).getClass());
        assertTrue(login.isFinishing());
        assertTrue(logOrReg.isFinishing());
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0);
        assertEquals(id, settings.getInt("user_id", 0));
        String body = new OkHttpClient().newCall(new Request.Builder().url(System.getProperty("biwho.api_base_url")
                + "v1/user?token=" + settings.getString("token", "")).build()).execute().body().string();
        assertEquals(id, JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").get("user_id").getAsInt());
    }

    @Test
    public void emptyFieldsAndWrongPasswordStayAndEmptyBioOpensWizard() {
        String email = "nobio" + System.nanoTime() + "@example.com";
        server.addUser(email, "pw1234", "Nora", 2, "1990-01-01");
        Host.launch();
        Activity login = open(Host.follow(10000));
        signIn(login, "", "");
        assertEquals(login.getString(R.string.reg_email_empty_tip), ShadowToast.getTextOfLatestToast());
        signIn(login, email, "");
        assertEquals(login.getString(R.string.reg_password_empty_tip), ShadowToast.getTextOfLatestToast());
        signIn(login, email, "wrong");
        assertTrue(Host.waitFor(() -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(login.isFinishing());
        signIn(login, email, "pw1234");
        assertEquals(ActivityMoreInfo.class, Host.follow(10000).getClass());
    }

    private static Activity open(Activity logOrReg) {
        logOrReg.findViewById(R.id.tv_login).performClick();
        Activity login = Host.follow(10000);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // the permission request
        return login;
    }

    private static void signIn(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_signin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
