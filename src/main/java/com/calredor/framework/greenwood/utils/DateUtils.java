/*
 * Formats only the date part of a Calendar, using the short date format Android builds from the
 * user's locale and date settings.
 */
package com.calredor.framework.greenwood.utils;

import android.content.Context;

import java.text.DateFormat;
import java.util.Calendar;

public class DateUtils {

    public static String createForUserLocale(Context ctx, Calendar date) {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(ctx);
        return dateFormat.format(date.getTime());
    }
}
