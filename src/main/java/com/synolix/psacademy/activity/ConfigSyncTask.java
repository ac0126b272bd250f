/*
 * Runs off the main thread and uses the application object as its context, so it needs no
 * activity. It posts the customer id and applies the reply to session prefs and AppUtils only when
 * the reply carries a true status. The Boolean result tells whether that happened.
 */
package com.synolix.psacademy.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.synolix.psacademy.SynolixApplication;
import com.synolix.psacademy.support.AppUtils;
import com.synolix.psacademy.support.SessionPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Fetches the app's settings for the signed-in customer from the store server: the offers the
 * library's Store tab shows (saved as the "offers" pref, a JSON array of HTML) and whether stream
 * selection is on (AppUtils.streamsEnabled). Settings stay as they were when the fetch fails.
 */
public class ConfigSyncTask extends AsyncTask<Void, Void, Boolean> {
    private static final String SETTINGS_URL = "https://www.bookstore.example/index.php?route=account/applogin/getAppSettings";

    @Override
    protected Boolean doInBackground(Void... voids) {
        Context context = SynolixApplication.getInstance();
        try {
            String body = "customer_id=" + URLEncoder.encode(SessionPrefs.getInstance(context).get("CUSTOMER_ID"), "UTF-8")
                    + "&login_source=" + URLEncoder.encode("android_app_PS_ACADEMY", "UTF-8");
            JSONObject settings = new JSONObject(AppUtils.postRequest(context, SETTINGS_URL, body));
            // A reply with no status field counts as failed.
            if (!settings.optBoolean("status")) {
                return false;
            }
            JSONArray offers = settings.optJSONArray("offers");
            // With no offers array the pref becomes an empty string, which clears offers saved
            // earlier.
            SessionPrefs.getInstance(context).set("offers", offers == null ? "" : offers.toString());
            // An absent key keeps the current value instead of resetting it.
            AppUtils.streamsEnabled = settings.optBoolean("streams_enabled", AppUtils.streamsEnabled);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
