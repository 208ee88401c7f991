// Stand-in for the VK Android SDK 1.x (com.vk.sdk.VKSdk): a plain local sign-in, no VK servers.
// authorize() grants a token at once for the local user whose id is the string resource vk_user_id
// ("1" without it); the token is kept in SharedPreferences until logout().
package com.vk.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class VKSdk {
    private static final String PREFS_NAME = "vk_sdk_stub";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String KEY_CREATED = "created";
    private static final String USER_ID_SETTING = "vk_user_id";
    private static final String DEFAULT_USER_ID = "1";

    private static VKSdkListener sListener;
    private static VKAccessToken sAccessToken;

    /**
     * The app id is not checked: the stand-in has one local user base.
     */
    public static void initialize(VKSdkListener listener, String appId) {
        sListener = listener;
    }

    /**
     * Restores the stored token with the context of VKUIHelper.onCreate.
     */
    public static boolean wakeUpSession() {
        Context context = VKUIHelper.getApplicationContext();
        return context != null && wakeUpSession(context);
    }

    public static boolean wakeUpSession(Context context) {
        VKUIHelper.setApplicationContext(context);
        SharedPreferences prefs = getPreferences();
        String accessToken = prefs.getString(KEY_ACCESS_TOKEN, null);
        if (accessToken == null) {
            sAccessToken = null;
            return false;
        }
        VKAccessToken token = new VKAccessToken();
        token.accessToken = accessToken;
        token.userId = prefs.getString(KEY_USER_ID, null);
        token.expiresIn = prefs.getInt(KEY_EXPIRES_IN, 0);
        token.created = prefs.getLong(KEY_CREATED, 0);
        sAccessToken = token;
        return true;
    }

    /**
     * Grants the local user's token (the one stored for them, else a new one) and hands it to the
     * listener of initialize on the main thread, as the real SDK does after its login screen.
     */
    public static void authorize(String... scope) {
        String userId = getLocalUserId();
        VKAccessToken stored = getAccessToken();
        if (stored == null || !userId.equals(stored.userId)) {
            VKAccessToken token = new VKAccessToken();
            token.accessToken = UUID.randomUUID().toString();
            token.userId = userId;
            token.expiresIn = 0;
            token.created = System.currentTimeMillis();
            getPreferences().edit()
                    .putString(KEY_ACCESS_TOKEN, token.accessToken)
                    .putString(KEY_USER_ID, token.userId)
                    .putInt(KEY_EXPIRES_IN, token.expiresIn)
                    .putLong(KEY_CREATED, token.created)
                    .apply();
            sAccessToken = token;
        }
        final VKSdkListener listener = sListener;
        final VKAccessToken token = sAccessToken;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onReceiveNewToken(token);
                }
            });
        }
    }

    public static void logout() {
        getPreferences().edit().clear().apply();
        sAccessToken = null;
    }

    /**
     * The stored token (read again when a context is known), else null.
     */
    public static VKAccessToken getAccessToken() {
        wakeUpSession();
        return sAccessToken;
    }

    private static String getLocalUserId() {
        Context context = requireContext();
        int resId = context.getResources().getIdentifier(USER_ID_SETTING, "string", context.getPackageName());
        return resId == 0 ? DEFAULT_USER_ID : context.getString(resId);
    }

    private static SharedPreferences getPreferences() {
        return requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Throws when no context was given yet (VKUIHelper.onCreate or wakeUpSession(Context)).
     */
    private static Context requireContext() {
        Context context = VKUIHelper.getApplicationContext();
        if (context == null) {
            throw new IllegalStateException("VKSdk: call VKUIHelper.onCreate first");
        }
        return context;
    }
}
