/*
 * Posts the customer id and app version code in the background and saves when the next popup is
 * due. On the main thread it builds the rows and shows them in the shared library dialog layout.
 * The expiry is written as soon as any reply parses, before its status or features are looked at.
 * The popup appears only when the status is true and there is at least one feature.
 */
package com.synolix.psacademy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.synolix.psacademy.R;
import com.synolix.psacademy.adapter.FeatureListAdapter;
import com.synolix.psacademy.support.AppUtils;
import com.synolix.psacademy.support.SessionPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

/**
 * Asks the store server what is new in this version and shows it in a popup (heading, text and icon
 * per row). Once the server has answered, the next popup waits for the interval it gives: the
 * "version_popup_expiry_time" pref (epoch millis) that LibraryActivity checks before starting this.
 */
public class VersionPopupTask extends AsyncTask<Void, Void, JSONObject> {
    private static final String FEATURES_URL = "https://www.bookstore.example/index.php?route=account/applogin/getNewFeatures";
    private final Activity activity;

    public VersionPopupTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            String body = "customer_id=" + URLEncoder.encode(SessionPrefs.getInstance(activity).get("CUSTOMER_ID"), "UTF-8")
                    + "&version_code=" + AppUtils.getAppVersionCode(activity)
                    + "&login_source=" + URLEncoder.encode("android_app_PS_ACADEMY", "UTF-8");
            JSONObject reply = new JSONObject(AppUtils.postRequest(activity, FEATURES_URL, body));
            // With popup_interval_days 3 the next popup is due 259,200,000 ms from now; without
            // the field it is due in 7 days.
            long nextPopup = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(reply.optInt("popup_interval_days", 7));
            SessionPrefs.getInstance(activity).set("version_popup_expiry_time", String.valueOf(nextPopup));
            return reply;
        } catch (Exception e) {
            e.printStackTrace();
            // When the request or parse fails no expiry is saved, so the next check tries again.
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        JSONArray features = reply == null || !reply.optBoolean("status") ? null : reply.optJSONArray("features");
        // A finishing activity gets no dialog, since a dialog on a closing window cannot be shown.
        if (features == null || features.length() == 0 || activity.isFinishing()) {
            return;
        }
        String[] headings = new String[features.length()];
        String[] bodies = new String[features.length()];
        int[] icons = new int[features.length()];
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            headings[i] = feature.optString("heading");
            bodies[i] = feature.optString("description");
            // The icon field names a drawable in the app package; an unknown name gives 0 and the
            // launcher icon instead.
            icons[i] = activity.getResources().getIdentifier(feature.optString("icon"), "drawable", activity.getPackageName());
            if (icons[i] == 0) {
                icons[i] = R.mipmap.ic_launcher;
            }
        }

        final AlertDialog dialog = AppUtils.createAlertDialog(activity, R.layout.library_dialog_box);
        // Shown first so the dialog's layout is in place before findViewById looks up its views.
        dialog.show();
        ((TextView) dialog.findViewById(R.id.dialog_title_text)).setText(reply.optString("title", "What's New"));
        ((ListView) dialog.findViewById(R.id.dialog_list_view)).setAdapter(new FeatureListAdapter(activity, headings, bodies, icons));
        // This layout's info line is not used in this popup.
        dialog.findViewById(R.id.dialog_info_text).setVisibility(View.GONE);
        Button button = dialog.findViewById(R.id.dialog_bottom_button);
        button.setText("Got it");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing does not change the expiry already saved in doInBackground.
                dialog.dismiss();
            }
        });
    }
}
