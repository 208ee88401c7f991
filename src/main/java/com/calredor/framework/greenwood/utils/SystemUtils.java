/*
 * One static helper that asks the InputMethodManager to hide the soft keyboard attached to a given
 * view's window.
 */
package com.calredor.framework.greenwood.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SystemUtils {

    /**
     * Hides the soft keyboard shown for the view's window. Does nothing without an activity
     * (a detached fragment) or a view.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 places no restriction, so the keyboard is hidden even when the user opened it
            // explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
