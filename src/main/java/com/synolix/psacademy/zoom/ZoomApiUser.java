package com.synolix.psacademy.zoom;

/**
 * Keeps the meeting API user for the running app and hands out its details; the key and secret
 * are known only for the e-mail of the user kept (null otherwise).
 */
public class ZoomApiUser {
    private static ZoomUserInfo apiUserInfo;

    public static synchronized void saveApiUserInfo(ZoomUserInfo userInfo) {
        apiUserInfo = userInfo;
    }

    /** Null when no API user is kept. */
    public static synchronized ZoomUserInfo getApiUserInfo() {
        return apiUserInfo;
    }

    public static String getApiKey(String email) {
        ZoomUserInfo userInfo = userFor(email);
        return userInfo == null ? null : userInfo.getApiKey();
    }

    public static String getApiSecret(String email) {
        ZoomUserInfo userInfo = userFor(email);
        return userInfo == null ? null : userInfo.getApiSecret();
    }

    private static ZoomUserInfo userFor(String email) {
        ZoomUserInfo userInfo = getApiUserInfo();
        return userInfo != null && email != null && email.equalsIgnoreCase(userInfo.getUserId()) ? userInfo : null;
    }
}
