/*
 * Thin wrappers over android.util.Log. The overloads without a tag pass DEFAULT_TAG to the tagged
 * ones, debug messages go to Log.d, and errors go to Log.e.
 */
package com.calredor.framework.greenwood.utils;

import android.util.Log;

/**
 * Logging through android.util.Log. Calls without a tag use DEFAULT_TAG.
 */
public class Debug {
    private static final String DEFAULT_TAG = "Greenwood";

    public static void log(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so Log never receives a null
        // message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        error(DEFAULT_TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * The throwable may be null (a socket closed without an exception); then only the message is
     * logged.
     */
    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
    }

    public static void error(String tag, Throwable throwable) {
        // A null throwable, or one without a message, is logged with the text "null", plus the
        // stack trace when there is one.
        error(tag, throwable != null ? throwable.getMessage() : null, throwable);
    }

    public static void error(Throwable throwable) {
        error(DEFAULT_TAG, throwable);
    }
}
