/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase): one message as the
 * push host hands it over, its data map and where it came from.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final String from;
    private final String to;
    private final String messageType;
    private final int ttl;

    public RemoteMessage(Map<String, String> data, String from, String to, String messageType, int ttl) {
        this.data = new LinkedHashMap<>(data);
        this.from = from;
        this.to = to;
        this.messageType = messageType;
        this.ttl = ttl;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getMessageType() {
        return messageType;
    }

    public int getTtl() {
        return ttl;
    }
}
