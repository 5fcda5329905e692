/*
 * Carries a notification tap from the system tray to the React Native module. FCMService builds
 * each notification's content intent with createPendingNotificationIntent, which stores the
 * notification bundle under a private extra. A tap starts this service, and onHandleIntent reads
 * that bundle back and sends a local broadcast with its "payload" string, which FCMModule's
 * receiver listens for.
 */
package com.lanvaria.jogamaisperformance474307;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class FCMProxyService extends IntentService {
    private static final String LOG_TAG = "FCMProxyService";

    public final static String PUSH_NOTIFICATION_CUSTOM_EVENT_ID = "PUSH_NOTIFICATION_CUSTOM_EVENT_ID";
    public final static String PUSH_NOTIFICATION_CUSTOM_EVENT_PAYLOAD = "PUSH_NOTIFICATION_CUSTOM_EVENT_PAYLOAD";
    private static final String PUSH_NOTIFICATION_EXTRA_NAME = "pushNotification";

    public FCMProxyService() {
        super("notificationsProxyService");
    }

    public static PendingIntent createPendingNotificationIntent(Context applicationContext, Intent intent, PushNotificationProps notification) {
        intent.putExtra(PUSH_NOTIFICATION_EXTRA_NAME, notification.asBundle());
        // if multiple notifications are sent as a bulk, we need to make sure, every request has it's individual context and
        // is not just an update of another intent.
        int requestId = (int) System.currentTimeMillis();
        // getService makes a tap start this service rather than an activity, and FLAG_ONE_SHOT
        // lets each pending intent fire only once.
        return PendingIntent.getService(applicationContext, requestId, intent, PendingIntent.FLAG_ONE_SHOT);
    }

    public static Bundle extractPendingNotificationDataFromIntent(Intent intent) {
        return intent.getBundleExtra(PUSH_NOTIFICATION_EXTRA_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent holds no notification bundle, so there is nothing to broadcast.
        if (intent == null) {
            return;
        }

        Bundle bundle = FCMProxyService.extractPendingNotificationDataFromIntent(intent);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

        Intent broadcastIntent = new Intent(PUSH_NOTIFICATION_CUSTOM_EVENT_ID);
        // The action and the IDENTIFIER extra use the same string because the module's receiver
        // checks both.
        broadcastIntent.putExtra("IDENTIFIER", PUSH_NOTIFICATION_CUSTOM_EVENT_ID);
        broadcastIntent.putExtra(PUSH_NOTIFICATION_CUSTOM_EVENT_PAYLOAD, bundle.getString("payload"));

        localBroadcastManager.sendBroadcast(broadcastIntent);
    }
}
