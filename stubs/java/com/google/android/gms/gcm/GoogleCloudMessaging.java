// Stand-in for Google Play services' GoogleCloudMessaging: records upstream messages (no GCM server is reachable here) and reads the message type of a received intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    /** Upstream messages sent, oldest first: the data plus "google.to" and "google.message_id". */
    public static final List<Bundle> sent = new CopyOnWriteArrayList<Bundle>();

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /** No GCM server is reachable, so the message is recorded in {@link #sent}. */
    public void send(String to, String msgId, Bundle data) throws IOException {
        Bundle message = new Bundle(data);
        message.putString("google.to", to);
        message.putString("google.message_id", msgId);
        // Never fails later with a send_error message, which the real upstream send can.
        sent.add(message);
    }

    /** The intent's "message_type" extra, or {@link #MESSAGE_TYPE_MESSAGE} when absent. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
