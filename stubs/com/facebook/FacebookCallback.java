package com.facebook;

/** Stand-in for com.facebook.FacebookCallback (facebook-core): the outcome of a Facebook operation. */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
