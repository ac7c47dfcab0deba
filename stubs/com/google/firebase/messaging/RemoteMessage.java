/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage, read from a Bundle in Firebase's wire
 * form: "from" is the sender; keys starting with "gcm.n." or "gcm.notification." make the
 * notification (e.g. "gcm.n.title", "gcm.n.body", "gcm.n.icon"); every other key not starting with
 * "google." or "gcm." and other than "from", "collapse_key" and "message_type" is a data entry.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String[] NOTIFICATION_PREFIXES = {"gcm.n.", "gcm.notification."};

    private final Bundle bundle;

    public RemoteMessage(@NonNull final Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * The data entries (string values only, as sent).
     */
    @NonNull
    public Map<String, String> getData() {
        final Map<String, String> data = new HashMap<>();
        for (final String key : bundle.keySet()) {
            final Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("collapse_key") && !key.equals("message_type")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    @Nullable
    public String getFrom() {
        return bundle.getString("from");
    }

    /**
     * Null for a data-only message.
     */
    @Nullable
    public Notification getNotification() {
        for (final String key : bundle.keySet()) {
            for (final String prefix : NOTIFICATION_PREFIXES) {
                if (key.startsWith(prefix)) {
                    return new Notification(bundle);
                }
            }
        }
        return null;
    }

    /**
     * The notification part of a message.
     */
    public static class Notification {

        private final String body;
        private final String icon;
        private final String title;

        Notification(@NonNull final Bundle bundle) {
            // Only title, body and icon are read; Firebase's Notification also exposes the other
            // notification fields.
            title = read(bundle, "title");
            body = read(bundle, "body");
            icon = read(bundle, "icon");
        }

        @Nullable
        private static String read(@NonNull final Bundle bundle, @NonNull final String name) {
            for (final String prefix : NOTIFICATION_PREFIXES) {
                final String value = bundle.getString(prefix + name);
                if (value != null) {
                    return value;
                }
            }
            return null;
        }

        @Nullable
        public String getBody() {
            return body;
        }

        @Nullable
        public String getIcon() {
            return icon;
        }

        @Nullable
        public String getTitle() {
            return title;
        }
    }
}
