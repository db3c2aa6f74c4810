// Stand-in for Google Play services' GcmPubSub: records topic subscriptions per token; no GCM server is reachable here.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GcmPubSub {

    // token -> topics subscribed with it, in subscription order
    private static final Map<String, Set<String>> subscriptions =
            new HashMap<String, Set<String>>();

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub();
    }

    public void subscribe(String token, String topic, Bundle extras) throws IOException {
        // Never fails, whereas the real call rejects names not starting with /topics/ and throws
        // IOException when offline.
        subscriptions.computeIfAbsent(token, t -> new LinkedHashSet<String>()).add(topic);
    }

    public static Set<String> getSubscribedTopics(String token) {
        return subscriptions.getOrDefault(token, Collections.<String>emptySet());
    }
}
