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
     * Short form of isEmptyOrNull.
     */
    public static boolean nE(@Nullable String str) {
        return isEmptyOrNull(str);
    }

    /**
     * Two nulls are the same string.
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
}
