/*
 * Covers the registration screen: choosing a gender and the genders sought, setting a location
 * either from the last known position or from the country/state/city popup, and signing up. One
 * test follows the happy path and checks the user the server stored; another walks every refused
 * field in the order the screen checks them, opens both terms links, and tries an e-mail the
 * server already holds. The last test shows that the location row falls back to the area popup
 * both without location permission and when the geocoder address cannot be reached. Shared helpers
 * open the screen from the launch screen and pick a gender from its dialog.
 */
package com.syvetor.biwho.activity;

import static com.syvetor.biwho.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvetor.biwho.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import biwho.host.Host;

@RunWith(RobolectricTestRunner.class)
public class ActivityRegisterTest {
    @BeforeClass
    public static void startServer() {
        // The returned server is not kept; the test that needs it reaches it through Host.server.
        Host.startServer();
    }

    @Test
    public void signUpWithLocationFromLastPosition() throws Exception {
        lastKnownPosition(37.78, -122.41);
        Activity reg = openRegister();
        chooseGender(reg, "Lesbian");                    // presets Lesbians + Bi Women
        // tap returns whether a row with that text was found, so a missing option fails here
        // instead of passing silently.
        assertTrue(tap(reg.findViewById(R.id.gridview_lookingfor), "Gay Men"));
        click(reg.findViewById(R.id.tv_continue1));
        click(reg.findViewById(R.id.layout_location));
        // The city name appears only after the position is resolved, hence the wait of up to 10
        // seconds.
        assertTrue(Host.waitFor(() -> text(reg, R.id.tv_location).equals("San Francisco, California"), 10000));
        type(reg, R.id.et_nickname, "Robin");
        // Months are zero-based as in Calendar, so month 4 is May and the server stores
        // 1990-05-20.
        pickDate(reg.findViewById(R.id.layout_birthday), 1990, 4, 20);
        // A nanosecond suffix gives each run a new address, so repeated runs against the same
        // server don't collide with existing users.
        String email = "reg" + System.nanoTime() + "@example.com";
        type(reg, R.id.et_email, email);
        type(reg, R.id.et_password, "pw123456");
        click(reg.findViewById(R.id.img_xieyi));
        click(reg.findViewById(R.id.tv_signup));
        assertEquals(ActivityMoreInfo.class, Host.follow(10000).getClass());
        JsonObject me = onServer();
        assertEquals(email, me.get("email").getAsString());
        assertEquals(2, me.get("gender").getAsInt());
        assertEquals("11100000", me.getAsJsonObject("lookfor").get("gender").getAsString());
        assertEquals("102", me.getAsJsonObject("city").get("id").getAsString());
        assertEquals("1990-05-20", me.get("birth").getAsString());
    }

    @Test
    public void areaPopupFillsLocationAndEachFieldIsChecked() throws Exception {
        // With every provider off there is no position to use, so the test must fill the location
        // through the area popup.
        for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            shadowOf(locations()).setProviderEnabled(p, false);
        }
        Activity reg = openRegister();
        click(reg.findViewById(R.id.tv_continue1));
        // Continue with no gender chosen is refused with the first tip.
        assertToast(reg, R.string.register_tip_1);
        chooseGender(reg, "Straight Man");               // presets Straight Women only
        assertTrue(tap(reg.findViewById(R.id.gridview_lookingfor), "Straight Women"));
        // Tapping the preset Straight Women removes it, leaving none sought, which Continue
        // refuses with the third tip; tapping it again restores it.
        click(reg.findViewById(R.id.tv_continue1));
        assertToast(reg, R.string.register_tip_3);
        assertTrue(tap(reg.findViewById(R.id.gridview_lookingfor), "Straight Women"));
        click(reg.findViewById(R.id.tv_continue1));

        View signUp = reg.findViewById(R.id.tv_signup);
        // Each click below meets the next empty or invalid field in the order the screen checks
        // them, until the terms box is the last one missing.
        click(signUp);
        assertToast(reg, R.string.reg_nickname_empty_tip);
        // A one-letter nickname passes the empty check but fails the length check.
        type(reg, R.id.et_nickname, "A");
        click(signUp);
        assertToast(reg, R.string.reg_nickname_length_tip);
        type(reg, R.id.et_nickname, "Alex");
        click(signUp);
        assertToast(reg, R.string.reg_location_empty_tip);

        click(reg.findViewById(R.id.layout_location));
        View pop = popup();
        click(pop.findViewById(R.id.layout_country));
        assertTrue(tap(pop, "Canada"));
        // States and then cities load after each pick, so each tap is retried until its row
        // appears.
        assertTrue(Host.waitFor(() -> tap(pop, "Ontario"), 10000));
        assertTrue(Host.waitFor(() -> tap(pop, "Toronto"), 10000));
        click(pop.findViewById(R.id.tv_save));
        assertEquals("Toronto, Ontario", text(reg, R.id.tv_location));

        click(signUp);
        assertToast(reg, R.string.reg_birth_empty_tip);
        // Month 0 is January, giving the 1992-01-15 checked at the end.
        DatePickerDialog picker = pickDate(reg.findViewById(R.id.layout_birthday), 1992, 0, 15);
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -18);
        // The picker's latest date should be today minus 18 years; one minute of tolerance covers
        // the time between the dialog's setup and this calendar.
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
            // The intent each link starts carries the link's own visible text as its title.
            Intent web = started();
            String title = spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString();
            assertEquals(title, web.getStringExtra("title"));
            // Starting that intent must open the default web screen, whose description begins with
            // its class name and then the title.
            assertTrue(Host.describe(Host.start(web)).startsWith(ActivityDefaultWeb.class.getName() + "\n  " + title));
        }

        // An e-mail already registered: the server's error, and the screen stays
        String email = "alex" + System.nanoTime() + "@example.com";
        // The address is registered directly on the server first, so sign-up meets the server's
        // duplicate error rather than a local check.
        Host.server.addUser(email, "x", "Other", 1, "1980-01-01");
        type(reg, R.id.et_email, email);
        click(reg.findViewById(R.id.img_xieyi));
        click(signUp);
        assertTrue(toastShows("This e-mail is already registered"));
        // No activity is started after the error, so the user stays on the registration screen.
        assertNull(started());
        // Prefixing the rejected address makes a fresh one, and the same form now signs up.
        type(reg, R.id.et_email, "new" + email);
        click(signUp);
        assertEquals(ActivityMoreInfo.class, Host.follow(10000).getClass());
        JsonObject me = onServer();
        assertEquals("2", me.getAsJsonObject("country").get("id").getAsString());
        assertEquals("14", me.getAsJsonObject("state").get("id").getAsString());
        assertEquals("107", me.getAsJsonObject("city").get("id").getAsString());
        assertEquals("1992-01-15", me.get("birth").getAsString());
    }

    @Test
    public void locationRowOpensAreaPopupWithoutPermissionOrGeocoder() {
        // GPS is on but no location permission is granted, so the position can't be read.
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity reg = openRegister();
        chooseGender(reg, "Lesbian");
        click(reg.findViewById(R.id.tv_continue1));
        click(reg.findViewById(R.id.layout_location));   // no location permission
        // The latest popup window is kept so a later one can be told apart from it.
        PopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(first);
        first.dismiss();

        lastKnownPosition(37.78, -122.41);
        // The previous geocoder address is saved and set back in finally, so the failure setting
        // cannot leak into later tests.
        String geocoder = System.getProperty("biwho.geocoder_url");
        // Port 1 on the loopback address, so the lookup fails.
        System.setProperty("biwho.geocoder_url", "http://127.0.0.1:1/");   // the geocoder can't be reached
        try {
            click(reg.findViewById(R.id.layout_location));
            // Success is a popup window other than the first one, i.e. a new area popup opened
            // after the lookup failed.
            assertTrue(Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != first, 10000));
        } finally {
            System.setProperty("biwho.geocoder_url", geocoder);
        }
    }

    private static Activity openRegister() {
        Host.launch();
        // The launch screen's register button opens the screen under test.
        return open(Host.follow(10000).findViewById(R.id.tv_register));
    }

    private static void chooseGender(Activity reg, String gender) {
        click(reg.findViewById(R.id.layout_xingbie));
        // The gender options are shown in a dialog, so the tap searches the latest dialog's view
        // tree.
        assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), gender));
        // The chosen gender must then show on the row itself.
        assertEquals(gender, text(reg, R.id.tv_xingbie));
    }
}
