/*
 * Turns incoming Firebase Cloud Messaging messages into a system notification whose tap goes
 * through FCMProxyService. onMessageReceived skips messages with no notification part and passes
 * the title, the body and the message's intent extras to sendNotification. That method wraps the
 * extras in PushNotificationProps, gets a one-shot pending intent from the proxy, and posts the
 * notification on the "default" channel.
 */
package com.lanvaria.jogamaisperformance474307;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMService extends FirebaseMessagingService {
    private static final String LOG_TAG = "FCMService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        if (notification == null) {
            // Data-only messages carry no notification.
            return;
        }

        // The message's intent extras go to PushNotificationProps, and the proxy later reads a
        // "payload" string from the bundle that asBundle returns.
        sendNotification(notification.getTitle(), notification.getBody(), message.toIntent().getExtras());
    }

    private void sendNotification(String title, String messageBody, Bundle bundle) {
        Context context = getApplicationContext();

        // An explicit intent to the proxy service, so a tap is relayed to the module instead of
        // opening an activity directly.
        Intent intent = new Intent(this, FCMProxyService.class);

        PendingIntent pendingIntent = FCMProxyService.createPendingNotificationIntent(context, intent, new PushNotificationProps(bundle));

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel ID "default" must match the channel created below, or Android O and later
        // will not show the notification, and setAutoCancel removes the notification once it is
        // tapped.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "default")
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setColor(getResources().getColor(R.color.primary))
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26, and the channel must be created before
        // notify is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("default", "Default fcm channel", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // if new notifications are available while the older exists, just update the existing notification.
        // So the notifications  do not flash on the device.
        notificationManager.notify(0 /* notification id */, notificationBuilder.build());
    }
}
