/*
 * Forwards each received broadcast to a service in this package whose name the application object
 * supplies, and starts that service under a wake lock through startWakefulService. If the
 * application does not implement INotificationServiceHolder, the broadcast is dropped. A
 * GcmIntentService subclass releases the wake lock by calling completeWakefulIntent when it
 * finishes.
 */
package com.calredor.framework.greenwood.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        INotificationServiceHolder holder = null;
        Context ctx = context.getApplicationContext();
        if (ctx instanceof INotificationServiceHolder) {
            holder = (INotificationServiceHolder)context.getApplicationContext();
        }
        if (holder != null) {
            ComponentName comp = new ComponentName(context.getPackageName(), holder.getServiceName());
            startWakefulService(context, (intent.setComponent(comp)));
            // A result code only means something for ordered broadcasts, so it is set only then.
            if (isOrderedBroadcast()) setResultCode(Activity.RESULT_OK);
        }
    }

    /**
     * Implemented by the Application class to name the service in the app's own package that
     * receives the forwarded intents.
     */
    public static interface INotificationServiceHolder {
        public String getServiceName();
    }
}
