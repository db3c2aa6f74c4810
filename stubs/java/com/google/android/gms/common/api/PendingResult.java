// Stand-in for Google Play services' PendingResult: holds a result the stand-in has already computed and hands it to a callback on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * A result of an API call. The stand-in APIs do their work at call time, so the result is ready
 * when this object is made; setResultCallback delivers it on the main thread (at once when called
 * there, otherwise posted to the main Looper).
 */
public class PendingResult<R extends Result> {

    private final R result;
    private boolean callbackSet;

    public PendingResult(R result) {
        if (result == null) {
            throw new NullPointerException("result");
        }
        this.result = result;
    }

    /** Delivers the result to the callback; only one callback may be set. */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        if (callback == null) {
            throw new NullPointerException("callback");
        }
        synchronized (this) {
            if (callbackSet) {
                throw new IllegalStateException("Result callback already set.");
            }
            callbackSet = true;
        }
        Looper main = Looper.getMainLooper();
        if (Looper.myLooper() == main) {
            callback.onResult(result);
        } else {
            new Handler(main).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }
}
