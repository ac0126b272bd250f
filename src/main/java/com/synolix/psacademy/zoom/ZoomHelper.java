/*
 * A process-wide singleton that passes each SDK auth callback to every registered Listener.
 * addListener registers the helper with the SDK, and removeListener unregisters it once the last
 * listener leaves, so each add should be paired with a remove.
 */
package com.synolix.psacademy.zoom;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import us.zoom.sdk.MeetingSdk;

/**
 * Passes the meeting SDK's login, logout and identity-expiry results to its listeners; it listens
 * to the SDK only while it has listeners of its own.
 */
public class ZoomHelper implements MeetingSdk.AuthListener {

    public interface Listener {
        void onZoomSdkLoginResult(long result);

        void onZoomSdkLogoutResult(long result);

        void onZoomIdentityExpired();
    }

    private static ZoomHelper instance;

    /**
     * Copy-on-write lets a listener remove itself inside a callback without disturbing the loop
     * that is calling it.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized ZoomHelper getInstance() {
        if (instance == null) {
            instance = new ZoomHelper();
        }
        return instance;
    }

    public void addListener(Listener listener) {
        // Duplicates are ignored, so a listener added twice is notified once and one remove drops
        // it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        MeetingSdk.getInstance().addAuthListener(this);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
        // Removing a listener that was never added still unregisters from the SDK when the list is
        // empty.
        if (listeners.isEmpty()) {
            MeetingSdk.getInstance().removeAuthListener(this);
        }
    }

    @Override
    public void onZoomSdkLoginResult(long result) {
        for (Listener listener : listeners) {
            listener.onZoomSdkLoginResult(result);
        }
    }

    @Override
    public void onZoomSdkLogoutResult(long result) {
        for (Listener listener : listeners) {
            listener.onZoomSdkLogoutResult(result);
        }
    }

    @Override
    public void onZoomIdentityExpired() {
        for (Listener listener : listeners) {
            listener.onZoomIdentityExpired();
        }
    }
}
