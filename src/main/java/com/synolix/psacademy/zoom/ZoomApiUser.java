/*
 * Holds two static references, the saved API user and the current live class, both guarded by the
 * class lock. getApiUserInfo hides the saved user when it belongs to a different account than the
 * live class. userFor falls back to a fresh ZoomUserInfo built from the live class's key and
 * secret. getApiKey and getApiSecret both go through userFor and return null when nothing matches.
 */
package com.synolix.psacademy.zoom;

import com.synolix.psacademy.model.Session;

/**
 * Keeps the meeting API user for the running app and hands out its details. A meeting e-mail's
 * key and secret come from the kept user, else from the live class ZoomActivity was opened with:
 * the library sync builds it with its api_key and api_secret.
 */
public class ZoomApiUser {
    private static ZoomUserInfo apiUserInfo;
    private static Session liveClass;

    public static synchronized void saveApiUserInfo(ZoomUserInfo userInfo) {
        apiUserInfo = userInfo;
    }

    public static synchronized void setLiveClass(Session session) {
        liveClass = session;
    }

    /** Null when no API user is kept, or when it is another e-mail than the open live class's. */
    public static synchronized ZoomUserInfo getApiUserInfo() {
        // Ids are compared without regard to case, so a saved user differing from the live class's
        // id only in letter case still matches; with no live class set, any saved user is
        // returned.
        return apiUserInfo != null && (liveClass == null || apiUserInfo.getUserId().equalsIgnoreCase(liveClass.getZoomUserId()))
                ? apiUserInfo : null;
    }

    public static String getApiKey(String email) {
        ZoomUserInfo userInfo = userFor(email);
        return userInfo == null ? null : userInfo.getApiKey();
    }

    public static String getApiSecret(String email) {
        ZoomUserInfo userInfo = userFor(email);
        return userInfo == null ? null : userInfo.getApiSecret();
    }

    /** The kept user of that e-mail, else the open live class's key and secret when it is that e-mail's. */
    private static synchronized ZoomUserInfo userFor(String email) {
        ZoomUserInfo userInfo = getApiUserInfo();
        // A null e-mail never matches, so getApiKey(null) and getApiSecret(null) always return
        // null.
        if (userInfo != null && email != null && email.equalsIgnoreCase(userInfo.getUserId())) {
            return userInfo;
        }
        // A new ZoomUserInfo is built on each call and nothing is kept, so saveApiUserInfo is
        // still needed to make it the kept user.
        return liveClass != null && email != null && email.equalsIgnoreCase(liveClass.getZoomUserId())
                ? new ZoomUserInfo(email, liveClass.getApiKey(), liveClass.getApiSecret()) : null;
    }
}
