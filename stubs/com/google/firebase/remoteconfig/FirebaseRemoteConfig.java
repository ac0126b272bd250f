package com.google.firebase.remoteconfig;

import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (firebase-config; the
 * Remote Config server is not here). The values served are the ones a caller publishes with
 * {@link #setRemoteValues}; until something is published a fetch fails, as with no server. A
 * fetch copies the published values unless the last fetch is younger than the cache expiration
 * (publishing new values makes the cached fetch stale); activateFetched() makes the fetched
 * values the ones the getters read. A key without a value reads as "" / false.
 */
public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private Map<String, String> published;
    private Map<String, String> fetched;
    private Map<String, String> active = Collections.emptyMap();
    private long lastFetchMillis = -1;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Publishes the values the server serves (null: nothing published, fetches fail). */
    public synchronized void setRemoteValues(Map<String, String> values) {
        published = values == null ? null : new HashMap<>(values);
        lastFetchMillis = -1;
    }

    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        long now = SystemClock.elapsedRealtime();
        if (lastFetchMillis >= 0 && now - lastFetchMillis < cacheExpirationSeconds * 1000) {
            return Tasks.forResult(null);
        }
        if (published == null) {
            return Tasks.forException(new Exception("Remote Config server unreachable"));
        }
        fetched = new HashMap<>(published);
        lastFetchMillis = now;
        return Tasks.forResult(null);
    }

    /** Returns false when there is nothing fetched that is not active yet. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    public synchronized boolean getBoolean(String key) {
        String value = getString(key).toLowerCase(Locale.ROOT);
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("y") || value.equals("on");
    }
}
