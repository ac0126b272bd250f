package us.zoom.androidlib.util;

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
        return Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
    }
}
