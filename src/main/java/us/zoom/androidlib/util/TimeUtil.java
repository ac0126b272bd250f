package us.zoom.androidlib.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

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
}
