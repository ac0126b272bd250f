/*
 * Builds a store screen with two sections: a horizontal row of recommended products and an
 * expandable list of categories grouped under parent names. Shortly after the view is bound, a
 * delayed start picks a source for each section. That source is either a task that reads local
 * database tables or one that posts to a store endpoint and parses JSON, depending on network,
 * storage permission and table setup. Each task fills its adapter, then shows or hides its section
 * on the main thread. Taps on categories and products come back through the visitor methods, which
 * open the item's URL and log a tracking event.
 */
package com.synolix.psacademy.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synolix.psacademy.SynolixApplication;
import com.synolix.psacademy.R;
import com.synolix.psacademy.adapter.CategoryManager;
import com.synolix.psacademy.adapter.RecommendationAdapter;
import com.synolix.psacademy.activity.StoreActivity;
import com.synolix.psacademy.listeners.ItemVisitor;
import com.synolix.psacademy.model.BannerItem;
import com.synolix.psacademy.model.CategoryEvent;
import com.synolix.psacademy.model.CategoryItem;
import com.synolix.psacademy.model.DatabaseHelper;
import com.synolix.psacademy.model.MenuEvent;
import com.synolix.psacademy.model.NoticeItem;
import com.synolix.psacademy.support.AppUtils;
import com.synolix.psacademy.support.SessionPrefs;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both adapters receive this fragment as their visitor, so a tapped item calls the matching visit
 * overload here. Fields are filled in two steps: views in onViewCreated, then context, customer id
 * and adapters in onActivityCreated, which the framework calls afterwards, so the tasks can rely
 * on all of them.
 */
@SuppressLint("ValidFragment")
public class StoreOtherFragment extends Fragment implements ItemVisitor {

    private Context mContext;
    private NestedScrollView scrollView;
    private LinearLayout recommendationLayout;
    private Button recommendationButton;
    private RecyclerView recommendationView;
    private RecommendationAdapter recommendationAdapter;
    private RecyclerView categoryView;
    private ProgressBar progressBar;
    private CategoryManager categoryAdapter;
    /**
     * Read from session preferences, URL-encoded into every request body and sent with tracking
     * events; if it is null, URLEncoder.encode throws inside the task's try block and that task
     * adds nothing.
     */
    private String customerId;

    /**
     * Opens the link only when the URL is non-empty and the network is up; offline shows a message
     * and tracks nothing. An empty URL, as on the blank filler cell added for odd child counts,
     * makes a tap do nothing.
     */
    @Override
    public void visit(CategoryItem item) {
        String url = item.getUrl();
        if (url != null && !url.equals("")) {
            if (AppUtils.isNetworkAvailable(mContext)) {
                AppUtils.openUrl(mContext, url);
                AppUtils.trackEvent("Store_Menu", customerId, item.getName());
            } else {
                AppUtils.showNoInternetMessage(mContext);
            }
        }
    }

    @Override
    public void visit(CategoryEvent item) {
        String url = item.getUrl();
        if (url != null && !url.equals("")) {
            if (AppUtils.isNetworkAvailable(mContext)) {
                AppUtils.openUrl(mContext, url);
                AppUtils.trackEvent("Store_Menu", customerId, item.getName());
            } else {
                AppUtils.showNoInternetMessage(mContext);
            }
        }
    }

    /**
     * Same gate as the category overloads, but the event is named for recommended products and
     * logs the product id before the customer id, the reverse of the category events' argument
     * order.
     */
    @Override
    public void visit(MenuEvent item) {
        String url = item.getUrl();
        if (url != null && !url.equals("")) {
            if (AppUtils.isNetworkAvailable(mContext)) {
                AppUtils.openUrl(mContext, url);
                AppUtils.trackEvent("Store_Recommended_Product", item.getProductId(), customerId);
            } else {
                AppUtils.showNoInternetMessage(mContext);
            }
        }
    }

    /**
     * Banners and notices need no action on this screen, so these overloads are empty.
     */
    @Override
    public void visit(BannerItem item) {
    }

    @Override
    public void visit(NoticeItem item) {
    }

    /**
     * Posts the customer id to the recommendations endpoint and publishes each product as a
     * MenuEvent; the adapter grows during the loop and the section's visibility is settled in
     * onPostExecute.
     */
    private class RecommendationFetchTask extends AsyncTask<Void, MenuEvent, Boolean> {

        /**
         * Adds only the first value; each publishProgress call in this task passes exactly one
         * MenuEvent, so none are dropped.
         */
        protected void addProducts(MenuEvent... values) {
            super.onProgressUpdate(values);
            recommendationAdapter.addRecommendation(values[0]);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String postData = "customer_id=" + URLEncoder.encode(customerId, "UTF-8");
                postData += "&source=" + URLEncoder.encode("android_app_SAMPLE_INSTITUTE", "UTF-8");
                String response = AppUtils.postRequest(mContext, "https://www.bookstore.example/index.php?route=account/applogin/recommendations", postData);
                // A null response skips parsing and returns false, which hides the section.
                if (response != null) {
                    JSONObject reply = new JSONObject(response);
                    // getJSONArray throws when "products" is missing, and any missing field in a
                    // product throws from getString; both are caught below and give false, keeping
                    // products already published.
                    JSONArray products = reply.getJSONArray("products");
                    // An empty array also returns false, so the section is hidden rather than
                    // shown empty.
                    if (products.length() > 0) {
                        // Caps the list at 20: a reply with 35 products publishes items 0 to 19,
                        // one with 7 publishes all 7.
                        for (int i = 0; (i < 20) && (i < products.length()); i++) {
                            JSONObject object = products.getJSONObject(i);
                            String productId = object.getString("product_id");
                            String image = object.getString("image");
                            String name = object.getString("name");
                            String mrp = object.getString("price_1");
                            String price = object.getString("price_2");
                            String url = object.getString("href");
                            // Product id and name are trimmed, other fields kept as received;
                            // publishProgress hands each item to onProgressUpdate on the main
                            // thread.
                            publishProgress(new MenuEvent(productId.trim(), image, name.trim(), mrp, price, url));
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The progress bar goes away in both cases; the section becomes visible only when at
            // least one product was published.
            progressBar.setVisibility(View.GONE);
            if (result) {
                recommendationLayout.setVisibility(View.VISIBLE);
            } else {
                recommendationLayout.setVisibility(View.GONE);
            }
            recommendationAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(MenuEvent... values) {
            addProducts(values);
        }
    }

    /**
     * Same display path as the network task, but reads rows from the local recommendations table,
     * and values are passed on untrimmed.
     */
    private class RecommendationCacheTask extends AsyncTask<Void, MenuEvent, Boolean> {

        protected void addProducts(MenuEvent... values) {
            super.onProgressUpdate(values);
            recommendationAdapter.addRecommendation(values[0]);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                DatabaseHelper helper = DatabaseHelper.getInstance(mContext);
                List<HashMap<String, String>> list = helper.query("recommendations", null, null, 20);
                // A null or empty result returns false, hiding the section just as an empty
                // network reply does.
                if (list != null && list.size() > 0) {
                    for (HashMap<String, String> item : list) {
                        String productId = item.get("product_id");
                        String image = item.get("image");
                        String name = item.get("name");
                        String mrp = item.get("price_1");
                        String price = item.get("price_2");
                        String url = item.get("href");
                        publishProgress(new MenuEvent(productId, image, name, mrp, price, url));
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            if (result) {
                recommendationLayout.setVisibility(View.VISIBLE);
            } else {
                recommendationLayout.setVisibility(View.GONE);
            }
            recommendationAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(MenuEvent... values) {
            addProducts(values);
        }
    }

    /**
     * Downloads the category tree; each top-level JSON object becomes one parent group holding its
     * children as CategoryItems indexed from 0.
     */
    private class CategoryLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String postData = "customer_id=" + URLEncoder.encode(customerId, "UTF-8");
                postData += "&login_source=" + URLEncoder.encode("android_app_SAMPLE_INSTITUTE", "UTF-8");
                String response = AppUtils.postRequest(mContext, "https://www.bookstore.example/index.php?route=account/applogin/getCategoriesList", postData);
                if (response != null) {
                    // The reply must be a JSON array; a parse error, or a missing name, url or
                    // children on a child entry, stops the loop with only the earlier groups
                    // added.
                    JSONArray categories = new JSONArray(response);
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject obj = categories.getJSONObject(i);
                        String parentCategory = obj.getString("name");
                        // The parent URL is optional and defaults to an empty string, while each
                        // child must have a "url".
                        String parentUrl = "";
                        if (obj.has("url")) {
                            parentUrl = obj.getString("url");
                        }
                        ArrayList<CategoryItem> itemList = new ArrayList<CategoryItem>();
                        LinkedList<String> parentNames = new LinkedList<String>();
                        JSONArray children = categories.getJSONObject(i).getJSONArray("children");
                        int count = 0;
                        for (int j = 0; j < children.length(); j++) {
                            JSONObject child = children.getJSONObject(j);
                            String name = child.getString("name");
                            String url = child.getString("url");
                            itemList.add(new CategoryItem(name, count++, url));
                            parentNames.add(name);
                        }
                        // pad odd item counts with an empty entry so rows of two stay filled
                        if (count % 2 != 0) {
                            // Five children get indices 0 to 4, then a blank item with index 5,
                            // giving six cells; its empty URL makes visit ignore taps on it.
                            itemList.add(new CategoryItem("", count, ""));
                        }
                        // Only the first group starts expanded.
                        boolean expand = (i == 0);
                        // Groups are added from the background thread; the list is told to redraw
                        // only once, in onPostExecute.
                        categoryAdapter.addCategory(parentCategory, parentUrl, itemList, parentNames, expand);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The list is shown only when at least one group was added; otherwise its visibility
            // is left as the layout set it.
            if (categoryAdapter.getDescriptionCount() > 0) {
                categoryView.setVisibility(View.VISIBLE);
                categoryAdapter.notifyDataSetChanged();
            }
            // After a network load, the application data is refreshed every time the device is
            // online, storage permission is granted and the fragment still has an activity; unlike
            // the cache task, there is no daily limit here.
            if (AppUtils.isNetworkAvailable(mContext)) {
                if (AppUtils.hasPermissions(mContext, AppUtils.readStoragePermissions)) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        ((SynolixApplication) activity.getApplication()).refreshData(mContext);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds groups from the store_category table: rows with level 0 are parents, and children
     * are rows whose parent_name equals that parent's name.
     */
    private class CategoryCacheTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                DatabaseHelper helper = DatabaseHelper.getInstance(mContext);
                String where = " WHERE level = 0";
                List<HashMap<String, String>> list = helper.query("store_category", where, null, -1);
                // A null list throws here and is caught, leaving no groups.
                for (int i = 0; i < list.size(); i++) {
                    HashMap<String, String> parent = list.get(i);
                    // Single quotes in the name are doubled before it goes into the WHERE clause,
                    // so a name like Kids' Books is matched as 'Kids'' Books'.
                    String parentName = parent.get("name");
                    where = " WHERE " + "parent_name" + " = '" + String.valueOf(parentName).replace("'", "''") + "'";
                    helper = DatabaseHelper.getInstance(mContext);
                    List<HashMap<String, String>> children = helper.query("store_category", where, null, -1);
                    ArrayList<CategoryItem> itemList = new ArrayList<>();
                    LinkedList<String> names = new LinkedList<>();
                    int count = 0;
                    for (HashMap<String, String> item : children) {
                        String name = item.get("name");
                        itemList.add(new CategoryItem(name, count++, item.get("url")));
                        names.add(name);
                    }
                    // Same even-count padding as the network task, so cached and downloaded groups
                    // lay out alike.
                    if (count % 2 != 0) {
                        itemList.add(new CategoryItem("", count, ""));
                    }
                    boolean expand = (i == 0);
                    categoryAdapter.addCategory(parentName, parent.get("url"), itemList, names, expand);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (categoryAdapter.getDescriptionCount() > 0) {
                categoryView.setVisibility(View.VISIBLE);
                categoryAdapter.notifyDataSetChanged();
            }
            // Throttles the application refresh using a time stored in session preferences under a
            // fixed key.
            if (AppUtils.isNetworkAvailable(mContext)) {
                Activity activity;
                long timeNow = System.currentTimeMillis();
                String key = "OTHER_STORE_LAST_API_CALL_TIME";
                String previousTime = SessionPrefs.getInstance(mContext).get(key);
                // refresh at most once a day
                if (previousTime != null && !previousTime.isEmpty()) {
                    // A time saved 30 hours ago gives a gap above 24 hours, so the refresh runs;
                    // one saved 2 hours ago takes the early return.
                    long lastApiTime = Long.parseLong(previousTime);
                    // Math.abs also treats a clock moved back by more than a day as expired.
                    long diff = Math.abs(timeNow - lastApiTime);
                    if (diff > TimeUnit.DAYS.toMillis(1)) {
                        if (AppUtils.hasPermissions(mContext, AppUtils.readStoragePermissions)) {
                            activity = getActivity();
                            if (activity != null) {
                                ((SynolixApplication) activity.getApplication()).refreshData(mContext);
                            }
                        }
                    } else {
                        // Returns before the time is saved, so the one-day window counts from the
                        // last refresh attempt, not from the last visit.
                        return;
                    }
                } else {
                    // With no stored time, the first visit refreshes right away.
                    if (AppUtils.hasPermissions(mContext, AppUtils.readStoragePermissions)) {
                        activity = getActivity();
                        if (activity != null) {
                            ((SynolixApplication) activity.getApplication()).refreshData(mContext);
                        }
                    }
                }
                // Saved whenever control reaches here, even if missing permission or a detached
                // activity skipped the refresh itself.
                SessionPrefs.getInstance(mContext).set(key, String.valueOf(timeNow));
            }
        }
    }

    /**
     * Runs after onViewCreated, so the view fields are set; it wires both lists, then schedules
     * the data load and sets click and scroll handling.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getContext();
        customerId = SessionPrefs.getInstance(mContext).get("CUSTOMER_ID");

        // Recommendations scroll sideways in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recommendationView.setLayoutManager(layoutManager);
        recommendationView.setItemAnimator(new DefaultItemAnimator());
        recommendationAdapter = new RecommendationAdapter(mContext, this);
        recommendationView.setAdapter(recommendationAdapter);

        categoryView.setHasFixedSize(true);
        categoryView.setNestedScrollingEnabled(false);
        categoryAdapter = new CategoryManager(mContext, categoryView, this, 2);

        // The no-argument Handler posts to this thread's looper, the main one here, so the load
        // starts about 500 ms later; when offline, no task starts and neither section is filled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppUtils.isNetworkAvailable(mContext)) {
                    if (AppUtils.hasPermissions(mContext, AppUtils.readStoragePermissions)) {
                        // An outdated database is reset before the tables are checked, so the
                        // checks below see the reset state.
                        if (DatabaseHelper.isOutdated(mContext)) {
                            DatabaseHelper.resetDatabase(mContext);
                        }
                        String tableName = "recommendations";
                        String createSql = "CREATE TABLE IF NOT EXISTS recommendations(id INTEGER PRIMARY KEY,product_id INTEGER,image TEXT,name TEXT,description TEXT,rental_period TEXT,price_1 TEXT,price_2 TEXT,total_save TEXT,upto_percent TEXT,stock_status_id INTEGER,manufacturer_id INTEGER,free_product TEXT,href TEXT,product_type TEXT)";
                        // When createTableIfNeeded returns true, cached recommendations are read
                        // on the thread pool, so they can run beside the category task; otherwise
                        // the network task runs on the default serial executor.
                        if (DatabaseHelper.createTableIfNeeded(mContext, tableName, createSql)) {
                            new RecommendationCacheTask()
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new RecommendationFetchTask()
                                    .execute();
                        }
                        tableName = "store_category";
                        createSql = "CREATE TABLE IF NOT EXISTS store_category(id INTEGER PRIMARY KEY,name TEXT,parent_name TEXT,url TEXT,level INTEGER)";
                        // The same test picks the category source: the local table when true, the
                        // network otherwise.
                        if (DatabaseHelper.createTableIfNeeded(mContext, tableName, createSql)) {
                            new CategoryCacheTask().execute();
                        } else {
                            new CategoryLoadTask().execute();
                        }
                    } else {
                        // Without storage permission, both sections come from the network and no
                        // table is touched.
                        new RecommendationFetchTask()
                                .execute();
                        new CategoryLoadTask().execute();
                    }
                }
            }
        }, 500);

        recommendationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openRecommendations(mContext);
            }
        });

        // Scrolling down hides the host's bottom menu and scrolling up shows it; an unchanged
        // position does neither. The cast requires the host activity to be a StoreActivity.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY > oldScrollY) {
                    StoreActivity activity = (StoreActivity) getActivity();
                    if (activity != null) {
                        activity.hideBottomMenu();
                    }
                }
                if (scrollY < oldScrollY) {
                    StoreActivity activity = (StoreActivity) getActivity();
                    if (activity != null) {
                        activity.showBottomMenu();
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passes false for attach because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.store_other_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Binds the views here so they exist before onActivityCreated configures them and the
        // tasks update them.
        super.onViewCreated(view, savedInstanceState);
        scrollView = view.findViewById(R.id.nested_scroll_view);
        progressBar = view.findViewById(R.id.store_progressBar);
        recommendationLayout = view.findViewById(R.id.recommendation_layout);
        recommendationButton = view.findViewById(R.id.recommendation_button);
        recommendationView = view.findViewById(R.id.recommendation_view);
        categoryView = view.findViewById(R.id.category_view);
    }
}
