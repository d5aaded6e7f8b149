/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage of Firebase Cloud Messaging, which no
 * registry serves here; the README names it among the stand-ins.
 * A pushed message: the address it was sent to and its data payload (string keys and values).
 */
package com.google.firebase.messaging;

import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {

    private final String to;
    private final Map<String, String> data;

    RemoteMessage(String to, Map<String, String> data) {
        this.to = to;
        this.data = data;
    }

    /** The data payload in the order its entries were added; empty, never null. */
    public Map<String, String> getData() {
        return data;
    }

    public String getTo() {
        return to;
    }

    public static class Builder {

        private final String to;
        private final Map<String, String> data = new LinkedHashMap<>();

        public Builder(String to) {
            this.to = to;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        /** Replaces the payload built so far with a copy of the given entries. */
        public Builder setData(Map<String, String> data) {
            this.data.clear();
            if (data != null) {
                this.data.putAll(data);
            }
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(to, new LinkedHashMap<>(data));
        }
    }
}
