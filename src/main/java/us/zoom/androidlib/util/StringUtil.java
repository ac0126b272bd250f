package us.zoom.androidlib.util;

public class StringUtil {
    public static boolean isEmptyOrNull(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Two nulls are the same; null and "" are not.
     */
    public static boolean isSameString(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Digits in groups split after the third and sixth: 123 456 789, 123 456 7890.
     */
    public static String formatMeetingNumber(long number) {
        String digits = String.valueOf(number);
        StringBuilder sb = new StringBuilder(digits);
        if (digits.length() > 6) {
            sb.insert(6, ' ');
        }
        if (digits.length() > 3) {
            sb.insert(3, ' ');
        }
        return sb.toString();
    }
}
