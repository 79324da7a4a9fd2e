/*
 * The Android host for a run: boots a start activity under Robolectric and plays the native game's
 * part of the bridge. It reads messages, one a line, "<methodName> <json>" (the json may be left
 * out; lines starting with # are skipped), from a file or standard input, calls each through
 * AndroidNDKHelper as the game does and prints each return value. The native stand-in prints each
 * message Java sends back. Run it as the README says:
 *   java ... host.Start <sdk|legacy> [messages-file]
 */
package host;

import android.app.Activity;

import com.platform.main.sdk.base.DefaultActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import newsdk.base.SdkActivity;
import newsdk.easyndk.AndroidNDKHelper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        Class<? extends Activity> start =
            "legacy".equals(System.getProperty("start.activity")) ? DefaultActivity.class
                : SdkActivity.class;
        Host.registerAppIcon();
        Robolectric.buildActivity(start).setup();
        ShadowLooper.idleMainLooper();
        String file = System.getProperty("start.messages");
        BufferedReader in = new BufferedReader(file == null
            ? new InputStreamReader(System.in) : new FileReader(file));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            String json = space < 0 ? "{}" : line.substring(space + 1).trim();
            String result = AndroidNDKHelper.RecieveCppMessage(name, json);
            ShadowLooper.idleMainLooper();
            System.out.println("java -> " + name + " returned: " + result);
        }
        // Lets background work (HTTP posts, timers) finish before the host stops.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
    }

    public static void main(String[] args) {
        System.setProperty("start.activity", args.length > 0 ? args[0] : "sdk");
        if (args.length > 1) {
            System.setProperty("start.messages", args[1]);
        }
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
