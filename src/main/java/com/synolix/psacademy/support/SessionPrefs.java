/*
 * Wraps one SharedPreferences file behind a singleton that is rebuilt when a different application
 * context is passed. Reads never return null, and the login flag defaults to false. Every write
 * uses apply, so memory changes at once while the disk write is queued. saveLogin and logout
 * change several keys in one edit, so they land together.
 */
package com.synolix.psacademy.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in customer's saved details and the app's small saved settings, kept in the
 * "kk_shared_prefs" SharedPreferences file. String values read back "0" when they were never
 * saved, which callers take as "not set" (APP_ID "0" means the device is not registered yet).
 */
public final class SessionPrefs {
    private static final String PREFS_NAME = "kk_shared_prefs";
    private static final String LOGGED_IN = "LOGGED_IN";
    private static SessionPrefs instance;

    private final Context appContext;
    private final SharedPreferences prefs;

    private SessionPrefs(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** One instance per application object. */
    public static synchronized SessionPrefs getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Holding the application context, never an activity, keeps the singleton from pinning a
        // screen; a different one replaces the wrapper.
        if (instance == null || instance.appContext != appContext) {
            instance = new SessionPrefs(appContext);
        }
        return instance;
    }

    public String get(String key) {
        return prefs.getString(key, "0");
    }

    public void set(String key, String value) {
        // apply updates the in-memory values now and writes to disk later without reporting
        // failure; a read right after already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        // Ints default to 0 rather than "0", so a key must be read with the getter of the type it
        // was saved with; getInt on a string key throws ClassCastException.
        return prefs.getInt(key, 0);
    }

    public void set(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean(LOGGED_IN, false);
    }

    /**
     * A new login starts unregistered for push (APP_ID "0"), so the next start registers the
     * device for this customer.
     */
    public void saveLogin(String email, String customerId) {
        // One edit commits all four values together, so no reader sees the new e-mail with the
        // previous customer's id.
        prefs.edit()
                .putString("EMAIL", email)
                .putString("CUSTOMER_ID", customerId)
                .putString("APP_ID", "0")
                .putBoolean(LOGGED_IN, true)
                .apply();
    }

    /**
     * Forgets the customer; device settings such as the view mode stay.
     */
    public void logout() {
        // LOGGED_IN is set to false rather than removed; either way isLoggedIn then reads false.
        prefs.edit()
                .remove("EMAIL")
                .remove("CUSTOMER_ID")
                .remove("customer_name")
                .remove("APP_ID")
                .remove("menu_items")
                .remove("customerId")
                .putBoolean(LOGGED_IN, false)
                .apply();
    }
}
