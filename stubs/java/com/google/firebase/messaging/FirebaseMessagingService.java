// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase messaging is not served).
// What the FCM SDK does on a phone, starting the service with an intent, a run does here: action
// "com.google.firebase.messaging.NEW_TOKEN" with extra "token" reaches onNewToken, and action
// "com.google.android.c2dm.intent.RECEIVE" reaches onMessageReceived with the intent's extras. Each
// intent is handled on the thread of onStartCommand, after which the service stops itself for that start.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String EXTRA_TOKEN = "token";

    /**
     * Called with each new registration token; the default does nothing.
     */
    public void onNewToken(String token) {
    }

    /**
     * Called with each message received; the default does nothing.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction()))
                onNewToken(intent.getStringExtra(EXTRA_TOKEN));
            else if (ACTION_RECEIVE.equals(intent.getAction()))
                onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
