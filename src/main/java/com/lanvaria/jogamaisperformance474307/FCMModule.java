/*
 * Bridges notification taps to the JavaScript side of a React Native app, which sees this module
 * under the name "FCM". A tap reaches JavaScript in one of three ways: getInitialNotification
 * reads the extras of the intent that launched the current activity, onNewIntent forwards a new
 * intent given to the running activity, and the inner receiver catches the local broadcast sent by
 * FCMProxyService. The last two emit a "notificationOpened" device event, and all three hand over
 * a map holding one "payload" string. The receiver is registered in the constructor, but the
 * activity listener is only added in initialize, so new intents are heard only after React Native
 * has initialized the module.
 */
package com.lanvaria.jogamaisperformance474307;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

// This class is the bridge to react-native
public class FCMModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    private final static String LOG_TAG = "FCMModule";

    /**
     * Kept so the module can reach both the JavaScript event emitter and the current activity.
     */
    private ReactApplicationContext reactContext;
    private LocalBroadcastReceiver localBroadcastReceiver;
    /**
     * Set only once a launch payload has been returned, so the notification that opened the app is
     * delivered at most once.
     */
    private boolean handledInitialNotification = false;

    /**
     * Catches the broadcast FCMProxyService sends after a notification tap and passes its payload
     * on to JavaScript.
     */
    private class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String identifier = intent.getStringExtra("IDENTIFIER");
            // The intent filter already matches the action, and this also requires the IDENTIFIER
            // extra to carry the same event string.
            if (!identifier.equals(FCMProxyService.PUSH_NOTIFICATION_CUSTOM_EVENT_ID)) {
                return;
            }

            String pushNotificationPayload = intent.getStringExtra(FCMProxyService.PUSH_NOTIFICATION_CUSTOM_EVENT_PAYLOAD);
            // A broadcast with no payload string is dropped instead of emitting an event with a
            // null payload.
            if (pushNotificationPayload == null) {
                return;
            }
            
            WritableMap notification = Arguments.createMap();
            notification.putString("payload", pushNotificationPayload);
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("notificationOpened", notification);
           }
    }

    FCMModule(ReactApplicationContext reactContext) {
        super(reactContext);

        this.reactContext = reactContext;

        localBroadcastReceiver = new LocalBroadcastReceiver();
        // Registered for the module's lifetime under the action string the proxy uses, and local
        // broadcasts stay inside this app's process.
        LocalBroadcastManager.getInstance(this.reactContext).registerReceiver(
                localBroadcastReceiver,
                new IntentFilter(FCMProxyService.PUSH_NOTIFICATION_CUSTOM_EVENT_ID)
        );
    }

    @Override
    public void initialize() {
        super.initialize();
        reactContext.addActivityEventListener(this);
    }

    // Called from react-native.
    // Returns the notification that was tapped which "opened" this activity.
    // resolve(null) if this application was just opened or the notification already got dispatched.
    // This method dispatches the notification only once.
    @ReactMethod
    public void getInitialNotification(Promise promise) {
        if (handledInitialNotification) {
            promise.resolve(null);
            return;
        }

        // The flag stays false on this and the next two early returns, so a later call can still
        // deliver the launch notification once the activity and its extras exist.
        Activity currentActivity = reactContext.getCurrentActivity();
        if (currentActivity == null) {
            promise.resolve(null);
            return;
        }

        Intent intent = currentActivity.getIntent();
        if (intent == null) {
            promise.resolve(null);
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            promise.resolve(null);
            return;
        }

        WritableMap notification = Arguments.createMap();
        // Only the "payload" extra is copied, and if that key is missing the map holds null but
        // the flag below is still set.
        notification.putString("payload", bundle.getString("payload"));

        promise.resolve(notification);

        handledInitialNotification = true;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}
    // Forwards the payload of a new intent to react-native as "notificationOpened".
    @Override
    public void onNewIntent(Intent intent) {
        Log.d(LOG_TAG, "ON NEW INTENT");

        // An intent without extras cannot carry a payload, so no event is emitted.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        WritableMap notification = Arguments.createMap();
        notification.putString("payload", bundle.getString("payload"));

        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit("notificationOpened", notification);
    }

    @Override
    public String getName() {
        return "FCM";
    }
}
