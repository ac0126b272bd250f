/*
 * The callback contract for ZoomInitializer; its methods are called only while the listener is
 * still set there, so nothing arrives after reset.
 */
package com.synolix.psacademy.zoom;

/**
 * Hears what ZoomInitializer reports from the meeting SDK: the initialisation result (errorCode 0
 * on success) and the expiry of the SDK's authorisation.
 */
public interface ZoomEventListener {
    void onZoomSdkInitializeResult(int errorCode, int internalErrorCode);

    void onZoomAuthIdentityExpired();
}
