package com.platform.onepush.sdk;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import newsdk.base.LogUnitils;
import newsdk.base.PlatformUtil;

/**
 * Local notifications: each one is an alarm that LocalPushReceiver turns into a notification.
 * The keys of the pushes still pending and the sound are kept in SharedPreferences.
 */
public class OnePushSDK {
    static final String PREFS = "onepush";
    static final String KEYS = "keys";
    static final String SOUND = "sound";
    /** The repeatInterval that shows a push once; any other repeats it daily. */
    static final int ONCE = 4;

    private static OnePushSDK instance;
    private Context context;
    private OnePushListener listener;

    public static synchronized OnePushSDK getInstance() {
        if (instance == null) {
            instance = new OnePushSDK();
        }
        return instance;
    }

    public void init(Context ctx, OnePushListener l) {
        context = ctx.getApplicationContext();
        listener = l;
        listener.onServiceConnected();
    }

    public void onDestroy() {
        if (listener != null) {
            listener.onServiceDisconnected();
        }
    }

    /** The player is back in the game: the notifications already shown are cleared. */
    public void onResume() {
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }

    public synchronized void addLocalPush(String key, String body, long delayMs, int repeatInterval) {
        Intent intent = alarmIntent(key).putExtra("key", key).putExtra("body", body);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long at = System.currentTimeMillis() + delayMs;
        if (repeatInterval == ONCE) {
            am.set(AlarmManager.RTC_WAKEUP, at, pi);
        } else {
            am.setRepeating(AlarmManager.RTC_WAKEUP, at, AlarmManager.INTERVAL_DAY, pi);
        }
        Set<String> keys = keys();
        keys.add(key);
        prefs().edit().putStringSet(KEYS, keys).apply();
    }

    public synchronized void clearLocalNotificationByKey(String key) {
        cancelAlarm(key);
        Set<String> keys = keys();
        keys.remove(key);
        prefs().edit().putStringSet(KEYS, keys).apply();
    }

    public synchronized void clearAllLocalNotification() {
        for (String key : keys()) {
            cancelAlarm(key);
        }
        prefs().edit().remove(KEYS).apply();
    }

    /** Later notifications play the raw resource of that name, the default sound when there is none. */
    public void setNotificationSound(String name) {
        prefs().edit().putString(SOUND, name).apply();
    }

    /** Fetches the push list (url is the link to it) off the UI thread and schedules each push. */
    public void addRemotePush(String gn, String platform, String serverid, String pid, String url) {
        final String link = Uri.parse(url).buildUpon().appendQueryParameter("gn", gn)
            .appendQueryParameter("platform", platform).appendQueryParameter("serverid", serverid)
            .appendQueryParameter("pid", pid).build().toString();
        new Thread() {
            public void run() {
                JSONArray list;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    try (InputStream in = conn.getInputStream()) {
                        list = new JSONArray(new String(PlatformUtil.readAll(in), "UTF-8"));
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    LogUnitils.printLog("OnePushSDK addRemotePush " + link + " e=" + e);
                    return;
                }
                // Each entry as addLocalNotification takes it: time in seconds, a fraction dropped.
                for (int i = 0; i < list.length(); i++) {
                    try {
                        JSONObject o = list.getJSONObject(i);
                        addLocalPush(o.getString("key"), o.getString("body"),
                            (int) o.getDouble("time") * 1000L, o.optInt("repeatInterval", ONCE));
                    } catch (Exception e) {
                        LogUnitils.printLog("OnePushSDK addRemotePush entry " + i + " e=" + e);
                    }
                }
            }
        }.start();
    }

    private void cancelAlarm(String key) {
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent(key),
            PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pi != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
            pi.cancel();
        }
    }

    /** One alarm per key: the key is the intent's data, so each key has its own PendingIntent. */
    private Intent alarmIntent(String key) {
        return new Intent(context, LocalPushReceiver.class).setData(Uri.fromParts("onepush", key, null));
    }

    private Set<String> keys() {
        return new HashSet<String>(prefs().getStringSet(KEYS, new HashSet<String>()));
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
