package com.google.firebase.iid;

/**
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid). There is no push
 * service here: the token is the one a caller (the push stand-in, e.g. a test) issues with
 * {@link #setToken}; until then getToken() gives null, as the real one does before a token exists.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private volatile String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    /** Issues the push token of this installation (null: none yet). */
    public void setToken(String token) {
        this.token = token;
    }
}
