// Stand-in for Google Play services' GcmPubSub: records topic subscriptions per token; no GCM server is reachable here.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/** Topic subscriptions of an app instance token. */
public class GcmPubSub {

    private static final Pattern TOPIC = Pattern.compile("/topics/[a-zA-Z0-9\\-_.~%]{1,900}");

    // token -> topics subscribed with it, in subscription order
    private static final Map<String, Set<String>> subscriptions = new HashMap<String, Set<String>>();

    private static GcmPubSub instance;

    private final Context context;

    private GcmPubSub(Context context) {
        this.context = context;
    }

    /** The process-wide instance. */
    public static synchronized GcmPubSub getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new GcmPubSub(app != null ? app : context);
        }
        return instance;
    }

    /**
     * Subscribes the token to a topic of the form "/topics/NAME" and records it. The extras are
     * not used.
     */
    public void subscribe(String token, String topic, Bundle extras) throws IOException {
        if (token == null || token.isEmpty()) {
            throw new IllegalArgumentException("Invalid appInstanceToken: " + token);
        }
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        synchronized (subscriptions) {
            Set<String> topics = subscriptions.get(token);
            if (topics == null) {
                topics = new LinkedHashSet<String>();
                subscriptions.put(token, topics);
            }
            topics.add(topic);
        }
        Log.i("GcmPubSub", context.getPackageName() + " subscribed to " + topic);
    }

    /** The topics recorded for the token (empty when none), in subscription order. */
    public static Set<String> getSubscribedTopics(String token) {
        synchronized (subscriptions) {
            Set<String> topics = subscriptions.get(token);
            return topics == null ? Collections.<String>emptySet()
                    : Collections.unmodifiableSet(new LinkedHashSet<String>(topics));
        }
    }
}
