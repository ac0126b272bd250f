/*
 * Two UI helpers: the display's shorter side in density-independent pixels, and handing a URL to
 * another app through an ACTION_VIEW intent.
 */
package us.zoom.androidlib.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Display measurements.
 */
public class UIUtil {

    /**
     * The shorter side of the display in dip, the same in portrait and landscape.
     */
    public static float getDisplayMinWidthInDip(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels divided by density: 1080x2340 at density 3.0 gives min(1080, 2340) / 3.0 = 360
        // dip.
        return Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
    }

    /** Opens the URL in whatever app views it, usually the browser. */
    public static void openURL(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("UIUtil", "no app opens " + url, e);
        }
    }
}
