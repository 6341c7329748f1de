/*
 * Stands in for the Android host that this app runs on here (Robolectric): it starts the stand-in
 * of the app's server, points the app at it through its settings, launches the app the way
 * Android's launcher does, starts each activity that the app asks for and runs the main looper,
 * moving the activities through their lifecycle as Android does (the one covered is paused and
 * stopped, a finished one is destroyed and the one below it comes back).
 * The start command (Start) and the tests drive the app through it.
 */
package biwho.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import biwho.stubserver.StandInServer;

public final class Host {
    public static StandInServer server;
    // The activities started in the app's current run, the top one last, with their controllers.
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    private Host() {
    }

    /** Starts the server stand-in once and points the app's settings at it; call before the app starts. */
    public static StandInServer startServer() {
        if (server == null) {
            server = new StandInServer();
            String url;
            try {
                url = server.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("biwho.api_base_url", url);
            System.setProperty("biwho.geocoder_url", url);
        }
        return server;
    }

    /** Launches the app's launcher activity from the intent that Android's launcher would use. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /**
     * Creates, starts and resumes the activity that an intent names, as Android does: the activity
     * on top is paused before and stopped after, and finished activities are destroyed.
     */
    public static Activity start(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> top = top();
        if (top != null && top.get().isResumed()) {
            top.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (top != null) {
            top.stop();
        }
        started.add(controller);
        destroyFinished();
        // A permission request that it makes is answered by Android's own dialog, not by the app.
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return controller.get();
    }

    /** The activity on top in the app's current run (those of an earlier run are dropped). */
    private static ActivityController<? extends Activity> top() {
        started.removeIf(c -> c.get().getApplication() != RuntimeEnvironment.getApplication() || c.get().isDestroyed());
        return started.isEmpty() ? null : started.get(started.size() - 1);
    }

    /**
     * When the activity on top has finished without starting another, Android pauses it, brings
     * the first unfinished one below back (restarted and resumed), then stops and destroys it.
     */
    private static void back() {
        ActivityController<? extends Activity> top = top();
        if (top == null || !top.get().isFinishing()
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
            return;
        }
        if (top.get().isResumed()) {
            top.pause();
        }
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity below = started.get(i).get();
            if (!below.isFinishing()) {
                if (!below.isResumed()) {
                    started.get(i).restart().resume();
                }
                break;
            }
        }
        destroyFinished();
    }

    /** Stops and destroys the activities that have finished. */
    private static void destroyFinished() {
        for (ActivityController<? extends Activity> c : new ArrayList<>(started)) {
            if (c.get().isFinishing()) {
                if (c.get().isResumed()) {
                    c.pause();
                }
                c.stop().destroy();
                started.remove(c);
            }
        }
    }

    /** Runs the main looper (its clock too) until the app starts another activity, and starts that one. */
    public static Activity follow(long timeoutMs) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // A permission request names no activity of the app: Android answers it with its own dialog.
            while ((next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next[0].getComponent() != null) {
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        return next[0] == null ? null : start(next[0]);
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds or the time is out; an
     * activity that has finished meanwhile gives its place back to the one below.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            back();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The activity's name and the texts that it shows. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getName());
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
