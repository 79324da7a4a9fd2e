/*
 * Checks DefaultActivity's crash reports and helper messages, using the serve, call, reports and
 * done helpers of SdkJobsTest while native messages are recorded. A Java crash goes through the
 * default uncaught exception handler, and native dumps go through onCrashed and onNativeCrashed.
 * Each crash ends as a report read back with reports(n), and the helpers are checked against the
 * strings they return.
 */
package com.platform.main.sdk.base;

import static newsdk.base.SdkJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.*;
import android.os.Build;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import newsdk.base.DeviceUuidFactory;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import testsupport.NativeMessages;

/** InterfaceAndroid's crash reports and helpers, from DefaultActivity. */
@RunWith(RobolectricTestRunner.class)
public class LegacyJobsTest {
    DefaultActivity act;

    @Before
    public void start() throws Exception {
        // The server and recorder start before the activity, so reports and messages sent during
        // creation are caught.
        serve();
        NativeMessages.start();
        act = Robolectric.buildActivity(DefaultActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        done();
        // Cancelling the activity's timer stops its scheduled work from running past this test.
        act.timer.cancel();
    }

    @Test
    public void javaCrashReachesCrashHostUnlessNoneIsSet() throws Exception {
        // The zone set here shows up in the report; the other compared fields are what this setup
        // produces.
        call("setCrashInfo", "{\"zone\":\"7\"}");
        var handler = Thread.getDefaultUncaughtExceptionHandler();
        handler.uncaughtException(Thread.currentThread(), new RuntimeException("legacy"));
        var r = reports(1).get(0);
        assertEquals("7 java default android cp legacy 1.0", r.get("zone") + " " + r.get("env") + " "
            + r.get("pl") + " " + r.get("os") + " " + r.get("gn") + " " + r.get("name") + " "
            + r.get("AppVersion"));
        assertEquals(DeviceUuidFactory.getUUID(act).toString(), r.get("uuid"));

        // Without crashHost, both a Java crash and a native one only log that line, so the log
        // count is 2. reports(1) still finds only the first report.
        act.proMap.remove("crashHost");
        ShadowLog.clear();
        handler.uncaughtException(Thread.currentThread(), new RuntimeException("other"));
        call("onNativeCrashed", "/none.dmp");
        assertEquals(2, ShadowLog.getLogsForTag("sdklib").stream()
            .filter(l -> l.msg.equals("not set crashHost in bt.properties")).count());
        reports(1);
    }

    @Test
    public void nativeCrashDumpsAreSentAndHandedToNative() throws Exception {
        var dump = new File(InterfaceAndroid.getSDCardPath(), "n.dmp");
        Files.write(dump.toPath(), "MDMP".getBytes());
        // onCrashed answers "{}" directly. Together with onNativeCrashed it yields two reports,
        // each with a minidump field that is trimmed before comparing.
        assertEquals("{}", call("onCrashed", "{\"dumpPath\":\"" + dump + "\",\"tag\":\"t1\"}"));
        call("onNativeCrashed", dump.toString());
        var rs = reports(2);
        for (var r : rs) {
            // Both reports carry env cpp, the dump path and Build.MODEL. Only the first, from
            // onCrashed, has tag t1.
            assertEquals("cpp default TURNUA==", r.get("env") + " " + r.get("pl") + " "
                + r.get("minidump").trim());
            assertEquals(dump.toString(), r.get("dumpfile"));
            assertEquals(Build.MODEL, r.get("MODEL"));
        }
        assertEquals("t1", rs.get(0).get("tag"));

        // getUserInfo with the dump path sends handleCrash to the native side, with that path as
        // dumpPath.
        call("getUserInfo", dump.toString());
        var sent = NativeMessages.sent("handleCrash").get(0);
        assertEquals(dump.toString(), sent.get("dumpPath"));
    }

    @Test
    public void infoAndFileHelpers() throws Exception {
        assertEquals(DeviceUuidFactory.getUUID(act).toString(), call("getUuid", "{}"));
        assertEquals("", call("getIMEI", "{}"));
        var cm = act.getSystemService(ConnectivityManager.class);
        // Type name MOBILE and subtype name LTE give mobile_LTE, the lowercased type then the
        // subtype. With no active network the answer is the fixed string unkonw.
        var net = ShadowNetworkInfo.newInstance(null, 0, 13, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(net, "mTypeName", "MOBILE");
        ReflectionHelpers.setField(net, "mSubtypeName", "LTE");
        shadowOf(cm).setActiveNetworkInfo(net);
        assertEquals("mobile_LTE", call("getNetwork", "{}"));
        assertEquals("mobile_LTE", new JSONObject(call("getDeviceInfo", "{}")).get("network"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("unkonw", call("getNetwork", "{}"));
        // checkMethodInfo answers "true" or "false" for whether that class has the named function.
        var method = "{\"classname\":\"newsdk.base.BaseSdk\",\"funcname\":\"";
        assertEquals("true", call("checkMethodInfo", method + "getUuid\"}"));
        assertEquals("false", call("checkMethodInfo", method + "nope\"}"));
        // MD5 answers the lowercase hex digest of its raw string argument.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", call("MD5", "abc"));

        var dir = new File(act.getFilesDir(), "d");
        dir.mkdirs();
        var text = new File(dir, "r.txt");
        var dump = new File(dir, "r.dmp");
        Files.write(text.toPath(), "ab\ncd".getBytes());
        Files.write(dump.toPath(), "x".getBytes());
        // readFileByBytes returns the text unchanged. readFileByLines answers in a different form,
        // which is trimmed before comparing.
        assertEquals("ab\ncd", call("readFileByBytes", text.toString()));
        assertEquals("YWIKY2Q=", call("readFileByLines", text.toString()).trim());
        // deleteFoder returns true, removes the .dmp file and leaves the .txt file in place.
        assertTrue(InterfaceAndroid.deleteFoder(dir));
        assertFalse(dump.exists());
        assertTrue(text.exists());
    }
}
