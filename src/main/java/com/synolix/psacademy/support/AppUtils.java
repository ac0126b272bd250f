package com.synolix.psacademy.support;

import android.Manifest;
import android.content.Context;
import android.widget.Toast;

import com.synolix.psacademy.R;

/**
 * This class works as a utility class where various application specific
 * variables, configuration values and static methods are added.
 */

public final class AppUtils {
    /**
     * A single shared toast is kept so repeated calls reuse one on-screen message instead of
     * queuing several.
     */
    static Toast toast = null;
    public static String imageCacheUrl = "https://static.demoshop.example/image/cache/";
    static String loginSource = "";

    public static final String[] readStoragePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] locationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static final String[] allPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static final int[] permissionIcons = {
            R.drawable.ic_storage,
            R.drawable.ic_phone,
            R.drawable.ic_location
    };

    public static final int[] toolIcons = {
            R.drawable.ic_edit_color,
            R.drawable.ic_highlight_color,
            R.drawable.ic_bookmark_color,
            R.drawable.ic_print_color
    };

// ------------------------------------------------------------------------------------ //
// -------------------------------------- Methods --------------------------------------- //
// ------------------------------------------------------------------------------------ //

    public static void showToast(String message, Context context) {
        if (toast != null) {
            // While the previous toast is still visible, only its text is replaced and the method
            // returns; its display time is not restarted.
            if(toast.getView() != null && toast.getView().isShown()){
                toast.setText(message);
                return;
            } else {
                // A toast that is no longer shown, or a text toast (no view from API 30), is
                // cancelled and dropped, so a new one is built with the caller's context.
                toast.cancel();
                toast = null;
            }
        }
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Replaces the base URL for cached images for every later reader of this static field.
     */
    public static void setImageCacheUrl(String url) {
        imageCacheUrl = url;
    }

    /**
     * The login source is empty until this is called.
     */
    public static void setLoginSource(String source) {
        loginSource = source;
    }

    public static String getLoginSource() {
        return loginSource;
    }

}
