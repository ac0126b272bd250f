/*
 * Every signed-in screen extends this activity. onCreate reads the customer id from the session
 * once. onRefreshRequested uses that id to log the refresh and start a full library sync, or it
 * tells the user there is no connection.
 */
package com.synolix.psacademy.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.synolix.psacademy.support.AppUtils;
import com.synolix.psacademy.support.SessionPrefs;

/**
 * Base of the signed-in screens (library, store, web pages): it holds the customer's id and the
 * refresh action that each screen adapts.
 */
public class MainFoundationActivity extends AppCompatActivity {
    protected String customerId;
    protected SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per creation, so a change of session shows only in activities created
        // afterwards.
        customerId = SessionPrefs.getInstance(this).get("CUSTOMER_ID");
    }

    /**
     * Syncs the customer's library with the store server.
     */
    protected void onRefreshRequested() {
        if (AppUtils.isNetworkAvailable(this)) {
            AppUtils.trackEvent(this, "REFRESH", customerId, "");
            // performSync is true and there is no bundle id, so the whole library is fetched even
            // when a copy is on disk.
            new ProductRefreshTask(this, true, null, false).execute();
        } else {
            AppUtils.showNoInternetMessage(this);
        }
    }
}
