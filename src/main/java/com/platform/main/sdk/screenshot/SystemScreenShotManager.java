/*
 * Holds at most one ContentObserver on the external images URI and its descendants, which reacts
 * on the main thread. Each change queries only the newest image and applies three filters: it must
 * be added since startListen, it must differ from the last reported path, and its folder or file
 * name must contain a keyword. stopListen unregisters the observer, and a later startListen
 * registers a new one with a fresh start time; lastPath survives across restarts.
 */
package com.platform.main.sdk.screenshot;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Watches the media store while listening; a new image whose path looks like a screenshot is
 * reported through OnScreenShotListener.onShot.
 */
public class SystemScreenShotManager {
    /**
     * Matched against lowercased text, so Latin entries must stay lowercase to match.
     */
    private static final String[] KEYWORDS = { "screenshot", "screen_shot", "screen-shot",
        "screen shot", "screencapture", "screen_capture", "screen-capture", "screencap", "截屏", "截图" };

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    private final Context context;
    /**
     * May be null; a match is then recorded in lastPath but reported to nobody.
     */
    private OnScreenShotListener listener;
    private ContentObserver observer;
    /**
     * Seconds, the unit of DATE_ADDED, hence the division by 1000.
     */
    private long startSeconds;
    /**
     * Several change events for one new image report it only once.
     */
    private String lastPath;

    private SystemScreenShotManager(Context context) {
        this.context = context;
    }

    public static SystemScreenShotManager newInstance(Context context) {
        return new SystemScreenShotManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        this.listener = listener;
    }

    public void startListen() {
        // A second start is ignored and keeps the first start time.
        if (observer != null) {
            return;
        }
        startSeconds = System.currentTimeMillis() / 1000;
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // Any change, whatever its uri, leads to one query of the newest image.
                checkNewest();
            }
        };
        context.getContentResolver().registerContentObserver(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void stopListen() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            // Clearing the field lets a later startListen register again.
            observer = null;
        }
    }

    /** Looks at the newest image; reports it once if it was added since listening began. */
    private void checkNewest() {
        Cursor cursor = null;
        try {
            // Newest first, with ties on DATE_ADDED broken by the higher _ID.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED },
                null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC, " + MediaStore.Images.ImageColumns._ID + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            // Images added before listening began are skipped, even when they are the newest.
            if (path == null || path.equals(lastPath) || cursor.getLong(1) < startSeconds) {
                return;
            }
            // the folder and the file name, as the phone's screenshot tool names them
            String lower = path.substring(path.lastIndexOf('/', path.lastIndexOf('/') - 1) + 1)
                .toLowerCase(Locale.ROOT);
            for (String keyword : KEYWORDS) {
                if (lower.contains(keyword)) {
                    // lastPath changes only on a match, so a non-matching newest image does not
                    // reset duplicate suppression.
                    lastPath = path;
                    if (listener != null) {
                        listener.onShot(path);
                    }
                    return;
                }
            }
        } catch (SecurityException e) {
            // no permission to read the media store: nothing to report
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
