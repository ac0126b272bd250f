package com.facebook;

/** Stand-in for com.facebook.FacebookException (facebook-core): an error reported by the Facebook SDK. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
