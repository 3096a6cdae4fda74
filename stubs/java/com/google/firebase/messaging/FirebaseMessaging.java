/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase), whose served
 * versions need Google Play services on the device: it keeps the topics this install subscribed to.
 */
package com.google.firebase.messaging;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = new TreeSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    /** The topics subscribed so far; the app's start prints them. */
    public synchronized Set<String> getTopics() {
        return new TreeSet<>(topics);
    }
}
