/*
 * Redirects each incoming broadcast to GCMNotificationIntentService by setting the intent's
 * component to that class in this app's package, so the same intent, with its extras, reaches the
 * service while the device is kept awake.
 */
package com.melbera.greencamera.gcm_notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/* Receives GCM's broadcast and hands it to GCMNotificationIntentService under a wake lock */

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The service releases the wake lock with completeWakefulIntent once it is done.
        ComponentName service = new ComponentName(context.getPackageName(),
                GCMNotificationIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
    }
}
