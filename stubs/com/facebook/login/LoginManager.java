package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

/**
 * Stand-in for com.facebook.login.LoginManager (facebook-login). There is no Facebook app to ask:
 * a login is answered, on the main thread, by the user set with FacebookSdk.setSignedInUser (none
 * set = the user cancels), and the answer goes as an activity result to the CallbackManager the
 * callback was registered with, which hands it to that callback.
 */
public class LoginManager {
    /** The request code of login results, as the real SDK uses. */
    public static final int LOGIN_REQUEST_CODE = 64206;
    static final String EXTRA_TOKEN = "com.facebook.login.token";
    static final String EXTRA_USER_ID = "com.facebook.login.user_id";
    static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";

    private static final LoginManager INSTANCE = new LoginManager();

    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManager.Impl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                new CallbackManager.ResultHandler() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        deliver(resultCode, data, callback);
                    }
                });
    }

    /**
     * The activity is ignored here; the real SDK opens a login screen from it, and the result
     * reaches the CallbackManager only when that activity passes its onActivityResult on.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        final CallbackManager target = callbackManager;
        JSONObject user = FacebookSdk.getSignedInUser();
        final Intent data = new Intent();
        final int resultCode;
        if (user == null) {
            resultCode = Activity.RESULT_CANCELED;
        } else {
            resultCode = Activity.RESULT_OK;
            data.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString());
            data.putExtra(EXTRA_USER_ID, user.optString("id"));
            data.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        }
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onActivityResult(LOGIN_REQUEST_CODE, resultCode, data);
                }
            });
        }
    }

    private void deliver(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_TOKEN)) {
            ArrayList<String> granted = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
            AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                    data.getStringExtra(EXTRA_USER_ID), new HashSet<>(granted == null ? new ArrayList<String>() : granted));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        } else {
            callback.onError(new FacebookException("Unexpected login result: " + resultCode));
        }
    }

    /**
     * Clears only the token here; the real logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
