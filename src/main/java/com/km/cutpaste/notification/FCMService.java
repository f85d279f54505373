/*
 * Receives Firebase Cloud Messaging pushes, turns those whose data payload has a "guid" key into a
 * notification that opens MainActivity with that guid, and stores refreshed tokens in app
 * preferences. onMessageReceived filters the payload and calls showAvatarNotification. That method
 * makes sure the channel exists on Android O and above, then posts a notification whose tap action
 * comes from buildContentIntent. createNotificationChannel is public and static, so it can be
 * called with any Context, and creates the channel only when none with that id exists yet.
 */
package com.km.cutpaste.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.km.cutpaste.ApplicationController;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.util.R;

import app.image.loader.AppPreferences;

public class FCMService extends FirebaseMessagingService {
    private String logTag = "KM";

    /**
     * NotificationChannel needs API 26, so callers must guard the call, as showAvatarNotification
     * does. An existing channel is left untouched, so edits to the name, importance or sound here
     * do not reach installs that already have it. Any exception is printed and swallowed, leaving
     * the channel absent rather than crashing.
     */
    public static void createNotificationChannel(Context context, NotificationManagerCompat notificationManager) {
        String channelId = context.getString(R.string.default_notification_channel_id);

        try {
            if (notificationManager.getNotificationChannel(channelId) == null) {
                CharSequence name = context.getString(R.string.default_notification_channel_name);
                String description = context.getString(R.string.desc_avatar_notification);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(channelId, name, importance);
                channel.setDescription(description);
                Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // The sound is set only when the device reports a default notification sound.
                if (defaultSound != null) {
                    channel.setSound(defaultSound,
                            new AudioAttributes.Builder()
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                    .build());
                }
                // Register the channel with the system
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
     * whose extras are overwritten by the latest guid. FLAG_IMMUTABLE is added from API 23, where
     * the flag exists.
     */
    private PendingIntent buildContentIntent(String guid) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // NEW_TASK with CLEAR_TASK discards the existing task, so MainActivity starts afresh and
        // reads the isFromNotification and guid extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isFromNotification", true);
        intent.putExtra("guid", guid);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.getActivity(getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getActivity(getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    private void showAvatarNotification(String guid) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        String channelId = getString(R.string.default_notification_channel_id);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createNotificationChannel(getApplicationContext(), notificationManager);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // setDefaults(-1) is DEFAULT_ALL and setPriority(-1) is PRIORITY_LOW. Both matter only
        // below Android O, where the channel settings do not apply.
        builder.setContentTitle(getString(R.string.title_avatar_pack_created))
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setContentIntent(buildContentIntent(guid))
                .setContentText(getString(R.string.tap_to_see_avatar))
                .setDefaults(-1)
                .setCategory("msg")
                .setSmallIcon(R.drawable.ic_notification_avatar_ai)
                .setSound(soundUri)
                .setPriority(-1);

        // The fixed id 653 makes each new push replace the previous notification instead of
        // stacking. setOnlyAlertOnce keeps a replacement silent while the earlier one is still
        // showing.
        notificationManager.notify(653, builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.e(logTag, "Received a push message");

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            // Only payloads carrying a guid raise a notification.
            if (remoteMessage.getData().containsKey("guid")) {
                // Avatar generated notification data payload
                showAvatarNotification(remoteMessage.getData().get("guid"));
            }

        }
    }


    @Override
    public void onNewToken(String token) {
        // Uses the application singleton as the Context, so the token is saved without relying on
        // this service's lifecycle.
        AppPreferences.saveFcmToken(ApplicationController.getInstance(), token);
    }
}
