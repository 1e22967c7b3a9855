// Stand-in for com.crashlytics.android.Crashlytics (not served). Once started by Fabric.with, it reports
// uncaught exceptions to the log with the user identifier set, then hands them on to the handler that was
// there before. As in the real kit, setUserIdentifier before the start is ignored with a log line.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";
    private static Crashlytics sStarted;

    private volatile String mUserIdentifier;

    @Override
    protected void onStart(Context context) {
        sStarted = this;
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e(TAG, "Crash in thread " + thread.getName() + ", user " + mUserIdentifier, throwable);
                if (previousHandler != null)
                    previousHandler.uncaughtException(thread, throwable);
            }
        });
    }

    public static void setUserIdentifier(String identifier) {
        if (sStarted == null) {
            Log.w(TAG, "Crashlytics is not started (Fabric.with); user identifier ignored");
            return;
        }
        sStarted.mUserIdentifier = identifier;
    }
}
