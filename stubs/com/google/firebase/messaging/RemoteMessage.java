// Stand-in for Firebase Cloud Messaging, which is not served here: called members only.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

/**
 * A push message, made from the extras it was delivered with: the notification part under
 * gcm.notification.title and gcm.notification.body.
 */
public class RemoteMessage {
    private static final String TITLE = "gcm.notification.title";
    private static final String BODY = "gcm.notification.body";

    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = new Bundle(extras);
    }

    /** Null for a data-only message. */
    public Notification getNotification() {
        if (!extras.containsKey(TITLE) && !extras.containsKey(BODY)) {
            return null;
        }
        return new Notification(extras.getString(TITLE), extras.getString(BODY));
    }

    /** An intent carrying all of the message's extras. */
    public Intent toIntent() {
        return new Intent().putExtras(extras);
    }

    /**
     * Firebase's Notification also carries fields such as icon, sound and click action; this one
     * keeps only title and body.
     */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
