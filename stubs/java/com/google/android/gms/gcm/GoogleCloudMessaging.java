package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

/**
 * A stand-in for Google Cloud Messaging's client class, written for this project: it holds only
 * the members the app calls. No push service can be reached here, so register always fails the
 * way the real one does when the service is missing.
 */
public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * The message type of a received GCM intent (action com.google.android.c2dm.intent.RECEIVE):
     * its "message_type" extra ("send_error", "deleted_messages", ...), or "gcm" for a regular
     * message, which carries none. Null for an intent of any other action.
     */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }

    public String register(String... senderIds) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
