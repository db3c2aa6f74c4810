// Stand-in for Google Play services' GcmListenerService: a Service whose onStartCommand does the Play services host's part, handing the intent's extras to onMessageReceived.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * Receives downstream GCM messages. Start it with an intent whose extras are the message: the
 * "from" extra is the sender, the other extras the data. A "message_type" other than "gcm"
 * (deleted messages, send errors) is logged and not handed on. The service stops itself after
 * each message.
 */
public abstract class GcmListenerService extends Service {

    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    /** Called for each received message, on the thread that started the service. */
    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                Bundle extras = intent.getExtras();
                Bundle data = extras == null ? new Bundle() : new Bundle(extras);
                String type = data.getString(EXTRA_MESSAGE_TYPE);
                if (type == null || GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(type)) {
                    String from = data.getString(EXTRA_FROM);
                    data.remove(EXTRA_FROM);
                    data.remove(EXTRA_MESSAGE_TYPE);
                    onMessageReceived(from, data);
                } else {
                    Log.w("GcmListenerService", "Message of type " + type + " not handled");
                }
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
