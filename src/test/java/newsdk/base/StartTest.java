/*
 * Drives both start activities, SdkActivity and the legacy DefaultActivity, under Robolectric and
 * checks what reaches the SDK and the native side. Each test builds an activity, calls into Java
 * through AndroidNDKHelper as the game would, and reads back the messages Java sent to native from
 * the lines NativeMessages captured on System.out. NativeMessages and BaseSdk.instances are
 * static, so setUp forgets earlier captured lines before each test and tearDown undoes the
 * JVM-wide crash handler a start installs. Callback checks pick messages by their ActionType or
 * functionName.
 */
package newsdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;

import com.platform.main.sdk.base.DefaultActivity;

import java.util.List;

import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import host.Host;
import testsupport.NativeMessages;

/** Both starts, and the activity callbacks that reach the SDK. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Clears the captured lines and puts the capturing stream on System.out only once, so each
        // test sees only its own messages.
        NativeMessages.start();
    }

    @After
    public void tearDown() {
        // A start installs BaseSdk.DefaultExceptionHandler as the JVM-wide default, which would
        // otherwise stay in place for later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Calls Java as the native game does, then idles the main looper so work the call posted has
     * run before the caller asserts.
     */
    private static String call(String name, String json) {
        String result = AndroidNDKHelper.RecieveCppMessage(name, json);
        ShadowLooper.idleMainLooper();
        return result;
    }

    @Test
    public void sdkActivityStartsTheSdk() {
        ActivityController<SdkActivity> controller =
            Robolectric.buildActivity(SdkActivity.class).setup();
        assertTrue(BaseSdk.instances instanceof DefaultSdk);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler()
            instanceof BaseSdk.DefaultExceptionHandler);
        assertEquals("default", call("getPlatform", "{}"));
        assertNotNull(BaseSdk.instances.timer);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Setup sends exactly one btAudioSetAndroidObjects message to native.
        assertEquals(1, NativeMessages.sent("btAudioSetAndroidObjects").size());
        assertTrue(BaseSdk.instances.isTop);

        // Pause alone releases the wake lock, while isTop only turns false at stop; restart, start
        // and resume bring both back.
        controller.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.stop();
        assertFalse(BaseSdk.instances.isTop);
        controller.restart().start().resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(BaseSdk.instances.isTop);
    }

    @Test
    public void backKeyShowsTheExitDialog() {
        SdkActivity activity = Robolectric.buildActivity(SdkActivity.class).setup().get();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
            new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确认退出游戏", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void systemCallbacksReachTheNativeSide() throws Exception {
        SdkActivity activity = Robolectric.buildActivity(SdkActivity.class).setup().get();
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(land);
        // The landscape orientation arrives as its Configuration constant's value, 2, sent as a
        // string.
        assertEquals("2", NativeMessages.callbacks("98").get(0).getString("orientation"));

        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        List<JSONObject> memory = NativeMessages.callbacks("13");
        // Three memory calls yield exactly two messages for ActionType 13, so one of the three
        // calls sends none.
        assertEquals(2, memory.size());
        assertEquals("1", memory.get(0).getString("isSystemWarning"));
        assertTrue(memory.get(1).has("memoryTotal"));
    }

    @Test
    public void browserLinkParametersReachTheGame() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("btgame://open?gift=A%20B&x=1"));
        ActivityController<SdkActivity> controller =
            Robolectric.buildActivity(SdkActivity.class, view).setup();
        // Asking twice yields one message, so the launch link's parameters are delivered only
        // once, and still percent-encoded as "A%20B".
        call("handleUrlCallBack", "{}");
        call("handleUrlCallBack", "{}");
        List<JSONObject> fromBrowser = NativeMessages.callbacks("26");
        assertEquals(1, fromBrowser.size());
        assertEquals("A%20B", fromBrowser.get(0).getString("gift"));

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("btgame://open?gift=A%20B")));
        // A link arriving through onNewIntent is delivered decoded, "A B" instead of "A%20B".
        assertEquals("A B", NativeMessages.callbacks("14").get(0).getString("gift"));
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        // An intent with no link adds no message, so the count stays at 1.
        assertEquals(1, NativeMessages.callbacks("14").size());
    }

    @Test
    public void libraryArchComesFromTheNativeLibrary() {
        Robolectric.buildActivity(SdkActivity.class).setup();
        String arch = call("getLibraryArchJava", "{}");
        // The expected ABI follows the JVM's os.arch: arm64-v8a on aarch64, x86_64 otherwise.
        String expected = System.getProperty("os.arch").contains("aarch64") ? "arm64-v8a" : "x86_64";
        assertEquals(expected, arch);
    }

    @Test
    public void legacyActivityStartsAndAnswersAsTheChannel() throws Exception {
        // The legacy start builds its shortcut icon from the app icon, and Robolectric's package
        // manager loads none unless handed one.
        Host.registerAppIcon();
        DefaultActivity activity = Robolectric.buildActivity(DefaultActivity.class).setup().get();
        assertEquals("default", call("getPlatform", "{}"));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(1, NativeMessages.sent("btAudioSetAndroidObjects").size());

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcasts.get(0).getAction());
        assertNotNull(broadcasts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        Robolectric.buildActivity(DefaultActivity.class).setup();
        // A second start broadcasts no second shortcut request, so the count stays at 1.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());

        call("initialize", "{}");
        call("login", "{}");
        call("pay", "{\"price\":\"6\"}");
        call("logout", "{}");
        // The results as asserted: initialize and logout report errornu 0, while login answers
        // through onGotError and pay both report 1.
        assertEquals("0", NativeMessages.callbacks("initialize").get(0).getString("errornu"));
        assertEquals("1", NativeMessages.callbacks("onGotError").get(0).getString("errornu"));
        assertEquals("1", NativeMessages.callbacks("pay").get(0).getString("errornu"));
        assertEquals("0", NativeMessages.callbacks("logoutCallBack").get(0).getString("errornu"));

        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("btgame://open?code=G1")));
        assertEquals("G1", NativeMessages.callbacks("giftCodeBack").get(0).getString("code"));
    }

    @Test
    public void legacyShortcutTakesAnAdaptiveIcon() {
        Application app = RuntimeEnvironment.getApplication();
        // Two 108 by 108 bitmap layers make an AdaptiveIconDrawable, so the shortcut icon cannot
        // be taken straight from a BitmapDrawable; the test checks that the broadcast still
        // carries one.
        Drawable layer = new BitmapDrawable(app.getResources(),
            Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888));
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
            new AdaptiveIconDrawable(layer, layer));
        Robolectric.buildActivity(DefaultActivity.class).setup();
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
        assertNotNull(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
    }
}
