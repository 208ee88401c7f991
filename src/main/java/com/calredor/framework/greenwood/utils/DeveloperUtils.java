/*
 * Reports whether the calling thread owns the main Looper; a thread without a Looper gets false.
 */
package com.calredor.framework.greenwood.utils;

import android.os.Looper;

public class DeveloperUtils {
    public static boolean isUiThread() {
        return Looper.getMainLooper().equals(Looper.myLooper());
    }
}
