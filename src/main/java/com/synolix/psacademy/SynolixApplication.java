/*
 * Holds the process-wide application object and two store-cache actions. onCreate stores the
 * instance before initialising AppUtils, so getInstance works for anything started later.
 * onUserLoggedIn only resets session prefs. refreshData runs on a background pool thread and
 * rebuilds two local tables from two server replies, one after the other. It reads the customer id
 * from the session and writes through the DatabaseHelper singleton.
 */
package com.synolix.psacademy;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.synolix.psacademy.model.DatabaseHelper;
import com.synolix.psacademy.support.AppUtils;
import com.synolix.psacademy.support.SessionPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Iterator;

public class SynolixApplication extends Application {
    private static final String TAG = SynolixApplication.class.getSimpleName();
    /**
     * Null until onCreate runs.
     */
    private static SynolixApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppUtils.init(this);
    }

    public static SynolixApplication getInstance() {
        return instance;
    }

    /**
     * A newly signed-in customer must not see the previous customer's cached store or web pages:
     * both store caches count as stale and the web view cache is cleared on its next open.
     */
    public void onUserLoggedIn(Context context) {
        SessionPrefs prefs = SessionPrefs.getInstance(context);
        prefs.set("STORE_LAST_API_CALL_TIME", "0");
        prefs.set("OTHER_STORE_LAST_API_CALL_TIME", "0");
        prefs.set("clear_web_view_cache", "0");
    }

    /**
     * Refreshes, in the background, the store tables that the "Others" tab reads on its next
     * open: the customer's recommendations and the category tree. The tables are created by that
     * tab before it calls this.
     */
    public void refreshData(Context context) {
        // The application context is captured so the background job keeps no activity alive.
        final Context appContext = context.getApplicationContext();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // URL-encoded because it is sent as a form field.
                    String customerId = URLEncoder.encode(SessionPrefs.getInstance(appContext).get("CUSTOMER_ID"), "UTF-8");
                    String source = URLEncoder.encode("android_app_SAMPLE_INSTITUTE", "UTF-8");
                    DatabaseHelper db = DatabaseHelper.getInstance(appContext);

                    String recommendations = AppUtils.postRequest(appContext, "https://www.bookstore.example/index.php?route=account/applogin/recommendations",
                            "customer_id=" + customerId + "&source=" + source);
                    // The reply is parsed before the delete, so a reply without a products array
                    // leaves the previous rows in place.
                    JSONArray products = new JSONObject(recommendations).getJSONArray("products");
                    db.execute("DELETE FROM recommendations");
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject product = products.getJSONObject(i);
                        ContentValues values = new ContentValues();
                        // Only keys listed in RECOMMENDATION_COLUMNS are copied, each stored as a
                        // string; any other field of the product is dropped.
                        for (Iterator<String> keys = product.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            // The surrounding commas make this an exact column match. A key
                            // "price" fails because only ",price_1," and ",price_2," appear, and
                            // "name" cannot match inside "manufacturer_id".
                            if (RECOMMENDATION_COLUMNS.contains("," + key + ",")) {
                                values.put(key, product.getString(key));
                            }
                        }
                        db.insert("recommendations", values);
                    }

                    // This is reached only when the recommendations step threw nothing, since both
                    // share one try.
                    String categories = AppUtils.postRequest(appContext, "https://www.bookstore.example/index.php?route=account/applogin/getCategoriesList",
                            "customer_id=" + customerId + "&login_source=" + source);
                    // Unlike the first reply, this one is a bare array of top-level categories.
                    JSONArray parents = new JSONArray(categories);
                    db.execute("DELETE FROM store_category");
                    for (int i = 0; i < parents.length(); i++) {
                        JSONObject parent = parents.getJSONObject(i);
                        String parentName = parent.getString("name");
                        // Top-level rows get level 0 and an empty parent name. Their url is
                        // optional, while a child must have a url and every parent a children
                        // array.
                        insertCategory(db, parentName, "", parent.optString("url"), 0);
                        JSONArray children = parent.getJSONArray("children");
                        for (int j = 0; j < children.length(); j++) {
                            JSONObject child = children.getJSONObject(j);
                            // A child row points at its parent by the parent's name, at level 1.
                            insertCategory(db, child.getString("name"), parentName, child.getString("url"), 1);
                        }
                    }
                } catch (Exception e) {
                    // Failures go only to the log; the caller is never told.
                    Log.e(TAG, "Store data refresh failed", e);
                }
            }
        });
    }

    /** Columns of the recommendations table (StoreOtherFragment) that a product may fill. */
    private static final String RECOMMENDATION_COLUMNS = ",product_id,image,name,description,rental_period,price_1,price_2,total_save,upto_percent,stock_status_id,manufacturer_id,free_product,href,product_type,";

    /**
     * Writes one store_category row.
     */
    private static void insertCategory(DatabaseHelper db, String name, String parentName, String url, int level) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("parent_name", parentName);
        values.put("url", url);
        values.put("level", level);
        db.insert("store_category", values);
    }
}
