/*
 * Null-tolerant string helpers and a formatter for meeting numbers; none of them throws on null
 * input.
 */
package us.zoom.androidlib.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Null-safe string checks.
 */
public class StringUtil {

    public static boolean isEmptyOrNull(@Nullable String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Two nulls are the same string; null and "" are not.
     */
    public static boolean isSameString(@Nullable String a, @Nullable String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * "" for null, so the result can be shown or appended as is.
     */
    @NonNull
    public static String safeString(@Nullable String str) {
        return str == null ? "" : str;
    }

    /**
     * Digits in groups split after the third and sixth: 123 456 789, 123 456 7890.
     */
    public static String formatMeetingNumber(long number) {
        String digits = String.valueOf(number);
        StringBuilder sb = new StringBuilder(digits);
        // The later gap goes in first so that the insert at index 3 does not shift it: 1234567
        // becomes "123456 7", then "123 456 7".
        if (digits.length() > 6) {
            sb.insert(6, ' ');
        }
        // A number of three digits or fewer comes back unchanged, e.g. 42 stays "42".
        if (digits.length() > 3) {
            sb.insert(3, ' ');
        }
        return sb.toString();
    }
}
