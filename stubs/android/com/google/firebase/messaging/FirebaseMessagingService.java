// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served here): a plain
// Service; the push service that would deliver messages cannot be had, so onMessageReceived is
// called only by whoever holds the service (a test, for instance).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each message that arrives. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
