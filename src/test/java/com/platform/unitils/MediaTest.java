package com.platform.unitils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.platform.main.sdk.base.DefaultActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import newsdk.base.SdkActivity;
import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import testsupport.NativeMessages;

/** Video (both flows), the logo sequence, capture and clip, screenshot listening, the sensor. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private static final String VIDEO = "/sdcard/logo.mp4";
    private static final String ICON = ",\"icon\":\"assets/platform/video_skip.png\"";
    private Activity a;

    @Before
    public void setUp() {
        NativeMessages.start();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(1000, 0));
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

    private <T extends View> T find(Class<T> c) {
        return find(a.getWindow().getDecorView(), c);
    }

    private static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v)) {
            return c.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private static String errornu(String type, int i) {
        return NativeMessages.callbacks(type).get(i).optString("errornu");
    }

    /** What the device does once the TextureView is drawn: it gets its SurfaceTexture. */
    private void surface() {
        TextureView tv = find(TextureView.class);
        SurfaceTexture st = new SurfaceTexture(0);
        tv.setSurfaceTexture(st);
        tv.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 640, 480);
    }

    @Test
    public void playVideoNewFlow() {
        start(SdkActivity.class);
        VideoPlayer player = VideoPlayer.getInstacne(a);
        call("playVideo", "{\"path\":\"" + VIDEO + "\",\"fit\":\"false\"}");
        assertEquals(VideoPlayer.MODE_CENTER_INSIDE, player.mVideoMode);
        surface();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("0", errornu("12", 0));
        assertNull(find(TextureView.class));

        call("playVideo", "{\"path\":\"" + VIDEO + "\",\"fit\":\"false\",\"mode\":\"MODE_CENTER_CROP\"" + ICON + "}");
        assertEquals(VideoPlayer.MODE_CENTER_CROP, player.mVideoMode);
        find(find(TextureView.class).getRootView(), ImageView.class).performClick();
        assertEquals("0", errornu("12", 1));
        assertNull(find(TextureView.class));

        call("playVideo", "{\"path\":\"/sdcard/none.mp4\"}");
        call("playVideo", "{}");
        assertEquals("-1", errornu("12", 2));
        assertEquals("-1", errornu("12", 3));
    }

    @Test
    public void playVideoOldFlow() {
        start(DefaultActivity.class);
        call("playVideo", "{\"path\":\"" + VIDEO + "\"" + ICON + "}");
        SurfaceView sv = find(SurfaceView.class);
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(sv.getHolder());
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        call("playVideo", "{\"path\":\"/sdcard/none.mp4\"}");
        assertEquals("0", NativeMessages.callbacks("playFinish").get(0).optString("flag"));
        assertEquals("-1", NativeMessages.callbacks("playFinish").get(1).optString("flag"));
        assertNull(find(SurfaceView.class));
    }

    @Test
    public void logoAfterVideoAndErrorEndsEarly() {
        start(SdkActivity.class);
        call("showLogoView", "{\"path\":\"" + VIDEO + "\"}");
        surface();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(find(TextureView.class));
        assertNotNull(find(ImageView.class));
        assertTrue(NativeMessages.callbacks("16").isEmpty());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(find(ImageView.class));
        assertEquals(1, NativeMessages.callbacks("16").size());

        call("showLogoView", "{\"path\":\"/sdcard/none.mp4\"}");
        assertEquals(2, NativeMessages.callbacks("16").size());
        assertNull(find(ImageView.class));
        call("playVideo", "{}");
        assertTrue(NativeMessages.callbacks("12").size() == 1);
    }

    @Test
    public void captureScreenAndClipImage() throws Exception {
        start(SdkActivity.class);
        call("captureScreen", "{}");
        JSONObject cap = NativeMessages.callbacks("15").get(0);
        assertEquals("captureScreen", cap.getString("type"));
        assertTrue(new File(cap.getString("path")).length() > 0);

        File picked = new File(a.getFilesDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ShadowActivity sa = shadowOf(a);
        call("onClipImage", "{\"width\":20,\"height\":20}");
        Intent pick = sa.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        JSONObject clip = NativeMessages.callbacks("15").get(1);
        assertEquals("onClipImage", clip.getString("type"));
        assertEquals(20, BitmapFactory.decodeFile(clip.getString("path")).getWidth());

        call("onClipImage", "{}");
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("1", errornu("15", 2));
    }

    @Test
    public void systemScreenShotOnAndOff() {
        start(SdkActivity.class);
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        call("systemScreenShot", "{\"isOpen\":\"1\"}");
        for (String dir : new String[] { "DCIM/Camera/", "Pictures/Screenshots/" }) {
            ContentValues row = new ContentValues();
            row.put("relative_path", dir);
            row.put("_display_name", "shot.png");
            a.getContentResolver().insert(images, row);
            a.getContentResolver().notifyChange(images, null);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, NativeMessages.callbacks("30").size());
        assertTrue(NativeMessages.callbacks("30").get(0).optString("path").endsWith("/Pictures/Screenshots/shot.png"));
        call("systemScreenShot", "{\"isOpen\":\"0\"}");
        assertTrue(shadowOf(a.getContentResolver()).getContentObservers(images).isEmpty());
    }

    @Test
    public void getSensorInfo() throws Exception {
        start(SdkActivity.class);
        assertEquals("{\"SensorName\":\"\",\"SensorVendor\":\"\"}", call("getSensorInfo", "{}"));
        Sensor s = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(s).setName("acc");
        ReflectionHelpers.setField(s, "mVendor", "bt");
        shadowOf((SensorManager) a.getSystemService(Activity.SENSOR_SERVICE)).addSensor(s);
        JSONObject info = new JSONObject(call("getSensorInfo", "{}"));
        assertEquals("acc", info.getString("SensorName"));
        assertEquals("bt", info.getString("SensorVendor"));
    }
}
