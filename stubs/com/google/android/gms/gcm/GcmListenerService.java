package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A stand-in for the push service of Google Play services, not the library. A message arrives as
 * a start of this service with an intent of action ACTION_RECEIVE: the extra EXTRA_FROM names the
 * sender and the other extras are the message data. Messages are handled one at a time on a
 * worker thread, as the real service does; the service stops when the last one is done.
 */
public abstract class GcmListenerService extends Service {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_FROM = "from";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bundle data = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
                String from = data.getString(EXTRA_FROM);
                data.remove(EXTRA_FROM);
                try {
                    onMessageReceived(from, data);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
