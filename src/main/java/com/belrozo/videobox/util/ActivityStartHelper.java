/*
 * Starts activities from any context, adding the new-task flag that Android requires when the
 * caller is not an activity.
 */
package com.belrozo.videobox.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityStartHelper {
    /**
     * Starts the activity in front; from a context that is not an activity it gets a task of its
     * own.
     */
    public static void startActivityForeground(Context context, Intent intent) {
        // The flag is added to the caller's own intent object, so it stays set if that intent is
        // reused.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
