// Stand-in for Google Play services' GcmListenerService: a Service whose onStartCommand does the Play services host's part, handing the intent's extras to onMessageReceived.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public abstract void onMessageReceived(String from, Bundle data);

    /** Hands on a message ("from" is the sender, other extras the data); drops other types. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent.getExtras();
        String type = data.getString("message_type");
        if (type == null || type.equals(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE)) {
            String from = data.getString("from");
            data.remove("from");
            data.remove("message_type");
            // Called on the main thread here, whereas the real service calls onMessageReceived on
            // a background thread.
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
