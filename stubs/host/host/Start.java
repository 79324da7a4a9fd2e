/*
 * The Android host for a run: boots a start activity under Robolectric and plays the native game's
 * part of the bridge. It reads messages, one a line, "<methodName> <json>" (the json may be left
 * out; lines starting with # are skipped), from a file or standard input, calls each through
 * AndroidNDKHelper as the game does and prints each return value. The native stand-in prints each
 * message Java sends back. After each line the device gives each video view shown its surface and
 * the host prints what the device showed ("device: ..."); a killed process ends the run.
 * Lines starting with @ play the player's and the phone's part instead:
 *   @result <resultCode> [text]   the activity last started for a result ends with that code and
 *                                 a "text" extra; a file: or content: URI is also its data
 *   @permission grant|deny        the player answers the last permission request (a first denial
 *                                 lets the app explain itself, a second one is for good)
 *   @wait <seconds>               time passes; alarms that fall due fire
 *   @open <uri>                   the browser opens the game with that link
 *   @key back                     the back key
 *   @tap <button text>            taps that button on the dialog on top
 *   @rotate                       the screen turns
 *   @memory low|critical          the system runs low on memory
 *   @pause, @resume               the game goes to the background and comes back
 *   @screenshot <path>            the phone saves a screenshot under external storage
 *   @touch <x> <y>                a finger touches the screen at that point
 *   @crash <message>              the game's Java code throws on a thread of its own
 * Run it as the README says:
 *   java ... host.Start <sdk|legacy> [messages-file]
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.platform.main.sdk.base.DefaultActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import newsdk.base.SdkActivity;
import newsdk.easyndk.AndroidNDKHelper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final Set<String> DENIED_ONCE = new HashSet<>();

    @Test
    public void run() throws Exception {
        Class<? extends Activity> start =
            "legacy".equals(System.getProperty("start.activity")) ? DefaultActivity.class
                : SdkActivity.class;
        Host.registerAppIcon();
        Host.registerAndroidId();
        Host.registerBrightness();
        Host.connectWifi();
        Host.reportMemory(false);
        Host.registerMediaPlayer();
        Robolectric.setupContentProvider(Host.MediaStoreProvider.class, MediaStore.AUTHORITY);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(start).setup();
        ShadowLooper.idleMainLooper();
        Host.showScreen();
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
                answer(controller, line.split(" ", 3));
                ShadowLooper.idleMainLooper();
            } else {
                int space = line.indexOf(' ');
                String name = space < 0 ? line : line.substring(0, space);
                String json = space < 0 ? "{}" : line.substring(space + 1).trim();
                String result = AndroidNDKHelper.RecieveCppMessage(name, json);
                ShadowLooper.idleMainLooper();
                System.out.println("java -> " + name + " returned: " + result);
            }
            Host.makeSurfaces(controller.get().getWindow().getDecorView());
            ShadowLooper.idleMainLooper();
            Host.showScreen();
            if (ShadowProcess.wasKilled(Process.myPid())) {
                System.out.println("device: the process was killed");
                System.exit(0);
            }
        }
        // Lets background work (HTTP posts, timers) finish before the host stops.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
    }

    private static void answer(ActivityController<? extends Activity> controller, String[] words)
        throws Exception {
        Activity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        String rest = words.length > 1 ? (words.length > 2 ? words[1] + " " + words[2] : words[1]) : "";
        if ("@result".equals(words[0])) {
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            while (started != null && (started.requestCode < 0
                || PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction()))) {
                started = shadow.getNextStartedActivityForResult();
            }
            if (started == null) {
                System.out.println("host: no activity waits for a result");
                return;
            }
            String text = words.length > 2 ? words[2] : "";
            Intent data = new Intent().putExtra("text", text);
            if (text.startsWith("file:") || text.startsWith("content:")) {
                data.setData(Uri.parse(text));
            }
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
                for (String permission : request.requestedPermissions) {
                    // as a device: after a first denial the app may explain, after a second not
                    shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                        permission, DENIED_ONCE.add(permission));
                }
            }
            // as the system answers: through the activity, which then takes a new request
            Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
        } else if ("@wait".equals(words[0])) {
            Host.waitFor(Double.parseDouble(rest));
        } else if ("@open".equals(words[0])) {
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(rest)));
        } else if ("@key".equals(words[0]) && "back".equals(rest)) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if ("@tap".equals(words[0])) {
            Host.tap(rest);
        } else if ("@rotate".equals(words[0])) {
            boolean land = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
            RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
            controller.configurationChange();
        } else if ("@memory".equals(words[0])) {
            Host.reportMemory(true);
            if ("low".equals(rest)) {
                activity.onLowMemory();
            } else {
                activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
            }
        } else if ("@pause".equals(words[0])) {
            controller.pause().stop();
        } else if ("@resume".equals(words[0])) {
            controller.restart().resume();
        } else if ("@screenshot".equals(words[0])) {
            Host.screenshot(activity.getWindow().getDecorView(), rest);
        } else if ("@touch".equals(words[0]) && words.length > 2) {
            Host.touch(activity, Float.parseFloat(words[1]), Float.parseFloat(words[2]));
        } else if ("@crash".equals(words[0])) {
            Thread game = new Thread(() -> {
                throw new RuntimeException(rest);
            });
            game.start();
            game.join();
            // the handler's report goes out on a thread of its own, which then ends the process
            for (int i = 0; i < 50 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
                Host.waitFor(0.1);
            }
        } else {
            System.out.println("host: unknown line " + String.join(" ", words));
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
