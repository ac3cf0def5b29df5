// Stand-in for Firebase Cloud Messaging's message: a push message's sender and data.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    public static final int PRIORITY_NORMAL = 2;

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Messages here are sent at the normal priority, and delivered at the priority they were sent with. */
    public int getPriority() {
        return PRIORITY_NORMAL;
    }

    public int getOriginalPriority() {
        return PRIORITY_NORMAL;
    }
}
