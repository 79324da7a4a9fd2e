/*
 * Robolectric tests that drive the native bridge by method name with JSON arguments and check the
 * in-game web view. They cover the overlay in both the SdkActivity and DefaultActivity flows, the
 * exclusive page in BTWebviewActivity, links that leave the app, phone calls, the adaptation scale
 * and screen brightness. Every bridge call goes through call, which idles the main looper so that
 * UI work the bridge posted has run before the asserts. Started activities are read from the
 * shadow's queue in launch order, so each read consumes the next intent.
 */
package com.platform.unitils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.platform.main.R;
import com.platform.main.sdk.base.DefaultActivity;
import com.platform.main.sdk.browser.BTWebviewActivity;

import newsdk.base.SdkActivity;
import newsdk.easyndk.AndroidNDKHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The custom web view in both flows, the exclusive page, links out, scale, brightness. */
@RunWith(RobolectricTestRunner.class)
public class InnerBrowserTest {
    /**
     * This is the shared openCustomWebView payload: a 300 by 200 view placed at x 10, y 20, with
     * the background shown. It stops at the showCloseBtn key, so each test appends "\"0\"}" or
     * "\"1\"}" to finish the JSON.
     */
    static final String OPEN = "{\"url\":\"http://h/a\",\"webW\":300,\"webH\":200,\"webPx\":10,"
        + "\"webPy\":20,\"showBg\":\"1\",\"showCloseBtn\":";

    @After
    public void tearDown() {
        // Clears any process-wide default handler set while the activity ran, so that it does not
        // carry into later tests in the same JVM.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Returns the bridge's string answer only after idling the main looper, because void bridge
     * methods post their work to the UI thread.
     */
    static String call(String name, String json) {
        String r = AndroidNDKHelper.RecieveCppMessage(name, json);
        ShadowLooper.idleMainLooper();
        return r;
    }

    /**
     * Returns null once the overlay has been removed, and the tests use that null as proof that
     * the view closed.
     */
    static WebView web(Activity a) {
        return a.findViewById(R.id.system_webview);
    }

    /**
     * Pops the next started activity, so two calls in a row return two different launches; it
     * fails with a NullPointerException if nothing was started.
     */
    static Uri opened(Activity a) {
        return shadowOf(a).getNextStartedActivity().getData();
    }

    @Test
    public void overlayOpensFollowsLinksAndCloses() {
        ActivityController<SdkActivity> c = Robolectric.buildActivity(SdkActivity.class).setup();
        SdkActivity a = c.get();
        call("openCustomWebView", OPEN + "\"0\"}");
        WebView w = web(a);
        assertEquals("http://h/a", shadowOf(w).getLastLoadedUrl());
        // The size and position come from the web view's grandparent container: its width matches
        // webW 300 and its top margin matches webPy 20.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((View) w.getParent().getParent()).getLayoutParams();
        assertEquals(300, lp.width);
        assertEquals(20, lp.topMargin);
        // showCloseBtn "0" hides the close button, while showBg "1" shows the border image.
        assertEquals(View.GONE, a.findViewById(R.id.webview_close_imageview).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.webborderImageView).getVisibility());

        // A URL carrying reload=1 loads inside the same web view instead of leaving the app.
        call("doCustomWebViewAction", "{\"url\":\"http://h/b?reload=1\"}");
        assertEquals("http://h/b?reload=1", shadowOf(w).getLastLoadedUrl());
        call("doCustomWebViewAction", "{\"url\":\"http://h/c?t_jumpBrowser=1\"}");
        assertEquals("http://h/c?", opened(a).toString());
        // A non-http scheme passed to the client is launched as an activity with the URL
        // unchanged.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "mqqwpa://im?uin=1");
        assertEquals("mqqwpa://im?uin=1", opened(a).toString());
        // A URL with close=1 removes the overlay entirely rather than loading the page.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://h/?close=1");
        assertNull(web(a));

        call("openCustomWebView", OPEN + "\"1\"}");
        a.findViewById(R.id.webview_close_imageview).performClick();
        assertNull(web(a));
        // With the showBg key left out, the open call leaves no web view on screen.
        call("openCustomWebView", OPEN.replace("\"showBg\":\"1\",", "") + "\"1\"}");
        assertNull(web(a));
        call("openCustomWebView", OPEN + "\"1\"}");
        // Pausing the host activity pauses the open web view as well.
        c.pause();
        assertTrue(shadowOf(web(a)).wasOnPauseCalled());
        call("closeCustomWebView", "{}");
        assertNull(web(a));
    }

    @Test
    public void legacyOverlayOpensPicksAFileAndCloses() {
        DefaultActivity a = Robolectric.buildActivity(DefaultActivity.class).setup().get();
        call("openCustomWebView", OPEN + "\"1\"}");
        assertEquals("http://h/a", shadowOf(web(a)).getLastLoadedUrl());
        assertPicks(a, web(a));
        // A one-element array lets the lambda record the outcome. The receiver runs only when the
        // client confirms or cancels the alert, so true means the alert was resolved rather than
        // left pending.
        boolean[] answered = { false };
        shadowOf(web(a)).getWebChromeClient().onJsAlert(web(a), "http://h/a", "hi",
            new JsResult(r -> answered[0] = true));
        assertTrue(answered[0]);
        call("closeCustomWebView", "{}");
        assertNull(web(a));
    }

    @Test
    public void pageFileChooserGetsThePickedFile() {
        SdkActivity a = Robolectric.buildActivity(SdkActivity.class).setup().get();
        call("openCustomWebView", OPEN + "\"1\"}");
        assertPicks(a, web(a));
    }

    /**
     * Runs the file chooser twice: once answered with RESULT_OK, which must deliver the picked URI
     * as a one-element array, and once with RESULT_CANCELED, which must deliver null even though
     * the result intent still carries data.
     */
    static void assertPicks(Activity a, WebView w) {
        Uri[][] got = new Uri[2][];
        Uri pic = Uri.parse("content://p/1");
        for (int i = 0; i < 2; i++) {
            // n is a final copy of i, so that each callback writes its own slot in got.
            final int n = i;
            shadowOf(w).getWebChromeClient().onShowFileChooser(w, v -> got[n] = v, null);
            // The chooser is started for a result, and the result is routed back through the
            // shadow to the chrome client's callback.
            Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
            shadowOf(a).receiveResult(chooser, i == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                new Intent().setData(pic));
        }
        assertArrayEquals(new Uri[] { pic }, got[0]);
        assertNull(got[1]);
    }

    @Test
    public void exclusivePageShowsTheUrlAndFinishesOnClose() {
        SdkActivity a = Robolectric.buildActivity(SdkActivity.class).setup().get();
        call("openCustomWebView", "{\"exclusive\":\"1\",\"url\":\"http://h/x\"}");
        // In exclusive mode no overlay is added to SdkActivity; instead an intent for
        // BTWebviewActivity is started.
        assertNull(web(a));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(BTWebviewActivity.class.getName(), i.getComponent().getClassName());
        // The exclusive activity is built from the launched intent, so the URL reaches it only
        // through that intent.
        BTWebviewActivity b = Robolectric.buildActivity(BTWebviewActivity.class, i).setup().get();
        WebView w = web(b);
        assertEquals("http://h/x", shadowOf(w).getLastLoadedUrl());
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://h/y");
        // An ordinary link keeps the page open, while only close=1 finishes the activity.
        assertFalse(b.isFinishing());
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://h/?close=1");
        assertTrue(b.isFinishing());
    }

    @Test
    public void linksOutStartTheirActivities() {
        SdkActivity a = Robolectric.buildActivity(SdkActivity.class).setup().get();
        call("openUrl", "{\"url\":\"http://h/u\"}");
        assertEquals("http://h/u", opened(a).toString());
        // openUrlAndBack is the one call here that returns "1"; the custom scheme is launched
        // exactly as given.
        assertEquals("1", call("openUrlAndBack", "{\"url\":\"btgame://b\"}"));
        assertEquals("btgame://b", opened(a).toString());
        // The number gets a tel: prefix and is sent with ACTION_CALL, not ACTION_DIAL.
        call("call", "{\"url\":\"123\"}");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, i.getAction());
        assertEquals("tel:123", i.getDataString());
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp-mdpi")
    public void scaleAndBrightness() {
        SdkActivity a = Robolectric.buildActivity(SdkActivity.class).setup().get();
        // The scale is fixed for this 1920 by 1080 dp mdpi screen and is checked again after a
        // DefaultActivity is created, so it does not depend on which flow is running.
        assertEquals("1.6875", call("getAdaptationScale", "{}"));
        // System brightness 51 out of the 0 to 255 range is read back as 51 / 255 = 0.2.
        Settings.System.putInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        assertEquals("0.2", call("getMainScreenBrightness", "{}"));
        call("setMainScreenBrightness", "{\"brightness\":\"0.3\"}");
        assertEquals("0.3", call("getMainScreenBrightness", "{}"));
        // A value above 1 reads back as 1.0, so the setter clamps rather than rejects it.
        call("setMainScreenBrightness", "{\"brightness\":\"5\"}");
        assertEquals("1.0", call("getMainScreenBrightness", "{}"));
        Robolectric.buildActivity(DefaultActivity.class).setup();
        assertEquals("1.6875", call("getAdaptationScale", "{}"));
    }
}
