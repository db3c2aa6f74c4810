// Stand-in for Google Play services' GoogleApiClient: keeps the Context, APIs and callbacks; connecting always succeeds because the services are treated as present on the device.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Client for the APIs added through its {@link Builder}. connect() marks the client connected and
 * calls {@link ConnectionCallbacks#onConnected(Bundle)} on every registered callback, on the main
 * thread (at once when connect() runs there, otherwise posted to the main Looper).
 */
public class GoogleApiClient {

    /** Told when the client connects or its connection is suspended. */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /** Told when a connection attempt fails. */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** Collects the Context, APIs and listeners of a new client. */
    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners =
                new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            if (context == null) {
                throw new NullPointerException("Null context is not permitted.");
            }
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }

        public Builder addApi(Api api) {
            if (api == null) {
                throw new NullPointerException("Api must not be null");
            }
            if (!apis.contains(api)) {
                apis.add(api);
            }
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            if (listener == null) {
                throw new NullPointerException("Listener must not be null");
            }
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            if (listener == null) {
                throw new NullPointerException("Listener must not be null");
            }
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<Api> apis;
    private final List<ConnectionCallbacks> callbacks;
    // Kept for completeness: the services are present, so no connection attempt fails.
    private final List<OnConnectionFailedListener> failedListeners;
    private volatile boolean connected;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.apis = Collections.unmodifiableList(new ArrayList<Api>(builder.apis));
        this.callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
        this.failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
    }

    /** The (application) Context the client was built with. */
    public Context getContext() {
        return context;
    }

    /** True when the API was added to this client and the client is connected. */
    public boolean hasConnectedApi(Api api) {
        return connected && apis.contains(api);
    }

    /** Connects; does nothing if already connected. */
    public void connect() {
        synchronized (this) {
            if (connected) {
                return;
            }
            connected = true;
        }
        Looper main = Looper.getMainLooper();
        if (Looper.myLooper() == main) {
            notifyConnected();
        } else {
            new Handler(main).post(new Runnable() {
                @Override
                public void run() {
                    notifyConnected();
                }
            });
        }
    }

    /** Disconnects. Location listeners registered through this client stop receiving fixes. */
    public void disconnect() {
        synchronized (this) {
            connected = false;
        }
    }

    /** Disconnects and connects again. */
    public void reconnect() {
        disconnect();
        connect();
    }

    public boolean isConnected() {
        return connected;
    }

    private void notifyConnected() {
        if (!connected) {
            return;
        }
        for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
            callback.onConnected(null);
        }
    }
}
