/*
 * Immutable holder of three credential strings, set once in the constructor and returned unchanged
 * by the getters; none of them is checked for null or empty.
 */
package com.synolix.psacademy.zoom;

/** The meeting API user: its user id (the meeting e-mail) and its API key and secret. */
public class ZoomUserInfo {
    private final String userId;
    private final String apiKey;
    private final String apiSecret;

    public ZoomUserInfo(String userId, String apiKey, String apiSecret) {
        this.userId = userId;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
    }

    public String getUserId() {
        return userId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getApiSecret() {
        return apiSecret;
    }
}
