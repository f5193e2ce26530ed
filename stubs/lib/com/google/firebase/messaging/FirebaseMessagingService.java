// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served by the registry). No push server
// exists here: whoever delivers a push (a test, the device-script runner) starts the service with an intent whose
// action is MESSAGING_EVENT and whose string extras are the message data; NEW_TOKEN with a "token" extra hands a
// new registration token, which Instance ID (its stand-in's store) hands out from then on. Each is handled on the
// thread that starts the service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    /**
     * Only messages and new tokens are handled; the library also calls onDeletedMessages,
     * onMessageSent and onSendError, which are not here.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        } else if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
            getSharedPreferences("com.google.firebase.iid", 0).edit().putString("token", intent.getStringExtra("token")).commit();
            onNewToken(intent.getStringExtra("token"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
