/*
 * The Android host for a run: boots a start activity under Robolectric and plays the native game's
 * part of the bridge. It reads messages, one a line, "<methodName> <json>" (the json may be left
 * out; lines starting with # are skipped), from a file or standard input, calls each through
 * AndroidNDKHelper as the game does and prints each return value. The native stand-in prints each
 * message Java sends back. Two lines play the player's and the device's part instead:
 *   @result <resultCode> [text]   the activity last started for a result ends with that code
 *                                 (and a "text" extra), as the scanner or a picker would
 *   @permission grant|deny        the player answers the last permission request
 * Run it as the README says:
 *   java ... host.Start <sdk|legacy> [messages-file]
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.platform.main.sdk.base.DefaultActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Arrays;

import newsdk.base.SdkActivity;
import newsdk.easyndk.AndroidNDKHelper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        Class<? extends Activity> start =
            "legacy".equals(System.getProperty("start.activity")) ? DefaultActivity.class
                : SdkActivity.class;
        Host.registerAppIcon();
        Activity activity = Robolectric.buildActivity(start).setup().get();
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
            if (line.startsWith("@")) {
                answer(activity, line.split(" ", 3));
                ShadowLooper.idleMainLooper();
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

    private static void answer(Activity activity, String[] words) {
        ShadowActivity shadow = shadowOf(activity);
        if ("@result".equals(words[0])) {
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started == null) {
                System.out.println("host: no activity waits for a result");
                return;
            }
            Intent data = new Intent().putExtra("text", words.length > 2 ? words[2] : "");
            shadow.receiveResult(started.intent, Integer.parseInt(words[1]), data);
        } else if ("@permission".equals(words[0])) {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request == null) {
                System.out.println("host: no permission request");
                return;
            }
            boolean grant = "grant".equals(words[1]);
            int[] results = new int[request.requestedPermissions.length];
            if (grant) {
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            } else {
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            activity.onRequestPermissionsResult(request.requestCode,
                request.requestedPermissions, results);
        }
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
