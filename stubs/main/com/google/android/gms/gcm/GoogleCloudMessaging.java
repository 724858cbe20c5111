/*
 * Stand-in for Google Play services' GCM client (play-services-gcm), which is not served here,
 * with only the members that this app calls. It reads the message type from a delivered intent
 * as GCM's client does; it talks to no server.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * "gcm" for a plain message, the "message_type" extra (such as "deleted_messages") where GCM
     * sets one, and null for an intent that GCM did not deliver.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : "gcm";
    }
}
