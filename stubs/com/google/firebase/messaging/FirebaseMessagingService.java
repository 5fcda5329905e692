// Stand-in for Firebase Cloud Messaging, which is not served here: called members only.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push service delivers each message as the extras of the intent that starts this service
 * (action com.google.firebase.MESSAGING_EVENT); they reach onMessageReceived.
 */
public abstract class FirebaseMessagingService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            // This stub calls onMessageReceived on the thread that starts the service. Firebase's
            // service handles messages on a worker thread.
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
