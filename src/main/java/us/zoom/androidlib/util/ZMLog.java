/*
 * String.valueOf turns a null message into the text "null", so Log.d is never handed null.
 */
package us.zoom.androidlib.util;

import android.util.Log;

import androidx.annotation.Nullable;

/**
 * Debug logging that also takes a null message, such as an exception's missing message.
 */
public class ZMLog {

    public static void d(String tag, @Nullable String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
