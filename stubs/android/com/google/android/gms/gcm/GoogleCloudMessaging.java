/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging of Google Play services (not served
 * by any registry, cannot run under Robolectric). It plays a working service on this device:
 * register returns a new registration id made of the sender ids and a random part, so that two
 * registrations differ; unregister succeeds. No push is ever delivered through it. getMessageType
 * reads the "message_type" extra of a received push intent, a plain message when absent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.security.SecureRandom;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging sInstance;
    private final SecureRandom random = new SecureRandom();

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    public String register(String... senderIds) throws IOException {
        return String.join("-", senderIds) + "-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    public void unregister() throws IOException {
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return (type == null) ? MESSAGE_TYPE_MESSAGE : type;
    }
}
