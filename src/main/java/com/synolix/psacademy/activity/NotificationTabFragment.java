/*
 * Each tab posts the customer id and its own index to the store and fills a two-line list from the
 * reply. The work runs in NotificationLoadTask. It fetches in the background, then on the main
 * thread either fills the list or calls showMessage, which hides the spinner and shows a text. The
 * tab index lives in the fragment arguments, and the context falls back to the activity, so a tab
 * rebuilt by the system with the empty constructor still works.
 */
package com.synolix.psacademy.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.synolix.psacademy.R;
import com.synolix.psacademy.support.AppUtils;
import com.synolix.psacademy.support.SessionPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One tab of the notification screen: the customer's notifications of one kind (the tab's index
 * in notification_tabs_items, the same number a push message gives as notification_type), fetched
 * from the store. A tap opens the notification's page.
 */
@SuppressLint("ValidFragment")
public class NotificationTabFragment extends Fragment {

    static final String NOTIFICATIONS_URL = "https://www.store.example/index.php?route=account/applogin/getNotifications";

    private Context mContext;
    private int tabIndex;

    public NotificationTabFragment() {
        // Used when the system re-creates the tab; the index comes back from the arguments.
    }

    /**
     * The context is kept only in a field and is lost on re-creation. The index goes into the
     * arguments, which survive.
     */
    public NotificationTabFragment(Context context, int tabIndex) {
        mContext = context;
        Bundle args = new Bundle();
        args.putInt("tab_index", tabIndex);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_tab_fragment, container, false);
        // After re-creation through the empty constructor there is no stored context, so the host
        // activity is used.
        if (mContext == null) {
            mContext = getActivity();
        }
        // Without arguments the first tab is assumed.
        tabIndex = getArguments() != null ? getArguments().getInt("tab_index") : 0;
        if (AppUtils.isNetworkAvailable(mContext)) {
            // The task is given the view so it can fill the list after onCreateView has returned.
            new NotificationLoadTask(view).execute();
        } else {
            showMessage(view, "No internet connection.");
        }
        return view;
    }

    /**
     * The list is left as it is; only the spinner and the message text change.
     */
    private void showMessage(View view, String message) {
        view.findViewById(R.id.notification_progress).setVisibility(View.GONE);
        TextView emptyText = view.findViewById(R.id.notification_empty_text);
        emptyText.setText(message);
        emptyText.setVisibility(View.VISIBLE);
    }

    private class NotificationLoadTask extends AsyncTask<Void, Void, String> {
        private final View view;

        NotificationLoadTask(View view) {
            this.view = view;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The tab index is sent as notification_type, so tab 2 asks for type 2.
                String body = "customer_id=" + URLEncoder.encode(SessionPrefs.getInstance(mContext).get("CUSTOMER_ID"), "UTF-8")
                        + "&notification_type=" + tabIndex + "&login_source=android_app_PS_ACADEMY";
                return AppUtils.postRequest(mContext, NOTIFICATIONS_URL, body);
            } catch (Exception e) {
                e.printStackTrace();
                // Null makes the parse in onPostExecute fail, which leads to the load-failed
                // message.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            // The request can finish after the fragment has left its activity; then the view is
            // left alone.
            if (!isAdded()) {
                return;
            }
            final List<HashMap<String, String>> notifications = new ArrayList<>();
            try {
                // Any bad entry, such as one without a title, fails the whole list rather than
                // being skipped.
                JSONArray items = new JSONObject(response).getJSONArray("notifications");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    HashMap<String, String> notification = new HashMap<>();
                    // Html.fromHtml turns tags and entities into plain text for the list rows.
                    notification.put("title", Html.fromHtml(item.getString("title")).toString());
                    notification.put("description", Html.fromHtml(item.optString("description")).toString());
                    // optString gives an empty string when the field is missing, which the tap
                    // handler treats as no page.
                    notification.put("notification_url", item.optString("notification_url"));
                    notifications.add(notification);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showMessage(view, "Notifications could not be loaded.");
                return;
            }
            // A valid reply with an empty array gets its own message, distinct from a failed load.
            if (notifications.isEmpty()) {
                showMessage(view, "No notifications yet.");
                return;
            }
            view.findViewById(R.id.notification_progress).setVisibility(View.GONE);
            ListView list = view.findViewById(R.id.notification_list);
            list.setAdapter(new SimpleAdapter(mContext, notifications, android.R.layout.simple_list_item_2,
                    new String[]{"title", "description"}, new int[]{android.R.id.text1, android.R.id.text2}));
            // The adapter shows the notifications list in order, so the tapped position indexes
            // the same map.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                    String url = notifications.get(position).get("notification_url");
                    if (!url.isEmpty()) {
                        AppUtils.openUrl(mContext, url);
                    }
                }
            });
        }
    }
}
