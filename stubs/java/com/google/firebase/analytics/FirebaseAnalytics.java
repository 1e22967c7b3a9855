// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (not served). There is no analytics
// service to send to: the user id and user properties are kept in memory and every call is logged with
// tag "FirebaseAnalytics"; events are logged with the current user id and properties.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    private final Map<String, String> mUserProperties = new LinkedHashMap<>();
    private String mUserId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null)
            sInstance = new FirebaseAnalytics();
        return sInstance;
    }

    public synchronized void setUserId(String id) {
        mUserId = id;
        Log.d(TAG, "user id: " + id);
    }

    public synchronized void setUserProperty(String name, String value) {
        mUserProperties.put(name, value);
        Log.d(TAG, "user property " + name + ": " + value);
    }

    public synchronized void logEvent(String name, Bundle params) {
        Log.d(TAG, "event " + name + " " + params + ", user " + mUserId + " " + mUserProperties);
    }
}
