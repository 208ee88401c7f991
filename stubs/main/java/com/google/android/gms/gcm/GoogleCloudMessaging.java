// Stand-in for the Google Cloud Messaging client (com.google.android.gms.gcm.GoogleCloudMessaging of
// play-services-gcm, which no registry serves). There is no push service here: register() makes this
// device's registration token itself and keeps it, and pushes are broadcasts of
// com.google.android.c2dm.intent.RECEIVE sent to the app's receiver.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";
    private static final String PREFS_NAME = "gcm_stub";
    private static final String KEY_TOKEN_PREFIX = "registration_id_";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Its state is all in the preferences, so an instance per call serves as the real singleton.
     */
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * The intent's message_type extra, else MESSAGE_TYPE_MESSAGE.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    /**
     * The registration token of this device for the senders: made once, then the same one again.
     */
    public String register(String... senderIds) throws IOException {
        // Nothing here contacts a server or throws IOException; the real client registers with
        // Google's servers and throws IOException when that fails.
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        String key = KEY_TOKEN_PREFIX + TextUtils.join(",", senderIds);
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // On the class: calls may come through different instances.
        synchronized (GoogleCloudMessaging.class) {
            String token = prefs.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(key, token).apply();
            }
            return token;
        }
    }
}
