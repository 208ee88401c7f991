// Stand-in for the VK Android SDK 1.x (com.vk.sdk.VKUIHelper): a plain local sign-in, no VK servers.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the application context (settings and the stored token) and the activity on top (dialogs).
 */
public class VKUIHelper {
    private static Context sApplicationContext;
    private static Activity sTopActivity;

    public static void onCreate(Activity activity) {
        sApplicationContext = activity.getApplicationContext();
        sTopActivity = activity;
    }

    public static void onResume(Activity activity) {
        sTopActivity = activity;
    }

    public static void onDestroy(Activity activity) {
        if (sTopActivity == activity) {
            sTopActivity = null;
        }
    }

    /**
     * The stand-in grants tokens without a login screen, so there is no result of its own to take.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent result) {
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    static void setApplicationContext(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    public static Activity getTopActivity() {
        return sTopActivity;
    }
}
