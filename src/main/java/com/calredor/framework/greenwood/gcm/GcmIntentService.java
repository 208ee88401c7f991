/*
 * Handles forwarded push intents on the IntentService worker thread and sends each one to a
 * subclass hook: onCancel when isCancelIntent says so, otherwise onMessage. An intent is
 * dispatched only if its extras are not empty and its "from" extra differs from the constant. GCM
 * must also classify it as an ordinary message, or the subclass must accept it as local. Every
 * intent, dispatched or not, then releases the wake lock taken by GcmBroadcastReceiver.
 */
package com.calredor.framework.greenwood.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calredor.framework.greenwood.utils.Debug;

public abstract class GcmIntentService extends IntentService {
    private static final String NEW_FEATURE_FROM_GOOGLE = "google.com/iid";
    private static final String EXTRA_FROM = "from";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty() && !NEW_FEATURE_FROM_GOOGLE.equals(extras.getString(EXTRA_FROM))) {  // has effect of unparcelling Bundle
            // Either check is enough, so intents posted by the app itself, which GCM would not
            // label as a message, still reach the hooks.
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType) || isLocalMessage(extras)) {
                if (isCancelIntent(intent)) {
                    onCancel(extras);
                } else {
                    onMessage(extras);
                }

                Debug.log("Received: " + extras.toString());
            }
        }
        // Kept outside all the checks so the wake lock from startWakefulService is released on
        // every path.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    protected abstract void onMessage(Bundle extras);
    protected abstract void onCancel(Bundle extras);
    public abstract boolean isCancelIntent(Intent intent);
    public abstract boolean isLocalMessage(Bundle extras);
}
