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

    /** Topic names are checked as the library checks them: [a-zA-Z0-9-_.~%]{1,900}. */
    public synchronized void subscribeToTopic(String topic) {
        if (topic == null || !topic.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic
                    + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}");
        }
        topics.add(topic);
    }

    /** The topics subscribed so far; the app's start prints them. */
    public synchronized Set<String> getTopics() {
        return new TreeSet<>(topics);
    }
}
