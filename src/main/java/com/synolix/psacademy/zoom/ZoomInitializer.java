/*
 * A singleton that is itself the SDK's init listener and forwards both callbacks to a single
 * ZoomEventListener. initSdk replaces that listener before starting initialisation, so only the
 * last screen to ask hears the result, and callbacks arriving after reset are dropped.
 */
package com.synolix.psacademy.zoom;

import android.content.Context;

import us.zoom.sdk.MeetingSdk;

/**
 * Initialises the meeting SDK once and passes its results to the one listener of the screen that
 * asked; reset() drops that listener when the screen goes away.
 */
public class ZoomInitializer implements MeetingSdk.InitListener {
    private static ZoomInitializer instance;

    private ZoomEventListener listener;

    public static synchronized ZoomInitializer getInstance() {
        if (instance == null) {
            instance = new ZoomInitializer();
        }
        return instance;
    }

    /**
     * An SDK that is already initialised is not initialised again and reports nothing: the caller
     * checks MeetingSdk.isInitialized() itself.
     */
    public void initSdk(Context context, ZoomEventListener listener) {
        // The listener is set before initialize so any result delivered during the call still
        // finds it; a second caller replaces the first.
        this.listener = listener;
        if (!MeetingSdk.getInstance().isInitialized()) {
            MeetingSdk.getInstance().initialize(context, this);
        }
    }

    public void reset() {
        listener = null;
    }

    @Override
    public void onZoomSdkInitializeResult(int errorCode, int internalErrorCode) {
        // The null check drops results that arrive after reset, when no screen is waiting.
        if (listener != null) {
            listener.onZoomSdkInitializeResult(errorCode, internalErrorCode);
        }
    }

    @Override
    public void onZoomAuthIdentityExpired() {
        if (listener != null) {
            listener.onZoomAuthIdentityExpired();
        }
    }
}
