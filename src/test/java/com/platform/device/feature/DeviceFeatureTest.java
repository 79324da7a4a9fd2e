/*
 * Checks the notch, danger-area and resolution answers in both activity flows under Robolectric,
 * faking the device maker and model, a built-in cutout path resource and the cutout insets. start
 * sets the device fields and a fresh BTDeviceSDK, begins recording native messages, builds the
 * activity, then swaps its Resources so the cutout path lookup returns a small path. cutout and
 * layout drive inset and layout passes; the notch state is read from the last "99" callback, and
 * other answers from call, which accepts either a returned string or a callback.
 */
package com.platform.device.feature;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Insets;
import android.os.Build;
import android.provider.Settings;
import android.view.*;

import com.platform.main.sdk.base.DefaultActivity;

import java.util.List;

import newsdk.base.SdkActivity;
import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import testsupport.NativeMessages;

/** Robolectric's screen: 320x470, status bar 24, navigation bar 48. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFeatureTest {
    private ActivityController<? extends Activity> ctl;
    private Activity act;

    /** Starts c on a device of that maker and model whose platform declares a built-in cutout. */
    private void start(Class<? extends Activity> c, String maker, String model) {
        // Set before the activity is built, so code reading Build during creation sees the faked
        // maker and model.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
        // A fresh BTDeviceSDK replaces the static instance, so state from an earlier start does
        // not carry over, including the other activity's round in a loop.
        ReflectionHelpers.setStaticField(BTDeviceSDK.class, "instance", new BTDeviceSDK());
        // Recording starts before setup so callbacks sent during creation are captured, such as
        // the notch state checked right after start.
        NativeMessages.start();
        ctl = Robolectric.buildActivity(c).setup();
        act = ctl.get();
        Resources r = act.getResources();
        // getIdentifier looks up the framework's id for the cutout path string. The replacement
        // Resources answers that one id with a small path and hands every other id to the real
        // resources.
        int id = r.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
        ReflectionHelpers.setField(act, "mResources",
            new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                @Override
                public String getString(int i) {
                    return i == id ? "M 0,0 H 9 V 9 Z" : super.getString(i);
                }
            });
    }

    /** Hands the decor view a cutout with these safe insets, then lays it out. */
    private void cutout(int left, int top) {
        View d = act.getWindow().getDecorView();
        // Only the left and top safe insets are set; right and bottom are 0 and no bounding rects
        // are given. cutout(0, 80) is a top-only cutout and cutout(60, 0) a left-only one.
        d.dispatchApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(
            new DisplayCutout(Insets.of(left, top, 0, 0), null, null, null, null)).build());
        layout();
    }

    private void layout() {
        act.getWindow().getDecorView().requestLayout();
        // Running the main looper lets the layout pass and any callbacks it posts finish before
        // the test asserts.
        ShadowLooper.idleMainLooper();
    }

    private static JSONObject last(String key) {
        List<JSONObject> l = NativeMessages.callbacks(key);
        // The most recent callback under the key wins. An empty list would throw, so the key must
        // have been sent at least once.
        return l.get(l.size() - 1);
    }

    private static String hidden() throws Exception {
        // The tests expect "1" when no cutout inset counts for the orientation and "0" once one
        // does.
        return last("99").getString("isNotchHide");
    }

    private static JSONObject call(String name) throws Exception {
        // A method that returns a value answers in s. A void one runs on the UI thread and returns
        // "", so the looper is idled and the answer is taken from the last callback sent under the
        // same name.
        String s = AndroidNDKHelper.RecieveCppMessage(name, "{}");
        ShadowLooper.idleMainLooper();
        return s.isEmpty() ? last(name) : new JSONObject(s);
    }

    private static String size() throws Exception {
        JSONObject o = call("getResolution");
        // Joined as width x height, for example "320x446".
        return o.getString("width") + "x" + o.getString("height");
    }

    private ShadowDisplay display() {
        return Shadows.shadowOf(act.getWindowManager().getDefaultDisplay());
    }

    @After
    public void tearDown() {
        // Resets the process-wide default uncaught exception handler so one set during this test
        // does not reach the next.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void deviceFeatureAndNotchChangeInBothFlows() throws Exception {
        // The same checks run against the new flow, SdkActivity, and the old one, DefaultActivity,
        // each after its own fresh start.
        for (Class<? extends Activity> c : List.of(SdkActivity.class, DefaultActivity.class)) {
            start(c, "samsung", "SM-G9");
            assertEquals("1", hidden());
            cutout(0, 80);
            assertEquals("0", hidden());
            JSONObject f = call("getDeviceFeature");
            // In portrait an 80 top inset becomes the top danger height, while the status and
            // navigation bar heights stay at the emulated 24 and 48.
            assertEquals(24, f.getInt("statusBarHeight"));
            assertEquals(48, f.getInt("navigationBarHeight"));
            assertEquals(80, f.getInt("topDangerHeigth"));
            assertEquals(0, f.getInt("leftDangerWidth") + f.getInt("bottomDangerHeight"));
        }
    }

    @Test
    public void resolutionLessHiddenNotch() throws Exception {
        start(SdkActivity.class, "HUAWEI", "ELE");
        // Without an inset the height is 470 minus the 24 status bar, 446. Once the 80 top inset
        // arrives, the full 470 is reported.
        assertEquals("320x446", size());
        cutout(0, 80);
        assertEquals("320x470", size());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeCountsSideInsetsOnly() throws Exception {
        // In landscape a top inset does not count: cutout(0, 80) leaves the notch hidden, top
        // danger 0 and width 446, which is 24 under 470. A left inset of 60 shows it, reports
        // leftDangerWidth 60 and restores the full 470.
        start(SdkActivity.class, "Google", "Pixel");
        cutout(0, 80);
        assertEquals("1", hidden());
        assertEquals(0, call("getDeviceFeature").getInt("topDangerHeigth"));
        assertEquals("446x320", size());
        cutout(60, 0);
        assertEquals("0", hidden());
        JSONObject f = call("getDeviceFeature");
        assertEquals(60, f.getInt("leftDangerWidth"));
        assertEquals(0, f.getInt("topDangerHeigth"));
        assertEquals("470x320", size());
    }

    @Test
    public void customWebViewDangerHeightXiaomiForceBlack() throws Exception {
        start(DefaultActivity.class, "Xiaomi", "MI 8");
        cutout(0, 80);
        assertEquals(80, call("getCustomWebViewDangerHeigth").getInt("topDangerHeigth"));
        // On Xiaomi the WebView danger height follows the 80 inset until the force_black global
        // setting is 1. After that only the 24 status bar height is reported.
        Settings.Global.putInt(act.getContentResolver(), "force_black", 1);
        assertEquals(24, call("getCustomWebViewDangerHeigth").getInt("topDangerHeigth"));
    }

    @Test
    public void vivoGapsPortrait() throws Exception {
        start(SdkActivity.class, "vivo", "V2001A");
        // No inset has been dispatched here, yet this vivo model reports a shown notch with top 20
        // and bottom 18.
        assertEquals("0", hidden());
        JSONObject f = call("getDeviceFeature");
        assertEquals(20, f.getInt("topDangerHeigth"));
        assertEquals(18, f.getInt("bottomDangerHeight"));
        // A real height of 495, 25 over the 470 window, makes the notch hidden, with top danger 0
        // and height 471. A real height of 542, the window plus both bars, shows it again at 470.
        display().setRealHeight(470 + 25);
        layout();
        assertEquals("1", hidden());
        assertEquals(0, call("getDeviceFeature").getInt("topDangerHeigth"));
        assertEquals("320x471", size());
        display().setRealHeight(470 + 24 + 48);
        layout();
        assertEquals("0", hidden());
        assertEquals("320x470", size());
    }

    @Test
    @Config(qualifiers = "land")
    public void vivoListedModelsGap73Landscape() throws Exception {
        start(SdkActivity.class, "vivo", "V1824A");
        // The real width is 543, 73 over the 470 window. V1824A counts the notch hidden at width
        // 470; V2001A, set before the next layout, shows it and reports the full 543.
        display().setRealWidth(470 + 73);
        layout();
        assertEquals("1", hidden());
        assertEquals("470x320", size());
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "V2001A");
        layout();
        assertEquals("0", hidden());
        assertEquals("543x320", size());
    }

    @Test
    public void focusReappliesImmersiveFlags() {
        // The immersive flag set the activity is expected to have applied by the end of start.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        for (Class<? extends Activity> c : List.of(SdkActivity.class, DefaultActivity.class)) {
            start(c, "oppo", "PCLM10");
            View d = act.getWindow().getDecorView();
            assertEquals(flags, d.getSystemUiVisibility());
            d.setSystemUiVisibility(0);
            // Losing focus leaves the cleared flags alone. Regaining it must restore the full set
            // in both flows.
            ctl.windowFocusChanged(false);
            assertEquals(0, d.getSystemUiVisibility());
            ctl.windowFocusChanged(true);
            assertEquals(flags, d.getSystemUiVisibility());
        }
    }
}
