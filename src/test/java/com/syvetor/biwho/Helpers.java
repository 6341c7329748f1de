package com.syvetor.biwho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvetor.biwho.activity.ActivityMain;
import com.syvetor.biwho.common.Fragment_Main_4;
import com.syvetor.biwho.utils.MD5;
import com.syvetor.biwho.utils.MarketUtils;
import com.syvetor.biwho.websocket.WsSendInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import biwho.host.Host;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** What the tests share: users and calls on the server stand-in, and a user's moves on the app's screens. */
public final class Helpers {
    private Helpers() {
    }

    /** A new user of the stand-in (a unique e-mail, password pw1234) of gender 1, born 1990-01-01. */
    public static int user(String name) {
        return user(name, 1, "1990-01-01");
    }

    /** A new user of the stand-in with a unique e-mail and password pw1234. */
    public static int user(String name, int gender, String birth) {
        return Host.server.addUser(name + System.nanoTime() + "@example.com", "pw1234", name, gender, birth);
    }

    /** The app's settings, where it keeps its session. */
    public static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /** Stores a session with this token, as a sign-in does. */
    public static void signIn(String token) {
        settings().edit().putString("token", token).putString("secret", "s").apply();
    }

    /** Signs in as the app does and stores the session (with {@code secret} when given, else the session's own); its token. */
    public static String signIn(String email, String password, String secret) throws IOException {
        JsonObject access = login(email, password).getAsJsonObject("data").getAsJsonObject("access");
        String token = access.get("token").getAsString();
        settings().edit().putString("token", token)
                .putString("secret", secret != null ? secret : access.get("secret").getAsString()).apply();
        return token;
    }

    /** Signs in a user who has a bio, launches the app and follows it to ActivityMain. */
    public static Activity openMain(int me) {
        signIn(Host.server.tokenFor(me));
        Host.launch();
        Activity main = Host.follow(10000);
        assertEquals(ActivityMain.class, main.getClass());
        return main;
    }

    /** Gives the user a bio (so the profile wizard is passed over) and opens ActivityMain signed in. */
    public static Activity signedInMain(int me) {
        Host.server.setBio(me, "Hi");
        return openMain(me);
    }

    /** Opens ActivityMain signed in as a user who has a bio, and its profile tab; the tab's view. */
    public static View profileTab(int me) {
        return profileTab(openMain(me));
    }

    /** Opens ActivityMain's profile tab; its view. */
    public static View profileTab(Activity main) {
        main.findViewById(R.id.layout_bottom_item4).performClick();
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment_Main_4) {
                return f.getView();
            }
        }
        throw new AssertionError("no profile tab");
    }

    /** The view of a tab (fragment) of ActivityMain. */
    public static View tab(Activity main, int index) {
        return ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(index).getView();
    }

    /** The stand-in's answer to a call without a session; the caller reads it. */
    public static Response call(String pathAndQuery) {
        try {
            return new OkHttpClient().newCall(new Request.Builder()
                    .url(System.getProperty("biwho.api_base_url") + pathAndQuery).build()).execute();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A GET to the stand-in with the user's session; its JSON answer, which must come with 200. */
    public static String api(int as, String pathAndQuery) {
        return send(as, pathAndQuery, null);
    }

    /** A POST to the stand-in with the user's session; its JSON answer, which must come with 200. */
    public static String post(int as, String pathAndQuery) {
        return send(as, pathAndQuery, RequestBody.create(null, new byte[0]));
    }

    private static String send(int as, String pathAndQuery, RequestBody body) {
        String url = System.getProperty("biwho.api_base_url") + pathAndQuery
                + (pathAndQuery.contains("?") ? "&" : "?") + "token=" + Host.server.tokenFor(as);
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url)
                .method(body == null ? "GET" : "POST", body).build()).execute()) {
            assertEquals(200, r.code());
            return r.body().string();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The stand-in's answer to a sign-in as the app sends it. */
    public static JsonObject login(String email, String password) throws IOException {
        String nonce = "1";
        try (Response r = call("v1/user/login?email=" + email + "&nonce=" + nonce
                + "&pass=" + MD5.getMD5(MarketUtils.encrypt(password) + nonce))) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }

    /** The user as the stand-in holds it (its answer to v1/user). */
    public static JsonObject onServer(int uid) throws IOException {
        return onServer(Host.server.tokenFor(uid));
    }

    /** The user whose session the app holds, as the stand-in holds it. */
    public static JsonObject onServer() throws IOException {
        return onServer(settings().getString("token", ""));
    }

    private static JsonObject onServer(String token) throws IOException {
        try (Response r = call("v1/user?token=" + token)) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject().getAsJsonObject("data");
        }
    }

    /** A PNG of this size. */
    public static byte[] png(int w, int h) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** A picture file of this size on the device, known to its media store. */
    public static void picture(String name, int width, int height) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor row = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            File file = new File(row.getString(0));
            file.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        }
    }

    /** The device's location service. */
    public static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Lets the app read the device's position and gives the GPS this last known one. */
    public static void lastKnownPosition(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** A data push as Firebase hands it to the app. */
    public static RemoteMessage push(String message, String type) {
        Map<String, String> data = new HashMap<>();
        data.put("message", message);
        data.put("type", type);
        return new RemoteMessage("sender", data, null);
    }

    /** Another client of the stand-in's chat socket, signed in as the user; the frames it receives go to got. */
    public static WebSocket member(int user, List<String> got) {
        String url = System.getProperty("biwho.api_base_url").replaceFirst("^http", "ws") + "ws?token=" + Host.server.tokenFor(user);
        return new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket ws, String text) {
                got.add(text);
            }
        });
    }

    /** Sends a chat frame as the app does and waits for the stand-in's ack. */
    public static void say(WebSocket ws, List<String> got, int to, String text) {
        WsSendInfo frame = new WsSendInfo();
        frame.type = "chat";
        frame.to_id = String.valueOf(to);
        frame.text = text;
        frame.reqId = System.nanoTime();
        long acks = acks(got);
        ws.send(new Gson().toJson(frame));
        assertTrue(Host.waitFor(() -> acks(got) > acks, 5000));
    }

    private static long acks(List<String> got) {
        return got.stream().filter(s -> s.contains("\"ack\"")).count();
    }

    /** Clicks the view and lets the main looper run what it posted. */
    public static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view and follows the app to the activity that it starts. */
    public static Activity open(View v) {
        v.performClick();
        return Host.follow(10000);
    }

    /** Clicks the view (or the first of its parents that takes clicks) that shows this text; false when none shows it. */
    public static boolean tap(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    click(v);
                    return true;
                }
            }
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (tap(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Types the text into the activity's field. */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The text of a view below root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of a view of the activity. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The resource that an image view shows. */
    public static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** Waits until the tab's photo is a picture of this width. */
    public static boolean headShows(View tab, int width) {
        ImageView head = tab.findViewById(R.id.img_head);
        return Host.waitFor(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == width, 10000);
    }

    /** The content of the latest popup window. */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Turns a picker of the popup to {@code value} as a user's scroll would. */
    public static void turn(int pickerId, int value) {
        NumberPicker p = popup().findViewById(pickerId);
        int old = p.getValue();
        p.setValue(value);
        shadowOf(p).getOnValueChangeListener().onValueChange(p, old, value);
    }

    /** Confirms the latest of the app's confirm dialogs. */
    public static void confirm() {
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_model_positive));
    }

    /** The next activity that the app has asked to start (null when none). */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Picks this date in the date picker that the view opens; the picker. */
    public static DatePickerDialog pickDate(View opener, int year, int month, int day) {
        click(opener);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        return picker;
    }

    /** Checks that the latest toast shows this string. */
    public static void assertToast(Context c, int id) {
        assertEquals(c.getString(id), ShadowToast.getTextOfLatestToast());
    }

    /** Waits until the latest toast shows this text. */
    public static boolean toastShows(String text) {
        return Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** The row of a list at this position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The rows of a list that ends with a footer (0 before it has an adapter). */
    public static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 1;
    }

    /** A finger put down at (x, y) on the view, moved by (dx, dy) in ten steps and lifted. */
    public static void swipe(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * Pulls a list's refresh layout down as a finger does, then draws it frame by frame as the
     * screen does (nothing draws here otherwise), so that its spinner's animation runs to the end,
     * which starts the refresh.
     */
    public static void pull(SwipeRefreshLayout layout) {
        ShadowView.setUseRealViewAnimations(true);
        try {
            swipe(layout, layout.getWidth() / 2f, 10, 0, 590);
            Canvas canvas = new Canvas(Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888));
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // The frame's time, which the window's root sets before each drawing.
                ReflectionHelpers.setField(ReflectionHelpers.getField(layout, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                layout.draw(canvas);
            }
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }
}
