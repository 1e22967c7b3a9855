// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase messaging is not served): a push
// message read from the extras of the intent that delivers it. Data are the plain extras; the
// notification part comes from "gcm.notification.title" / "gcm.notification.body".
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle mExtras;

    public RemoteMessage(Bundle extras) {
        mExtras = extras == null ? new Bundle() : new Bundle(extras);
    }

    /**
     * Every extra except the sender, the collapse key and the "google." and "gcm." keys.
     */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : mExtras.keySet()) {
            if (key.equals("from") || key.equals("collapse_key") || key.startsWith("google.") || key.startsWith("gcm."))
                continue;
            Object value = mExtras.get(key);
            if (value != null)
                data.put(key, value.toString());
        }
        return data;
    }

    /**
     * Null for a data-only message.
     */
    public Notification getNotification() {
        String title = mExtras.getString("gcm.notification.title");
        String body = mExtras.getString("gcm.notification.body");
        if (title == null && body == null)
            return null;
        return new Notification(title, body);
    }

    public static class Notification {

        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
