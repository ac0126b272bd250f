package com.facebook;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's entry point (com.facebook:facebook-core). There is no Facebook
 * app or Graph server here: the Facebook user signed in on this device (their Graph "/me" object,
 * with at least "id") is whatever a caller sets with {@link #setSignedInUser}; with none set, a
 * login is cancelled.
 */
public final class FacebookSdk {
    private static volatile Context applicationContext;
    private static volatile JSONObject signedInUser;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        // True only after sdkInitialize here; the real SDK normally initializes itself when the
        // app starts.
        return applicationContext != null;
    }

    /** The Facebook user signed in on the device (the Graph "/me" object), or null for none. */
    public static void setSignedInUser(JSONObject me) {
        signedInUser = me;
    }

    public static JSONObject getSignedInUser() {
        return signedInUser;
    }
}
