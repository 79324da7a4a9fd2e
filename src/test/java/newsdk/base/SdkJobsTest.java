/*
 * Robolectric tests for BaseSdk jobs run from SdkActivity: the bridge's threading and fallback,
 * device and app info, crash and dump reports posted to a local HTTP server, memory warnings from
 * a timer, toasts and logging. The static helpers call, serve, reports and done are public so
 * other tests can reuse them. The server and the timer outlive a single test, so done must run
 * after each test to stop them. Reports are gathered by polling the server's received list,
 * because uploads happen off the test thread.
 */
package newsdk.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.*;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import loopback.LoopbackServer;
import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import testsupport.NativeMessages;

/** Bridge, info, crash reports, memory checks: BaseSdk's jobs from SdkActivity. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    /**
     * This is a single local server shared through static state; done stops it and sets it back to
     * null.
     */
    static LoopbackServer server;
    Activity act;

    @Implements(Debug.class)
    public static class ShadowBigApp {
        @Implementation
        protected static void getMemoryInfo(Debug.MemoryInfo info) {
            info.nativePss = 600 * 1024;
        }
    }

    private void start() {
        NativeMessages.start();
        act = Robolectric.buildActivity(SdkActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        done();
    }

    public static void done() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Cancels the SDK timer so that memory checks scheduled in one test do not fire during the
        // next.
        if (BaseSdk.instances != null && BaseSdk.instances.timer != null) {
            BaseSdk.instances.timer.cancel();
        }
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static String call(String name, String json) {
        String result = AndroidNDKHelper.RecieveCppMessage(name, json);
        ShadowLooper.idleMainLooper();
        return result;
    }

    public static void serve() throws Exception {
        // Serves files from stubs/server/www on port 18089 and records each request so reports can
        // read it.
        server = new LoopbackServer(18089, new File("stubs/server/www"));
        server.start();
    }

    /** The reports posted to crashHost, once there are n of them. */
    public static List<Map<String, String>> reports(int n) throws Exception {
        List<Map<String, String>> out = new ArrayList<>();
        for (int i = 0; i < 100 && out.size() < n; i++) {
            Thread.sleep(100);
            out.clear();
            for (var r : new ArrayList<>(server.received)) {
                if ("/index.php".equals(r.get("_path"))) out.add(r);
            }
        }
        assertEquals(n, out.size());
        return out;
    }

    @Test
    public void bridgeAnswersStringsAndRunsVoidsOnUiThread() throws Exception {
        start();
        assertEquals("com.platform.main", call("getPN", "{}"));
        // A void bridge method called from a non-UI thread returns at once and only posts its
        // work, so the clipboard stays empty until the main looper idles.
        Thread game = new Thread(() -> AndroidNDKHelper.RecieveCppMessage(
            "copyStringToPasteboard", "{\"string\":\" hi \"}"));
        game.start();
        game.join();
        var cm = act.getSystemService(ClipboardManager.class);
        assertFalse(cm.hasPrimaryClip());
        ShadowLooper.idleMainLooper();
        // The copied text is trimmed, so " hi " becomes "hi".
        assertEquals("hi", cm.getText().toString());
        // An unknown method name returns an empty string rather than throwing.
        assertEquals("", call("noSuchMethod", "{}"));
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        start();
        assertEquals("1.0", call("getVersion", "{}"));
        assertEquals("1.0", call("getVersionName", "{}"));
        assertEquals(Build.MODEL, call("getModel", "{}"));
        assertEquals(Build.VERSION.RELEASE, call("getSysVersion", "{}"));
        assertEquals(Locale.getDefault().toString(), call("getLocalLang", "{}"));
        // getLocaleCountryCode returns the time zone ID, not a country code.
        assertEquals(TimeZone.getDefault().getID(), call("getLocaleCountryCode", "{}"));
        assertEquals(Locale.getDefault().getLanguage(),
            new JSONObject(call("getLocaleInfo", "{}")).get("Language"));
        assertTrue(new JSONObject(call("getMemoryInfo", "{}")).has("totalMem"));
        var files = act.getFilesDir().getAbsolutePath();
        assertEquals(files, call("getWritablePath", "{}"));
        assertEquals(files, call("getFilesDir", "{}"));
        File f = new File(files, "save.txt");
        Files.write(f.toPath(), "h\u00e9".getBytes("UTF-8"));
        assertEquals("h\u00e9", call("getFileData", "{\"filename\":\"" + f + "\"}"));
        // A bare name is resolved outside the files dir; the test expects a properties file
        // containing pl=default.
        assertTrue(call("getFileData", "{\"filename\":\"bt.properties\"}").contains("pl=default"));
        assertEquals("3", call("getLength", "{\"string\":\"abc\"}"));
        assertTrue(call("generateSaveFileName", "{}").endsWith("/main.1.com.platform.main.obb"));
        assertTrue(new File(call("getSDCardPath", "{}")).isDirectory());
        var info = new JSONObject(call("getDeviceInfo", "{}"));
        assertEquals(Build.BRAND, info.get("BRAND"));
        assertEquals("1.0", info.get("AppVersion"));
        assertEquals("phone", info.get("deviceType"));
        assertTrue(info.getInt("memoryTotal") > 0);
        var uuid = call("getUuid", "{}");
        UUID.fromString(uuid);
        // The UUID is a valid UUID and stays the same across calls.
        assertEquals(uuid, call("getUuid", "{}"));
        var extra = new JSONObject(call("getExtraStat", "{}"));
        // Without the phone-state permission both fields are empty; once it is granted, getIMEI
        // returns the telephony device ID.
        assertEquals("", extra.get("OAID"));
        assertEquals("", extra.get("IMEI"));
        shadowOf(act.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        shadowOf(act.getSystemService(TelephonyManager.class)).setDeviceId("8675309");
        assertEquals("8675309", call("getIMEI", "{}"));
    }

    @Test
    public void javaCrashReachesCrashHostOnce() throws Exception {
        serve();
        start();
        BaseSdk.instances.mIsRestartApp = false;
        // The role set here is copied into the next crash report.
        call("setCrashInfo", "{\"role\":\"hero\"}");
        var handler = Thread.getDefaultUncaughtExceptionHandler();
        Exception boom = new RuntimeException("boom", new IllegalStateException("root"));
        handler.uncaughtException(Thread.currentThread(), boom);
        var r = reports(1).get(0);
        assertEquals("hero", r.get("role"));
        assertEquals("java default android game boom",
            r.get("env") + " " + r.get("pl") + " " + r.get("os") + " " + r.get("gn") + " " + r.get("name"));
        assertTrue(r.get("detail").contains("IllegalStateException root"));
        assertEquals(Build.MODEL, r.get("MODEL"));
        assertEquals(BaseSdk.getUuid(null), r.get("uuid"));
        // Reporting the same exception again must not post a second report, so the count stays at
        // one.
        handler.uncaughtException(Thread.currentThread(), boom);
        reports(1);
    }

    @Test
    public void leftDumpsAndBugsReachCrashHost() throws Exception {
        serve();
        Context app = RuntimeEnvironment.getApplication();
        // A dump left over from an earlier run, plus a saved BUGLY_TIME of 120, must be uploaded
        // when the activity starts.
        File dump = new File(BuglyReport.getBuglyDir(app), "a.dmp");
        Files.write(dump.toPath(), "MDMP".getBytes());
        PlatformUtil.setSharedPreferences(app, BaseSdk.BUGLY_TIME, "120");
        start();
        var r = reports(1).get(0);
        assertEquals("a.dmp cpp 120 TURNUA==", r.get("dumpfile") + " " + r.get("env") + " "
            + r.get("bugly_time") + " " + r.get("minidump").trim());
        assertEquals(BaseSdk.getUuid(null), r.get("uuid"));
        // After a successful upload the dump file is deleted; the loop waits up to 5 s for that.
        for (int i = 0; i < 50 && dump.exists(); i++) Thread.sleep(100);
        assertFalse(dump.exists());
        call("submitBug", "{\"title\":\"stuck\"}");
        r = reports(2).get(1);
        assertEquals("stuck bug default", r.get("title") + " " + r.get("env") + " " + r.get("pl"));

        // After the server starts answering 500, a rescan still posts the dump, but the file must
        // remain after the failed upload.
        server.answer("/index.php", 500);
        Files.write(dump.toPath(), "MDMP".getBytes());
        new BuglyReport(act).checkLogFile();
        reports(3);
        Thread.sleep(300);
        assertTrue(dump.exists());
    }

    @Test
    @Config(shadows = ShadowBigApp.class)
    public void memoryCheckOnTimerHeedsTheWarning() throws Exception {
        start();
        var mi = new ActivityManager.MemoryInfo();
        // Available memory is the total shifted left by 19, that is total times 524288.
        mi.availMem = Long.parseLong(PlatformUtil.getTotalMemory()) << 19;
        var am = shadowOf(act.getSystemService(ActivityManager.class));
        am.setMemoryInfo(mi);
        // After timeI is set to 58, the test waits up to 5 s for the timer to send the first "13"
        // callback.
        BaseSdk.timeI = 58;
        for (int i = 0; i < 50 && NativeMessages.callbacks("13").isEmpty(); i++) Thread.sleep(100);
        assertEquals("600", NativeMessages.callbacks("13").get(0).get("memoryApp"));

        // With the warning at 700 and the app at 600, a check sends nothing; NativeMessages.start
        // clears the earlier callback first.
        call("setMemoryWarning", "{\"memory_warning\":\"700\"}");
        NativeMessages.start();
        BaseSdk.instances.checkMemory();
        assertTrue(NativeMessages.callbacks("13").isEmpty());
        // With available memory at 0, a check sends "13" even though 600 is below the 700 warning.
        mi.availMem = 0;
        am.setMemoryInfo(mi);
        BaseSdk.instances.checkMemory();
        assertFalse(NativeMessages.callbacks("13").isEmpty());
    }

    @Test
    public void messagesAndHelpers() {
        start();
        call("showMessage", "{\"msg\":\"saved\"}");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        call("scanLoginCallBack", "{\"errordesc\":\"expired\"}");
        assertEquals("expired", ShadowToast.getTextOfLatestToast());
        // Only debug and release levels are logged; "none" is dropped.
        for (String level : new String[] { "debug", "release", "none" }) {
            call("bt_log", "{\"log\":\"zq-" + level + "\",\"logLevel\":\"" + level + "\"}");
        }
        String logs = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) logs += item.msg;
        assertTrue(logs.contains("zq-debug") && logs.contains("zq-release"));
        assertFalse(logs.contains("zq-none"));
        // The helper prefixes each pair with "&", so one entry gives "&a=1".
        assertEquals("&a=1", BaseSdk.instances.map2String(Collections.singletonMap("a", "1")));
    }
}
