/*
 * Exercises local and remote notifications through AndroidNDKHelper in both activity flows,
 * reading scheduled alarms from Robolectric's AlarmManager shadow and posted notifications from
 * NotificationManager. An alarm is matched by the key extra in its pending intent. Firing it runs
 * its receiver, and the posted notification is found by the same key used as its tag. The remote
 * test serves a push list from a loopback server and waits for its alarms; the last test checks
 * the OnePushSDK listener calls.
 */
package com.platform.onepush.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.platform.main.R;
import com.platform.main.sdk.base.DefaultActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import loopback.LoopbackServer;
import newsdk.base.SdkActivity;
import newsdk.easyndk.AndroidNDKHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OnePushSDKTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm =
        (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowAlarmManager alarms =
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static void call(String name, String json) {
        AndroidNDKHelper.RecieveCppMessage(name, json);
        ShadowLooper.idleMainLooper();
    }

    private ScheduledAlarm alarm(String key) {
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // The key extra of the saved intent identifies the alarm. Null comes back when no
            // alarm holds it, as after a cancel.
            if (key.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("key"))) {
                return a;
            }
        }
        return null;
    }

    /** Fires the key's alarm and gives the notification its receiver posted. */
    private Notification fire(String key) {
        alarms.fireAlarm(alarm(key));
        // Idling lets the receiver post the notification before the active notifications are read.
        ShadowLooper.idleMainLooper();
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            if (key.equals(n.getTag())) {
                return n.getNotification();
            }
        }
        throw new AssertionError("not posted: " + key);
    }

    @Test
    public void localPushIsScheduledPostedAndClearedOnResume() {
        ActivityController<SdkActivity> start = Robolectric.buildActivity(SdkActivity.class).setup();
        long before = System.currentTimeMillis();
        // The lenient single-quoted and unquoted JSON is accepted by org.json. time is in seconds:
        // 60.9 gives a trigger 60000 ms ahead, so the fraction is dropped. The entries lacking a
        // body or a key are not scheduled, which leaves 2 alarms.
        call("addLocalNotification", "{key:'once',body:'Come back',time:60.9}");
        call("addLocalNotification", "{key:'daily',body:'Gift',time:120,repeatInterval:1}");
        call("addLocalNotification", "{key:'nobody',time:5}");
        call("addLocalNotification", "{body:'no key',time:5}");
        assertEquals(2, alarms.getScheduledAlarms().size());
        ScheduledAlarm once = alarm("once");
        assertTrue(once.triggerAtTime >= before + 60000
            && once.triggerAtTime <= System.currentTimeMillis() + 60000);
        assertEquals(0, once.interval);
        // repeatInterval 1 gives a daily repeat; without it the interval is 0, a one-off.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm("daily").interval);

        Notification n = fire("once");
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
        // The notification shows push_icon and opens the activity class of the flow that scheduled
        // it.
        assertEquals(R.drawable.push_icon, n.getSmallIcon().getResId());
        assertEquals(SdkActivity.class.getName(),
            shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Pausing and resuming the activity clears the notifications posted so far.
        start.pause().resume();
        assertEquals(0, nm.getActiveNotifications().length);
    }

    @Test
    public void cancelOneThenAllFromTheOldStart() {
        Robolectric.buildActivity(DefaultActivity.class).setup();
        for (String key : new String[] {"a", "b", "c"}) {
            call("addLocalNotification", "{key:" + key + ",body:x,time:10}");
        }
        // Cancelling b drops only its alarm; cancelAll then removes the other two.
        call("cancelLocalNotification", "{key:b}");
        assertNull(alarm("b"));
        assertEquals(2, alarms.getScheduledAlarms().size());
        call("cancelAllLocalNotification", "{}");
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void soundIsTheNamedRawResourceOrTheDefault() {
        Robolectric.buildActivity(SdkActivity.class).setup();
        // A sound name matching a raw resource sets that resource's URI on the notification
        // channel. An unknown name falls back to the system default notification sound.
        call("setNotificationSound", "{soundName:push_sound}");
        call("addLocalNotification", "{key:s,body:x,time:1}");
        Notification n = fire("s");
        assertEquals("android.resource://com.platform.main/" + R.raw.push_sound,
            nm.getNotificationChannel(n.getChannelId()).getSound().toString());

        call("setNotificationSound", "{soundName:nothere}");
        call("addLocalNotification", "{key:d,body:x,time:1}");
        n = fire("d");
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI,
            nm.getNotificationChannel(n.getChannelId()).getSound());
    }

    @Test
    public void remoteListIsFetchedAndScheduledFromBothStarts() throws Exception {
        LoopbackServer server = new LoopbackServer(18089, new File("stubs/server/www"));
        server.start();
        try {
            for (Class<? extends android.app.Activity> start
                    : Arrays.asList(SdkActivity.class, DefaultActivity.class)) {
                Robolectric.buildActivity(start).setup();
                // Clearing first keeps the previous round's alarms from satisfying the wait below.
                call("cancelAllLocalNotification", "{}");
                call("addRemoteNotification", "{gn:game,platform:default,serverid:7,pid:42,"
                    + "url:'http://127.0.0.1:18089/push_list.json'}");
                // The list arrives off the test thread, so this polls up to 100 times, 50 ms
                // apart, for two alarms.
                for (int i = 0; i < 100 && alarms.getScheduledAlarms().size() < 2; i++) {
                    Thread.sleep(50);
                }
                // The served list schedules energy_full as a one-off and daily_gift as a daily
                // repeat.
                assertEquals(0, alarm("energy_full").interval);
                assertEquals(AlarmManager.INTERVAL_DAY, alarm("daily_gift").interval);
            }
            // The second recorded request must be the list fetch, with gn, platform, serverid and
            // pid passed through as text.
            Map<String, String> req = server.received.get(1);
            assertEquals("/push_list.json", req.get("_path"));
            assertEquals(Arrays.asList("game", "default", "7", "42"), Arrays.asList(
                req.get("gn"), req.get("platform"), req.get("serverid"), req.get("pid")));
        } finally {
            server.stop();
        }
    }

    @Test
    public void listenerHearsConnectAndDisconnect() {
        final List<String> heard = new ArrayList<String>();
        // init must call onServiceConnected and onDestroy must call onServiceDisconnected, in that
        // order, for the list to match.
        OnePushSDK.getInstance().init(app, new OnePushListener() {
            public void onServiceConnected() {
                heard.add("connected");
            }

            public void onServiceDisconnected() {
                heard.add("disconnected");
            }
        });
        OnePushSDK.getInstance().onDestroy();
        assertEquals(Arrays.asList("connected", "disconnected"), heard);
    }
}
