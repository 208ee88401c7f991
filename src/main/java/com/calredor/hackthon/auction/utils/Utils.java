/*
 * Static helpers that show server times, given in seconds since the epoch, and read the display
 * size.
 */
package com.calredor.hackthon.auction.utils;

import android.app.Activity;
import android.graphics.Point;

import com.calredor.hackthon.auction.App;

import java.util.Date;
import java.util.Locale;

public class Utils {

    public static final int HOUR_IN_SECONDS = 3600;
    /**
     * Milliseconds in a second: the server's times are in seconds.
     */
    public static final int MILLIS = 1000;

    private static final int MINUTE_IN_SECONDS = 60;

    /**
     * Time left until the given moment (seconds since the epoch) as hours and minutes, "02:15";
     * "00:00" once it has passed.
     */
    public static String createHumanReadableTimeLeft(long expiredSeconds) {
        // Seconds are truncated and hours are not capped. With 8100 s left, 8100 / 3600 = 2 hours
        // and 900 / 60 = 15 minutes, giving "02:15". With 100 hours left the result is "100:00",
        // because %02d only sets a minimum width.
        long left = Math.max(0, expiredSeconds - System.currentTimeMillis() / MILLIS);
        return String.format(Locale.US, "%02d:%02d",
                left / HOUR_IN_SECONDS, left % HOUR_IN_SECONDS / MINUTE_IN_SECONDS);
    }

    /**
     * The date only, in the format the user chose in the device settings.
     */
    public static String createHumanReadableDate(long millis) {
        // Takes milliseconds, unlike the time-left helper, and formats through the application
        // context from App.getContext().
        return android.text.format.DateFormat.getDateFormat(App.getContext()).format(new Date(millis));
    }

    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }
}
