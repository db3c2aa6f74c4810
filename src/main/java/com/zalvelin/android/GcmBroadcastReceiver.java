/*
 * Takes each incoming broadcast and passes it, with a wake lock held, to GcmIntentService in this
 * package. Failures are logged to Log and to the app's exception log rather than being thrown.
 */
package com.zalvelin.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * Receives a Message and processes it via {@link GcmIntentService}.
     *
     * @param context The context
     * @param intent  The intent which contains transmitted Message
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ComponentName componentName = new ComponentName( context.getPackageName(),
                    GcmIntentService.class.getName() );
            // The intent is redirected to GcmIntentService. startWakefulService keeps the device
            // awake until the service completes the wakeful intent.
            startWakefulService( context,
                    (intent.setComponent( componentName )) );
            // The result code only matters when the broadcast is ordered.
            setResultCode( Activity.RESULT_OK );
        } catch ( Exception e ) {
            Log.e("GcmBroadcastReceiver", "registerReceivers", e);
            CDSApplication.getInstance().logException("GcmBroadcastReceiver", "registerReceivers", e);
        } catch ( Throwable t ) {
            Log.e("GcmBroadcastReceiver", "registerReceivers", t);
            // The throwable is wrapped in a new Exception carrying only its message, so its stack
            // trace is not passed on.
            CDSApplication.getInstance().logException("GcmBroadcastReceiver", "registerReceivers", new Exception( t.getMessage() ));
        }
    }
}
