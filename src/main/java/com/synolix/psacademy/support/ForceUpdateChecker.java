/*
 * Decides from Firebase Remote Config values whether this installed build must be updated and, if
 * so, hands the configured title and message to the listener. fetchRemoteConfig fetches and
 * activates the values, then runs checkForceUpdate only when a listener is set. The check returns
 * early unless the force flag is on, the login source is this app's, a live version code is
 * positive, and a targeted or specific version is positive. A targeted version fires for every
 * build older than it; a specific version fires only for that exact build. Both are compared after
 * adding 2000 or 1000, depending on the running version code.
 */
package com.synolix.psacademy.support;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class ForceUpdateChecker {
    private static final String TAG = ForceUpdateChecker.class.getSimpleName();
    private Context context;
    private UpdateListener listener;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Static and set from the live-version key; here it only gates whether a check continues.
     */
    public static int latestVersionCode;

    private final String forceUpdateRequiredKey = "force_update_required";
    private final String loginSourceKey = "force_update_application_login_source";
    private final String specificVersionKey = "force_update_specific_version_code";
    private final String targetedVersionKey = "force_update_targeted_version_code";
    private final String liveVersionKey = "force_update_live_version_code_in_play_store";
    private final String messageTitleKey = "force_update_message_title";
    private final String messageDescriptionKey = "force_update_message_description";

    /**
     * These flags and codes are fields filled during checkForceUpdate, so their values stay on the
     * instance after a check.
     */
    private boolean hasTargetedVersion = false;
    private boolean hasSpecificVersion = false;

    private int targetedVersionCode = 0;
    private int specificVersionCode = 0;

    /**
     * The configured version after the 1000 or 2000 offset is added; it stays 0 when no offset
     * branch assigns it.
     */
    private int requiredVersionCode = 0;

    public interface UpdateListener {
        void onForceUpdateRequired(String title, String description);
    }

    public static class Builder {
        private Context context;
        private UpdateListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(UpdateListener listener) {
            this.listener = listener;
            return this;
        }

        public ForceUpdateChecker build() {
            return new ForceUpdateChecker(context, listener);
        }

        /**
         * Starts the asynchronous fetch at once. The listener is called later, on fetch
         * completion, and only when an update is required.
         */
        public ForceUpdateChecker buildAndStart() {
            ForceUpdateChecker checker = build();
            checker.fetchRemoteConfig();
            return checker;
        }
    }

    public ForceUpdateChecker(@NonNull Context context, UpdateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder builder(@NonNull Context context) {
        return new Builder(context);
    }

    private void checkForceUpdate() {
        boolean forceUpdateRequired = remoteConfig.getBoolean(forceUpdateRequiredKey);
        Log.i(TAG, forceUpdateRequiredKey + ": " + forceUpdateRequired);
        if (!forceUpdateRequired) {
            // Doesn't require force update.
            return;
        }
        // Get the login source from Firebase.
        String loginSource = remoteConfig.getString(loginSourceKey);
        Log.i(TAG, loginSourceKey + ": " + loginSource);
        if (!loginSource.equals("android_app_PS_ACADEMY")) {
            // Not intended for the same app this code is running from.
            return;
        }
        try {
            // Get all the values from Firebase.
            String targetedVersion = remoteConfig.getString(targetedVersionKey);
            Log.i(TAG, targetedVersionKey + ": " + targetedVersion);
            if (targetedVersion != null && !targetedVersion.isEmpty()) {
                // A non-numeric value throws NumberFormatException, which skips every later parse
                // in this try, including the live version.
                targetedVersionCode = Integer.valueOf(targetedVersion);
                if (targetedVersionCode > 0) {
                    hasTargetedVersion = true;
                }
            }
            // A specific version is read only when no positive targeted version exists, so
            // targeted wins when both are set.
            if (!hasTargetedVersion) {
                // Get specific version from Firebase
                String specificVersion = remoteConfig.getString(specificVersionKey);
                Log.i(TAG, specificVersionKey + ": " + specificVersion);
                if (specificVersion != null && !specificVersion.isEmpty()) {
                    specificVersionCode = Integer.valueOf(specificVersion);
                    if (specificVersionCode > 0) {
                        hasSpecificVersion = true;
                    }
                }
            }
            String liveVersion = remoteConfig.getString(liveVersionKey);
            Log.i(TAG, liveVersionKey + ": " + liveVersion);
            if (liveVersion != null && !liveVersion.isEmpty()) {
                // An empty live version leaves latestVersionCode at its current value, 0 until
                // some check sets it.
                latestVersionCode = Integer.valueOf(liveVersion);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (latestVersionCode <= 0 || (!hasTargetedVersion && !hasSpecificVersion)) {
            // Live version is not on right format or both versions in Firebase are <= 0
            return;
        }
        // Current application's version code.
        int currentVersionCode = AppUtils.getAppVersionCode(context);
        // Builds with a version code above 2000 are compared against 2000 + the configured
        // value, all others against 1000 + the configured value.
        if (currentVersionCode > 2000) {
            // Website version.
            if (hasTargetedVersion) {
                // For example, a running code of 2045 with targeted 50 requires 2050, and 2045 <
                // 2050 triggers the update.
                requiredVersionCode = 2000 + targetedVersionCode;
            } else if (hasSpecificVersion) {
                requiredVersionCode = 2000 + specificVersionCode;
            }
        } else {
            // Play Store version.
            if (hasTargetedVersion) {
                // For example, a running code of 1045 with targeted 50 requires 1050, so 1045
                // triggers the update and 1050 or later does not.
                requiredVersionCode = 1000 + targetedVersionCode;
            } else if (hasSpecificVersion) {
                requiredVersionCode = 1000 + specificVersionCode;
            }
        }
        if (requiredVersionCode <= 0) {
            // Required Version Not Valid
            return;
        }
        // At most one listener call is made: targeted means below the version, specific means
        // exactly the version.
        if (hasTargetedVersion) {
            // If the current app version is older than the targeted version.
            if (currentVersionCode < requiredVersionCode) {
                listener.onForceUpdateRequired(remoteConfig.getString(messageTitleKey), remoteConfig.getString(messageDescriptionKey));
            }
        } else if (hasSpecificVersion) {
            // For example, specific 30 on a running code of 1030 triggers, while 1029 and 1031 do
            // not.
            if (currentVersionCode == requiredVersionCode) {
                listener.onForceUpdateRequired(remoteConfig.getString(messageTitleKey), remoteConfig.getString(messageDescriptionKey));
            }
        }
    }

    // Fetch Remote Config data from Firebase
    public void fetchRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // 43200 seconds: values fetched within the last 12 hours are served from Remote Config's
        // cache instead of the network.
        long cacheExpiration = 3600 * 12;
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Activation makes the fetched values the ones the getters return; a failed
                    // fetch skips both activation and the check.
                    remoteConfig.activateFetched();
                    if (listener != null) {
                        checkForceUpdate();
                    }
                }
            }
        });
    }
}
