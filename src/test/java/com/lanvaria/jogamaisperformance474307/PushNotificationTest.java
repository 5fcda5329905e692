/*
 * Drives FCMService with messaging intents as the push service delivers them and checks what the
 * notification manager then shows. Tapping a shown notification is followed through
 * FCMProxyService to a notificationOpened event. An opening or new intent to MainActivity reaches
 * JavaScript as the initial notification or as that event.
 */
package com.lanvaria.jogamaisperformance474307;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers a message to FCMService as the push service does. */
    private void deliver(Intent message) {
        // The action is the one the messaging service is started with; startCommand(0, 1) runs
        // onStartCommand with no flags and start id 1.
        Robolectric.buildService(FCMService.class, message.setAction("com.google.firebase.MESSAGING_EVENT")).create().startCommand(0, 1);
    }

    private static Intent message() {
        // The gcm.notification. extras form the notification part; payload is the data the app
        // passes on to JavaScript.
        return new Intent().putExtra("gcm.notification.title", "Match report").putExtra("gcm.notification.body", "Your stats are in")
                .putExtra("payload", "{\"match\":42}");
    }

    private static Map<String, String> payload(String payload) {
        // The map shape JavaScript receives: one entry, payload, holding the raw JSON string.
        return Map.of("payload", payload);
    }

    @Test
    public void aMessageWithANotificationPartIsShownOnTheDefaultChannel() {
        deliver(message());
        List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("default", notification.getChannelId());
        assertEquals("Match report", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your stats are in", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getColor(R.color.primary), notification.color);
        assertEquals(R.drawable.ic_stat_name, notification.getSmallIcon().getResId());
    }

    @Test
    public void aDataOnlyMessageShowsNothing() {
        // Only a payload and no gcm.notification. extras, so the message has no notification part.
        deliver(new Intent().putExtra("payload", "{\"match\":42}"));
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void tappingTheNotificationRunsTheProxyAndEmitsNotificationOpened() throws Exception {
        JsSide js = new JsSide();
        deliver(message());
        // Sending the content intent is what a tap does; Robolectric records the service it starts
        // instead of running it.
        shadowOf(notificationManager).getAllNotifications().get(0).contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedService();
        assertEquals(FCMProxyService.class.getName(), tap.getComponent().getClassName());
        // Run by hand with the recorded intent so the proxy's start handling actually executes.
        Robolectric.buildService(FCMProxyService.class, tap).create().startCommand(0, 1);
        // The event may be emitted from a posted task, so the test waits for it instead of
        // asserting at once.
        JsSide.awaitOnMainLooper(() -> !js.notificationsOpened.isEmpty());
        assertEquals(List.of(payload("{\"match\":42}")), js.notificationsOpened);
    }

    @Test
    public void initialNotificationIsTheOpeningIntentsPayloadOnce() {
        JsSide js = new JsSide(new Intent(app, MainActivity.class).putExtra("payload", "{\"match\":42}"));
        FCMModule fcm = js.module("FCM");
        assertEquals(payload("{\"match\":42}"), JsSide.call(fcm::getInitialNotification));
        // The opening intent's payload is handed over once; a second call resolves null.
        assertNull(JsSide.call(fcm::getInitialNotification));
    }

    @Test
    public void initialNotificationIsNullWhenOpenedWithoutExtras() {
        FCMModule fcm = new JsSide().module("FCM");
        assertNull(JsSide.call(fcm::getInitialNotification));
    }

    @Test
    public void aNewIntentToTheRunningActivityEmitsNotificationOpened() {
        JsSide js = new JsSide();
        // Delivered to the running activity as onNewIntent; asserting right after, with no
        // waiting, shows the event is emitted synchronously.
        js.activity.newIntent(new Intent(app, MainActivity.class).putExtra("payload", "{\"match\":7}"));
        assertEquals(List.of(payload("{\"match\":7}")), js.notificationsOpened);
    }
}
