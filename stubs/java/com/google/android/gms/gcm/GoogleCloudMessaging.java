// Stand-in for Google Play services' GoogleCloudMessaging: records upstream messages (no GCM server is reachable here) and reads the message type of a received intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Upstream sending and message-type lookup for GCM. */
public class GoogleCloudMessaging {

    /** Scope of an InstanceID token used for GCM. */
    public static final String INSTANCE_ID_SCOPE = "GCM";

    /** A regular downstream message. */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    /** The server deleted pending messages. */
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    /** An upstream message could not be sent. */
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    /** Intent extra holding the message type of a received message. */
    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    /** Key added to each recorded message: the "to" address given to send. */
    public static final String SENT_TO = "google.to";
    /** Key added to each recorded message: the message id given to send. */
    public static final String SENT_MESSAGE_ID = "google.message_id";

    /**
     * Every upstream message sent in this process, oldest first: a copy of the data Bundle plus
     * {@link #SENT_TO} and {@link #SENT_MESSAGE_ID}. Tests may read and clear it.
     */
    public static final List<Bundle> sent = new CopyOnWriteArrayList<Bundle>();

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    /** The process-wide instance. */
    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new GoogleCloudMessaging(app != null ? app : context);
        }
        return instance;
    }

    /**
     * Queues an upstream message to the given address. No GCM server is reachable, so the message
     * is recorded in {@link #sent} instead of being delivered.
     */
    public void send(String to, String msgId, Bundle data) throws IOException {
        if (to == null || to.isEmpty()) {
            throw new IllegalArgumentException("Missing 'to'");
        }
        Bundle message = data == null ? new Bundle() : new Bundle(data);
        message.putString(SENT_TO, to);
        message.putString(SENT_MESSAGE_ID, msgId);
        sent.add(message);
        Log.i("GCM", "Upstream message " + msgId + " to " + to + " from "
                + context.getPackageName() + " recorded (" + message.size() + " keys)");
    }

    /**
     * The type of a received message: its "message_type" extra, or {@link #MESSAGE_TYPE_MESSAGE}
     * when absent; null for a null intent.
     */
    public String getMessageType(Intent intent) {
        if (intent == null) {
            return null;
        }
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
