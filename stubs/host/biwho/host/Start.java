/*
 * The start command's entry (see README): under Robolectric, the stand-in of the Android host,
 * it starts the server stand-in, launches the app from its launcher intent, runs the main looper
 * until the splash hands over and prints the screen that it reached.
 */
package biwho.host;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @BeforeClass
    public static void server() {
        Host.startServer();
        System.out.println("Server stand-in at " + System.getProperty("biwho.api_base_url"));
    }

    @Test
    public void start() {
        Activity splash = Host.launch();
        System.out.println("Started: " + Host.describe(splash));
        Activity next = Host.follow(10000);
        System.out.println("Reached: " + (next == null ? "nothing past the splash" : Host.describe(next)));
    }
}
