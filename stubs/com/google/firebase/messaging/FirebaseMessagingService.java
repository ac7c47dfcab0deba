/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain Service that hands the
 * messages in its start intents to onMessageReceived, on a worker thread as Firebase does, and then
 * stops itself.
 *
 * A start intent with the action "com.google.android.c2dm.intent.RECEIVE" carries a message in
 * Firebase's wire form: its extras are the RemoteMessage's fields (see RemoteMessage). One with the
 * action "com.google.firebase.messaging.NEW_TOKEN" carries a token in the extra "token", handed to
 * onNewToken. Other intents are ignored.
 *
 * Manifest: the subclass is declared as a service with the intent filter action
 * "com.google.firebase.MESSAGING_EVENT", as for Firebase.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {

    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_TOKEN = "token";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    /**
     * Called on a worker thread for each message received.
     */
    public void onMessageReceived(@NonNull final RemoteMessage message) {
    }

    /**
     * Called on a worker thread with a new registration token.
     */
    public void onNewToken(@NonNull final String token) {
    }

    @Override
    public int onStartCommand(@Nullable final Intent intent, final int flags, final int startId) {
        worker.execute(() -> {
            try {
                if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
                    final Bundle extras = intent.getExtras();
                    // Every message reaches onMessageReceived; Firebase instead shows a
                    // notification message itself while the app is in the background.
                    onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
                } else if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
                    final String token = intent.getStringExtra(EXTRA_TOKEN);
                    if (token != null) {
                        onNewToken(token);
                    }
                }
            } finally {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }
}
