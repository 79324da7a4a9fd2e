/*
 * The phone's part of a run, which Robolectric leaves to the host: its package manager loads no app
 * icons, so the app's own icon (from the manifest) is handed to it; its settings hold no ANDROID_ID,
 * which a phone makes at its first boot, so one is made; the phone is on Wi-Fi, reports this
 * machine's memory and has a screen brightness setting; its media player plays any file that exists
 * for 3 seconds, and its display gives each video view shown its surface; it prints what the screen
 * shows; it lets time pass and fires the alarms that fall due; it taps dialog buttons and touches the
 * screen; and its media store keeps the screenshots the phone saves.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public final class Host {
    private static int toastsShown;
    private static int dialogsShown;
    private static final Map<Notification, Boolean> NOTIFICATIONS_SHOWN = new IdentityHashMap<>();
    private static final Set<SurfaceView> SURFACES_MADE =
        Collections.newSetFromMap(new WeakHashMap<SurfaceView, Boolean>());

    private Host() {
    }

    public static void registerAppIcon() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = app.getApplicationInfo();
        shadowOf(app.getPackageManager()).setApplicationIcon(info.packageName,
            app.getDrawable(info.icon));
    }

    /** A phone's System settings pass ANDROID_ID on to Secure; Robolectric's keep their own. */
    public static void registerAndroidId() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String id = String.format("%016x", new Random().nextLong());
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, id);
        Settings.System.putString(resolver, Settings.Secure.ANDROID_ID, id);
    }

    /** A phone keeps its screen brightness, 0 to 255, among its System settings. */
    public static void registerBrightness() {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
            Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    /** The phone is connected to Wi-Fi. */
    public static void connectWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Robolectric's network info leaves the type's name out
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
            .setActiveNetworkInfo(wifi);
    }

    /**
     * The phone's memory is this machine's, from /proc/meminfo; it is low under a tenth of the
     * total. When low, the available memory drops to a twentieth of the total.
     */
    public static void reportMemory(boolean low) throws Exception {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            String[] words = line.split("\\s+");
            if ("MemTotal:".equals(words[0])) {
                info.totalMem = Long.parseLong(words[1]) * 1024;
            } else if ("MemAvailable:".equals(words[0])) {
                info.availMem = Long.parseLong(words[1]) * 1024;
            }
        }
        info.threshold = info.totalMem / 10;
        if (low) {
            info.availMem = info.totalMem / 20;
        }
        info.lowMemory = info.availMem < info.threshold;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
            .setMemoryInfo(info);
    }

    /** The phone's media player plays any file that exists, or an opened asset, for 3 seconds. */
    public static void registerMediaPlayer() {
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd:" + fd + ":" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String name = ReflectionHelpers.getField(source, "dataSource");
            return name.startsWith("fd:") || new File(name).isFile()
                ? new ShadowMediaPlayer.MediaInfo(3000, 0) : null;
        });
    }

    /** As the phone's display does: each video view shown that has no surface gets one. */
    public static void makeSurfaces(View screen) {
        for (View view : visibleViews(screen, new ArrayList<>())) {
            makeSurface(view);
        }
    }

    private static void makeSurface(View view) {
        if (view instanceof TextureView && ((TextureView) view).getSurfaceTexture() == null) {
            TextureView texture = (TextureView) view;
            SurfaceTexture surface = new SurfaceTexture(0);
            texture.setSurfaceTexture(surface);
            if (texture.getSurfaceTextureListener() != null) {
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface,
                    texture.getWidth(), texture.getHeight());
            }
        } else if (view instanceof SurfaceView && SURFACES_MADE.add((SurfaceView) view)) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            for (SurfaceHolder.Callback callback
                : new ArrayList<>(shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }
    }

    /** A finger touches the screen at that point and lifts. */
    public static void touch(Activity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        activity.dispatchTouchEvent(down);
        activity.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** Prints each activity started, toast, dialog and notification since the last call. */
    public static void showScreen() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(0, i);
        }
        for (Intent i : started) {
            System.out.println("device: activity " + i.getAction() + " data=" + i.getData()
                + " type=" + i.getType() + " component="
                + (i.getComponent() == null ? null : i.getComponent().getClassName()));
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            Object text = ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text");
            System.out.println("device: toast " + text);
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsShown < dialogs.size(); dialogsShown++) {
            StringBuilder texts = new StringBuilder();
            for (TextView view : visibleTexts(dialogs.get(dialogsShown).getWindow().getDecorView())) {
                texts.append(view instanceof Button ? " [" + view.getText() + "]" : " " + view.getText());
            }
            System.out.println("device: dialog" + texts);
        }
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (NOTIFICATIONS_SHOWN.put(n, true) == null) {
                System.out.println("device: notification " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    /** The visible views under that view, itself first, in screen order. */
    private static List<View> visibleViews(View view, List<View> out) {
        if (view.getVisibility() == View.VISIBLE) {
            out.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    visibleViews(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
        return out;
    }

    /** The visible views with a text under that view, in screen order. */
    private static List<TextView> visibleTexts(View screen) {
        List<TextView> texts = new ArrayList<>();
        for (View view : visibleViews(screen, new ArrayList<>())) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add((TextView) view);
            }
        }
        return texts;
    }

    /** Taps the button with that text on the dialog on top. */
    public static void tap(String text) {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                top = dialog;
            }
        }
        if (top != null) {
            for (TextView view : visibleTexts(top.getWindow().getDecorView())) {
                if (view instanceof Button && text.equals(view.getText().toString())) {
                    view.performClick();
                    return;
                }
            }
        }
        System.out.println("host: no button " + text + " on a dialog");
    }

    /** That much time passes, on the main looper's clock and for real; due alarms fire. */
    public static void waitFor(double seconds) throws InterruptedException {
        for (long left = (long) (seconds * 1000); left > 0; left -= 100) {
            long step = Math.min(left, 100);
            Thread.sleep(step);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            fireDueAlarms();
        }
    }

    private static void fireDueAlarms() {
        ShadowAlarmManager alarms =
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean rtc = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            long now = rtc ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
            if (alarm.getTriggerAtMs() <= now) {
                alarms.fireAlarm(alarm);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's screenshot tool: saves the screen under external storage and adds it to the media store. */
    public static void screenshot(View screen, String relativePath) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1),
            Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver()
            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The phone's media store: the images saved on it, newest first. */
    public static class MediaStoreProvider extends ContentProvider {
        private final List<ContentValues> images = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            List<ContentValues> newestFirst = new ArrayList<>(images);
            Collections.reverse(newestFirst);
            for (ContentValues image : newestFirst) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = image.get(projection[i]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            values.put(MediaStore.Images.ImageColumns._ID, images.size() + 1);
            images.add(values);
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, images.size());
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
