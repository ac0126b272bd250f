/*
 * Holds one static application context shared by the whole process; getGlobalContext returns null
 * until init has run.
 */
package com.belrozo.videobox;

import android.content.Context;

/**
 * The application context for code that has none at hand; the application sets it at start.
 */
public class AppContextHolder {
    private static Context appContext;

    public static void init(Context context) {
        // Keeping the application context, not the argument, avoids holding an activity for the
        // life of the process.
        appContext = context.getApplicationContext();
    }

    public static Context getGlobalContext() {
        return appContext;
    }
}
