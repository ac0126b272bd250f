/*
 * Requests Android runtime permissions and reduces the outcome to one of three callbacks. request
 * stores the activity, request code and callback. It reports granted at once on versions before
 * Marshmallow or when nothing is missing; otherwise it asks the system for only the missing
 * permissions. The host activity must forward its onRequestPermissionsResult to this object, which
 * reads the stored code and callback, so request has to run first.
 */
package com.synolix.psacademy.dialogs;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {
    private Activity mActivity;
    /**
     * Kept so that results from other requests made by the same activity are ignored.
     */
    private int requestCode;
    private Callback callback;

    /**
     * Only ungranted permissions go to the system. If every permission is already held, success is
     * reported synchronously and no result callback will follow.
     */
    private void requestMissing(String[] permissions, int requestCode) {
        String[] missing = getMissingPermissions(permissions);
        if (missing.length == 0) {
            callback.onPermissionGranted();
            return;
        }
        ActivityCompat.requestPermissions(mActivity, missing, requestCode);
    }

    private boolean isPermissionGranted(String permission) {
        return ActivityCompat.checkSelfPermission(mActivity, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks each permission on its own, keeping the input order; an empty input gives an empty
     * array, which counts as all granted.
     */
    private String[] getMissingPermissions(String[] permissions) {
        List<String> missingList = new ArrayList<>();
        for (String permission : permissions) {
            if (!isPermissionGranted(permission)) {
                missingList.add(permission);
            }
        }

        return missingList.toArray(new String[0]);
    }

    /**
     * Before API 23 permissions are granted at install time, so there is nothing to ask for.
     */
    private boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Don't handle unknown requests.
        if (requestCode != this.requestCode) {
            return;
        }
        // The first denied permission that is not a location one decides the outcome. For example,
        // CAMERA granted and ACCESS_FINE_LOCATION denied still ends in onPermissionGranted.
        if (grantResults.length > 0) {
            for (int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];

                // A denied location permission does not count as a denial.
                if ((grantResults[i] != PackageManager.PERMISSION_GRANTED) && !permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION) && !permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // After a denial, a false rationale flag means the system will not show the
                    // prompt again, so the user can only grant the permission from settings.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                        callback.onPermissionPermanentlyDenied();
                        return;
                    }
                    callback.onPermissionDenied();
                    return;
                }
            }
            callback.onPermissionGranted();
            return;
        }

        // An empty result array, which the system delivers when the request is interrupted, counts
        // as a denial.
        callback.onPermissionDenied();
    }

    public void request(Activity activity, @NonNull String[] permissions, int requestCode,
                        Callback callback) {
        this.mActivity = activity;
        this.requestCode = requestCode;
        this.callback = callback;

        if (!isRuntimePermissionSupported()) {
            this.callback.onPermissionGranted();
            return;
        }

        requestMissing(permissions, requestCode);
    }

    public interface Callback {
        void onPermissionGranted();

        void onPermissionDenied();

        void onPermissionPermanentlyDenied();
    }
}
