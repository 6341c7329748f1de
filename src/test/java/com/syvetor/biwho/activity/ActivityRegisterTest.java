package com.syvetor.biwho.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvetor.biwho.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import biwho.host.Host;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class ActivityRegisterTest {
    @BeforeClass
    public static void startServer() {
        Host.startServer();
    }

    @Test
    public void signUpWithLocationFromLastPosition() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.78);
        here.setLongitude(-122.41);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Activity reg = openRegister();
        chooseGender(reg, "Lesbian");                    // presets Lesbians + Bi Women
        tap(reg.findViewById(R.id.gridview_lookingfor), "Gay Men");
        click(reg.findViewById(R.id.tv_continue1));
        click(reg.findViewById(R.id.layout_location));
        assertTrue(Host.waitFor(() -> text(reg, R.id.tv_location).equals("San Francisco, California"), 10000));
        type(reg, R.id.et_nickname, "Robin");
        pickBirthday(reg, 1990, 4, 20);
        String email = "reg" + System.nanoTime() + "@example.com";
        type(reg, R.id.et_email, email);
        type(reg, R.id.et_password, "pw123456");
        click(reg.findViewById(R.id.img_xieyi));
        click(reg.findViewById(R.id.tv_signup));
        assertEquals(ActivityMoreInfo.class, Host.follow(10000).getClass());
        JsonObject me = me();
        assertEquals(email, me.get("email").getAsString());
        assertEquals(2, me.get("gender").getAsInt());
        assertEquals("11100000", me.getAsJsonObject("lookfor").get("gender").getAsString());
        assertEquals("102", me.getAsJsonObject("city").get("id").getAsString());
        assertEquals("1990-05-20", me.get("birth").getAsString());
    }

    @Test
    public void areaPopupFillsLocationAndEachFieldIsChecked() throws Exception {
        for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            shadowOf(locations()).setProviderEnabled(p, false);
        }
        Activity reg = openRegister();
        click(reg.findViewById(R.id.tv_continue1));
        assertToast(reg, R.string.register_tip_1);
        chooseGender(reg, "Straight Man");               // presets Straight Women only
        tap(reg.findViewById(R.id.gridview_lookingfor), "Straight Women");
        click(reg.findViewById(R.id.tv_continue1));
        assertToast(reg, R.string.register_tip_3);
        tap(reg.findViewById(R.id.gridview_lookingfor), "Straight Women");
        click(reg.findViewById(R.id.tv_continue1));

        View signUp = reg.findViewById(R.id.tv_signup);
        click(signUp);
        assertToast(reg, R.string.reg_nickname_empty_tip);
        type(reg, R.id.et_nickname, "A");
        click(signUp);
        assertToast(reg, R.string.reg_nickname_length_tip);
        type(reg, R.id.et_nickname, "Alex");
        click(signUp);
        assertToast(reg, R.string.reg_location_empty_tip);

        click(reg.findViewById(R.id.layout_location));
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(pop.findViewById(R.id.layout_country));
        tap(pop, "Canada");
        assertTrue(Host.waitFor(() -> withText(pop, "Ontario") != null, 10000));
        tap(pop, "Ontario");
        assertTrue(Host.waitFor(() -> withText(pop, "Toronto") != null, 10000));
        tap(pop, "Toronto");
        click(pop.findViewById(R.id.tv_save));
        assertEquals("Toronto, Ontario", text(reg, R.id.tv_location));

        click(signUp);
        assertToast(reg, R.string.reg_birth_empty_tip);
        DatePickerDialog picker = pickBirthday(reg, 1992, 0, 15);
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -18);
        assertTrue(Math.abs(picker.getDatePicker().getMaxDate() - adult.getTimeInMillis()) < 60000); // 18 or older
        click(signUp);
        assertToast(reg, R.string.reg_email_empty_tip);
        type(reg, R.id.et_email, "alex@example.com");
        click(signUp);
        assertToast(reg, R.string.reg_password_empty_tip);
        type(reg, R.id.et_password, "pw123456");
        click(signUp);
        assertToast(reg, R.string.xieyi_agree_tip);

        // Both links of the terms line open their page
        TextView terms = reg.findViewById(R.id.tv_xieyi);
        Spanned spanned = (Spanned) terms.getText();
        for (ClickableSpan link : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            link.onClick(terms);
            Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            String title = spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString();
            assertEquals(title, web.getStringExtra("title"));
            assertTrue(Host.describe(Host.start(web)).startsWith(ActivityDefaultWeb.class.getName() + "\n  " + title));
        }

        // An e-mail already registered: the server's error, and the screen stays
        String email = "alex" + System.nanoTime() + "@example.com";
        Host.server.addUser(email, "x", "Other", 1, "1980-01-01");
        type(reg, R.id.et_email, email);
        click(reg.findViewById(R.id.img_xieyi));
        click(signUp);
        assertTrue(Host.waitFor(() -> "This e-mail is already registered".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        type(reg, R.id.et_email, "new" + email);
        click(signUp);
        assertEquals(ActivityMoreInfo.class, Host.follow(10000).getClass());
        JsonObject me = me();
        assertEquals("2", me.getAsJsonObject("country").get("id").getAsString());
        assertEquals("14", me.getAsJsonObject("state").get("id").getAsString());
        assertEquals("107", me.getAsJsonObject("city").get("id").getAsString());
        assertEquals("1992-01-15", me.get("birth").getAsString());
    }

    private static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Activity openRegister() {
        Host.launch();
        Activity logOrReg = Host.follow(10000);
        click(logOrReg.findViewById(R.id.tv_register));
        Activity reg = Host.follow(10000);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // the permission request
        return reg;
    }

    private static void chooseGender(Activity reg, String gender) {
        click(reg.findViewById(R.id.layout_xingbie));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), gender);
        assertEquals(gender, text(reg, R.id.tv_xingbie));
    }


    private static DatePickerDialog pickBirthday(Activity reg, int year, int month, int day) {
        click(reg.findViewById(R.id.layout_birthday));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        return picker;
    }

    /** The signed-in user as the server sees it. */
    private static JsonObject me() throws Exception {
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).getString("token", "");
        String body = new OkHttpClient().newCall(new Request.Builder()
                .url(System.getProperty("biwho.api_base_url") + "v1/user?token=" + token).build()).execute().body().string();
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the shown text, or the row holding it when the text itself takes no clicks. */
    private static void tap(View root, String s) {
        View v = withText(root, s);
        click(v.hasOnClickListeners() ? v : (View) v.getParent());
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertToast(Context c, int id) {
        assertEquals(c.getString(id), ShadowToast.getTextOfLatestToast());
    }

    private static View withText(View v, String s) {
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), s);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
