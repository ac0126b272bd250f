package us.zoom.androidlib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /**
     * Date and time separated by one space, as "2024-03-05 14:30"; "" when no time is set (0 or
     * less).
     */
    public static String formatDateTime(long timeMillis) {
        if (timeMillis <= 0) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timeMillis));
    }
}
