package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (play-services-auth). The
 * Google sign-in screen is not here: the sign-in intent is started for a result like the real
 * one, and the caller playing that screen answers it with {@link #signInResultData}.
 */
public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String EXTRA_EMAIL_REQUESTED = "email_requested";
    private static final String EXTRA_ACCOUNT = "googleSignInAccount";

    public Intent getSignInIntent(GoogleApiClient client) {
        if (!client.hasApi(Auth.GOOGLE_SIGN_IN_API)) {
            throw new IllegalStateException("GoogleApiClient is not configured to use Auth.GOOGLE_SIGN_IN_API");
        }
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        return new Intent(ACTION_SIGN_IN)
                .setPackage(client.getContext().getPackageName())
                .putExtra(EXTRA_EMAIL_REQUESTED, options.isEmailRequested());
    }

    /**
     * What the sign-in screen returns for the request {@code signInIntent} when the user picks
     * {@code account} (null: the user backs out). The e-mail is left out unless it was requested.
     */
    public Intent signInResultData(Intent signInIntent, GoogleSignInAccount account) {
        Intent data = new Intent();
        if (account != null) {
            String email = signInIntent.getBooleanExtra(EXTRA_EMAIL_REQUESTED, false) ? account.getEmail() : null;
            data.putExtra(EXTRA_ACCOUNT, new GoogleSignInAccount(account.getId(), email,
                    account.getGivenName(), account.getFamilyName()));
        }
        return data;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : (GoogleSignInAccount) data.getSerializableExtra(EXTRA_ACCOUNT);
        if (account == null) {
            return new GoogleSignInResult(null, Status.RESULT_CANCELED);
        }
        return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
