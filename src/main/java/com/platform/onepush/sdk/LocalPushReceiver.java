/*
 * Reads the sound name stored by OnePushSDK and resolves it to a raw resource or the system
 * default sound. It then builds the notification, on a per-sound channel from API 26, with the key
 * and body from the alarm's extras, and posts it under the key as tag.
 */
package com.platform.onepush.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/** Posts the notification of a local push when its alarm goes off; tapping it opens the game. */
public class LocalPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        String pkg = ctx.getPackageName();
        String sound = ctx.getSharedPreferences(OnePushSDK.PREFS, Context.MODE_PRIVATE)
            .getString(OnePushSDK.SOUND, "");
        // getIdentifier gives 0 for an unknown name, so a stored name without a raw resource falls
        // back to the default sound.
        int soundId = sound.isEmpty() ? 0 : ctx.getResources().getIdentifier(sound, "raw", pkg);
        Uri soundUri = soundId == 0 ? Settings.System.DEFAULT_NOTIFICATION_URI
            : Uri.parse("android.resource://" + pkg + "/" + soundId);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel's sound can't change once made, so each sound has a channel of its own.
            String channelId = soundId == 0 ? "onepush" : "onepush_" + sound;
            NotificationChannel channel =
                new NotificationChannel(channelId, "Push", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(soundUri, new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            nm.createNotificationChannel(channel);
            builder = new Notification.Builder(ctx, channelId);
        } else {
            builder = new Notification.Builder(ctx).setSound(soundUri);
        }

        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(pkg);
        // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
        // PendingIntent to the launch activity.
        PendingIntent open = PendingIntent.getActivity(ctx, 0, launch,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Uses the drawable named push_icon from this package.
        builder.setSmallIcon(ctx.getResources().getIdentifier("push_icon", "drawable", pkg))
            .setContentTitle(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()))
            .setContentText(intent.getStringExtra("body"))
            .setContentIntent(open)
            .setAutoCancel(true);
        // Tag key with id 0: a later push with the same key replaces its notification, while
        // pushes with other keys stay alongside it.
        nm.notify(intent.getStringExtra("key"), 0, builder.build());
    }
}
