/*
 * Stands in for the Android host that this app runs on here (Robolectric): it starts the stand-in
 * of the app's server, points the app at it through its settings, launches the app the way
 * Android's launcher does, starts each activity that the app asks for and runs the main looper,
 * moving the activities through their lifecycle as Android does (the one covered is paused and
 * stopped, a finished one is destroyed and the one below it comes back), with the app's one task:
 * a singleTask activity already started is brought back, a new task that clears the old one ends
 * every activity first, and a finished activity hands its result to the one that asked for it.
 * Like Android it tells the app its running task and the network's state (a sticky broadcast), and
 * the user can go to the home screen. The start command (Start) and the tests drive the app through it.
 */
package biwho.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import biwho.stubserver.StandInServer;

public final class Host {
    public static StandInServer server;
    // The activities started in the app's current run, the top one last, with their controllers.
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    // The activities started for a result: who asked, and with which intent.
    private static final Map<Activity, Request> requests = new HashMap<>();

    private static final class Request {
        final Activity caller;
        final Intent intent;

        Request(Activity caller, Intent intent) {
            this.caller = caller;
            this.intent = intent;
        }
    }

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
     * on top is paused before and stopped after, and finished activities are destroyed. A
     * singleTask activity already started is brought back instead; an intent with
     * FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK first finishes every activity of the app.
     */
    public static Activity start(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        if ((intent.getFlags() & clearTask) == clearTask && top() != null) {
            for (ActivityController<? extends Activity> c : started) {
                c.get().finish();
            }
            destroyFinished();
        }
        ActivityController<? extends Activity> top = top();
        if (launchMode(intent) == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (ActivityController<? extends Activity> c : started) {
                if (c.get().getClass() == type && !c.get().isFinishing()) {
                    return bringBack(top, c, intent);
                }
            }
        }
        if (top == null) {
            // Android keeps the network's state as a sticky broadcast: a receiver gets it when it registers.
            RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (top.get().isResumed()) {
            top.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (top != null) {
            if (requestCode(intent) >= 0) {
                requests.put(controller.get(), new Request(top.get(), intent));
            }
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

    /**
     * Brings back a singleTask activity: those above it finish, it gets the new intent and is
     * restarted (when it was stopped) and resumed.
     */
    private static Activity bringBack(ActivityController<? extends Activity> top,
                                      ActivityController<? extends Activity> controller, Intent intent) {
        // Only the activity on top may be resumed; the others are stopped.
        boolean stopped = !controller.get().isResumed();
        if (top.get().isResumed()) {
            top.pause();
        }
        for (ActivityController<? extends Activity> c : started.subList(started.indexOf(controller) + 1, started.size())) {
            c.get().finish();
        }
        controller.newIntent(intent);
        if (stopped) {
            controller.restart();
        }
        controller.resume();
        destroyFinished();
        return controller.get();
    }

    /** The user goes to the home screen: the activity on top is paused and stopped. */
    public static void home() {
        ActivityController<? extends Activity> top = top();
        if (top != null && top.get().isResumed()) {
            top.pause().stop();
        }
    }

    private static int launchMode(Intent intent) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request code that the app started this intent with (negative when not for a result). */
    private static int requestCode(Intent intent) {
        Object instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        Map<Intent.FilterComparison, Object> codes = ReflectionHelpers.getField(instrumentation, "intentRequestCodeMap");
        Object code = codes.get(new Intent.FilterComparison(intent));
        return code == null ? -1 : ReflectionHelpers.<Integer>getField(code, "requestCode");
    }

    /** Hands what a finished activity has set to the activity that started it for a result. */
    private static void returnResult(Activity finished) {
        Request request = requests.remove(finished);
        if (request != null && !request.caller.isFinishing()) {
            shadowOf(request.caller).receiveResult(request.intent,
                    shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
    }

    /** The activity on top in the app's current run (those of an earlier run are dropped). */
    private static ActivityController<? extends Activity> top() {
        started.removeIf(c -> c.get().getApplication() != RuntimeEnvironment.getApplication() || c.get().isDestroyed());
        requests.keySet().removeIf(a -> a.getApplication() != RuntimeEnvironment.getApplication());
        return started.isEmpty() ? null : started.get(started.size() - 1);
    }

    /**
     * When the activity on top has finished without starting another, Android pauses it, brings
     * the first unfinished one below back (restarted, handed the result and resumed), then stops
     * and destroys it.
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
                    started.get(i).restart();
                    returnResult(top.get());
                    started.get(i).resume();
                }
                break;
            }
        }
        destroyFinished();
    }

    /**
     * Stops and destroys the activities that have finished (each hands its result on), then tells
     * the app's ActivityManager its task as Android does: the first activity and the one on top.
     */
    private static void destroyFinished() {
        top();
        for (ActivityController<? extends Activity> c : new ArrayList<>(started)) {
            if (c.get().isFinishing()) {
                if (c.get().isResumed()) {
                    c.pause();
                }
                c.stop().destroy();
                started.remove(c);
                returnResult(c.get());
            }
        }
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!started.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = started.get(0).get().getComponentName();
            task.topActivity = started.get(started.size() - 1).get().getComponentName();
            tasks.add(task);
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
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
