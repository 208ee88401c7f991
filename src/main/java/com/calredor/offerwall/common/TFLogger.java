/*
 * Sends debug and error messages to Android's log under one tag, and only while the DEBUG switch
 * is true.
 */
package com.calredor.offerwall.common;

import android.util.Log;

public class TFLogger {
    private static final String TAG = "TFOfferwall";
    /**
     * Starts as true and is never changed in this class, so all messages are logged.
     */
    private static boolean DEBUG = true;

    public static void d(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    public static void e(String msg) {
        if (DEBUG) Log.e(TAG, msg);
    }

    public static void e(Exception e) {
        if (DEBUG) {
            // Passing the exception also logs its stack trace.
            Log.e(TAG, e.toString(), e);
        }
    }
}
