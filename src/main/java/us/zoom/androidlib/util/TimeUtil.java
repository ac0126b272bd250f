/*
 * Formats millisecond timestamps as text: either time only, through the platform's locale and
 * 12/24-hour setting, or date and time in one fixed pattern.
 */
package us.zoom.androidlib.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting in the user's locale and 12/24-hour setting.
 */
public class TimeUtil {

    /**
     * The time of day of a timestamp in milliseconds, e.g. "3:05 PM" or "15:05".
     */
    public static String formatTime(Context context, long timeMillis) {
        return DateFormat.getTimeFormat(context).format(new Date(timeMillis));
    }

    /**
     * Date and time separated by one space, as "2024-03-05 14:30"; "" when no time is set (0 or
     * less).
     */
    public static String formatDateTime(long timeMillis) {
        if (timeMillis <= 0) {
            return "";
        }
        // A new SimpleDateFormat is built on every call, so no instance is shared between threads;
        // it formats in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timeMillis));
    }
}
