/*
 * Robolectric tests for media features reached through the native bridge: video playback on a
 * TextureView in SdkActivity and on a SurfaceView in DefaultActivity, the logo that follows a
 * video, screen capture and image clipping, a screenshot watcher on the media store, and sensor
 * info. Callbacks sent back to native code are recorded by NativeMessages and read by type in
 * arrival order. setUp resets the recorder and the player singleton and registers a one-second
 * clip, so the tests can trigger surface creation by hand and then advance the main looper's clock
 * until playback ends.
 */
package com.platform.unitils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.*;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.*;
import android.widget.ImageView;

import com.platform.main.sdk.base.DefaultActivity;

import java.io.*;
import java.util.List;
import java.util.concurrent.TimeUnit;

import newsdk.base.SdkActivity;
import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import testsupport.NativeMessages;

/** Video (both flows), the logo sequence, capture and clip, screenshot listening, the sensor. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * The path is registered with ShadowMediaPlayer in setUp. The object is left open so that
     * tests can append options such as fit, mode and icon.
     */
    private static final String VIDEO = "{\"path\":\"/sdcard/logo.mp4\"";
    /**
     * This path is never registered, so playing it fails and produces an error callback.
     */
    private static final String MISSING = "{\"path\":\"/sdcard/none.mp4\"}";
    private Activity a;

    @Before
    public void setUp() {
        // Clears callbacks recorded by earlier tests; SdkJobsTest relies on the same call to empty
        // the list in the middle of a test.
        NativeMessages.start();
        // The player keeps the first activity for the process; each test starts a new one.
        ReflectionHelpers.setStaticField(VideoPlayer.class, "_instance", null);
        // MediaInfo(1000, 0) means a 1000 ms clip with no preparation delay, which is why
        // advancing one second plays it to the end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/logo.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private void start(Class<? extends Activity> c) {
        a = Robolectric.buildActivity(c).setup().get();
    }

    private static String call(String name, String json) {
        String r = AndroidNDKHelper.RecieveCppMessage(name, json);
        ShadowLooper.idleMainLooper();
        return r;
    }

    private static List<JSONObject> cb(String type) {
        return NativeMessages.callbacks(type);
    }

    /**
     * Searches the whole window, so a null result shows the view was removed from every container.
     */
    private <T extends View> T find(Class<T> c) {
        return find(a.getWindow().getDecorView(), c);
    }

    /**
     * This is a depth-first search that checks v itself first and stops at the first match; it
     * returns null when nothing matches.
     */
    private static <T extends View> T find(View v, Class<T> c) {
        T t = c.isInstance(v) ? c.cast(v) : null;
        for (int i = 0; t == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            t = find(((ViewGroup) v).getChildAt(i), c);
        }
        return t;
    }

    /** What a device does once the TextureView is drawn, then the 1 s video plays out. */
    private void play() {
        // No real surface exists under Robolectric, so the listener is given a surface by hand
        // (640 by 480) before the clock moves past the clip's 1000 ms.
        TextureView tv = find(TextureView.class);
        SurfaceTexture st = new SurfaceTexture(0);
        tv.setSurfaceTexture(st);
        tv.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 640, 480);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void playVideoNewFlow() {
        start(SdkActivity.class);
        VideoPlayer player = VideoPlayer.getInstacne(a);
        call("playVideo", VIDEO + ",\"fit\":\"false\"}");
        // fit "false" with no mode selects center-inside.
        assertEquals(VideoPlayer.MODE_CENTER_INSIDE, player.mVideoMode);
        play();
        // Callback type "12" reports the end of playback, where errornu "0" means success; the
        // texture view is removed afterwards.
        assertEquals("0", cb("12").get(0).optString("errornu"));
        assertNull(find(TextureView.class));

        call("playVideo", VIDEO + ",\"fit\":\"false\",\"mode\":\"MODE_CENTER_CROP\",\"icon\":\"assets/platform/video_skip.png\"}");
        assertEquals(VideoPlayer.MODE_CENTER_CROP, player.mVideoMode);
        // The icon option adds a clickable ImageView, and clicking it ends playback. This skip is
        // reported as the second "12" callback, also with errornu "0".
        find(ImageView.class).performClick();
        assertNull(find(TextureView.class));
        call("playVideo", MISSING);
        // Both an unregistered path and a payload with no path report errornu "-1".
        call("playVideo", "{}");
        assertEquals("0", cb("12").get(1).optString("errornu"));
        assertEquals("-1", cb("12").get(2).optString("errornu"));
        assertEquals("-1", cb("12").get(3).optString("errornu"));
    }

    @Test
    public void playVideoOldFlow() {
        start(DefaultActivity.class);
        call("playVideo", VIDEO + "}");
        SurfaceView sv = find(SurfaceView.class);
        // The fake holder never creates a surface by itself, so each registered callback is
        // invoked directly.
        for (SurfaceHolder.Callback c : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(sv.getHolder());
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(find(SurfaceView.class));
        call("playVideo", MISSING);
        // The old flow reports under "playFinish" with a flag field, not under "12".
        assertEquals("0", cb("playFinish").get(0).optString("flag"));
        assertEquals("-1", cb("playFinish").get(1).optString("flag"));
    }

    @Test
    public void logoAfterVideoAndErrorEndsEarly() {
        start(SdkActivity.class);
        call("showLogoView", VIDEO + "}");
        play();
        // Once the video ends, an ImageView logo replaces it and no "16" callback has been sent
        // yet.
        assertNull(find(TextureView.class));
        assertNotNull(find(ImageView.class));
        assertTrue(cb("16").isEmpty());
        // Two more seconds remove the logo and send exactly one "16".
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(find(ImageView.class));
        assertEquals(1, cb("16").size());

        call("showLogoView", MISSING);
        // A missing video sends "16" at once and shows no logo.
        assertEquals(2, cb("16").size());
        assertNull(find(ImageView.class));
        call("playVideo", "{}");
        // The logo sequence sends no "12" callbacks, so the single one comes from this playVideo
        // call.
        assertEquals(1, cb("12").size());
    }

    @Test
    public void captureScreenAndClipImage() throws Exception {
        start(SdkActivity.class);
        call("captureScreen", "{}");
        JSONObject cap = cb("15").get(0);
        assertEquals("captureScreen", cap.getString("type"));
        // Capture reports under "15" with type captureScreen and a path to a file that is not
        // empty.
        assertTrue(new File(cap.getString("path")).length() > 0);

        // An 80 by 40 PNG stands in for the image the user picks, so the clip must produce a
        // different size to pass.
        File picked = new File(a.getFilesDir(), "picked.png");
        OutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ShadowActivity sa = shadowOf(a);
        // Clipping first starts an ACTION_PICK activity for a result; the clip runs when that
        // result arrives.
        call("onClipImage", "{\"width\":20,\"height\":20}");
        Intent pick = sa.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        JSONObject clip = cb("15").get(1);
        assertEquals("onClipImage", clip.getString("type"));
        // The clipped file is decoded at the requested width of 20, not the source width of 80.
        assertEquals(20, BitmapFactory.decodeFile(clip.getString("path")).getWidth());

        call("onClipImage", "{}");
        // Cancelling the pick reports errornu "1" under "15".
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("1", cb("15").get(2).optString("errornu"));
    }

    @Test
    public void systemScreenShotOnAndOff() {
        start(SdkActivity.class);
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        call("systemScreenShot", "{\"isOpen\":\"1\"}");
        // Two rows are inserted, and the observer is notified after each. Only the row under
        // Pictures/Screenshots may be reported, so the camera row tests that other folders are
        // ignored.
        for (String dir : new String[] { "DCIM/Camera/", "Pictures/Screenshots/" }) {
            ContentValues row = new ContentValues();
            row.put("relative_path", dir);
            row.put("_display_name", "shot.png");
            a.getContentResolver().insert(images, row);
            a.getContentResolver().notifyChange(images, null);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, cb("30").size());
        assertTrue(cb("30").get(0).optString("path").contains("/Pictures/Screenshots/shot"));
        call("systemScreenShot", "{\"isOpen\":\"0\"}");
        // Turning the watcher off must unregister every observer on the images URI.
        assertTrue(shadowOf(a.getContentResolver()).getContentObservers(images).isEmpty());
    }

    @Test
    public void getSensorInfo() throws Exception {
        start(SdkActivity.class);
        // With no sensors registered, both fields are present as empty strings.
        assertEquals("{\"SensorName\":\"\",\"SensorVendor\":\"\"}", call("getSensorInfo", "{}"));
        Sensor s = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(s).setName("acc");
        // The vendor is written straight into the Sensor's mVendor field by reflection.
        ReflectionHelpers.setField(s, "mVendor", "bt");
        shadowOf((SensorManager) a.getSystemService(Activity.SENSOR_SERVICE)).addSensor(s);
        JSONObject info = new JSONObject(call("getSensorInfo", "{}"));
        assertEquals("acc", info.getString("SensorName"));
        assertEquals("bt", info.getString("SensorVendor"));
    }
}
