/*
 * Builds a store page from one store's JSON: a horizontal list of trending products, a vertical
 * list of product groups and a three-column grid of study material types. onCreateView inflates
 * the layout, shows a spinner, and posts a runnable that reads storeData after 500 ms. That
 * runnable wires each RecyclerView to its adapter and starts one AsyncTask per section. Each task
 * walks its JSON array on a pool thread and passes items one at a time to the main thread, where
 * they are appended to the adapter, so the lists fill progressively. The adapters get this
 * fragment as their ItemVisitor, and scrolling the page hides or shows the host activity's bottom
 * menu.
 */
package com.synolix.psacademy.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synolix.psacademy.R;
import com.synolix.psacademy.adapter.CategorySectionAdapter;
import com.synolix.psacademy.adapter.StoreProductAdapter;
import com.synolix.psacademy.adapter.StudyMaterialAdapter;
import com.synolix.psacademy.activity.StoreActivity;
import com.synolix.psacademy.components.TextView;
import com.synolix.psacademy.listeners.ItemVisitor;
import com.synolix.psacademy.model.BannerItem;
import com.synolix.psacademy.model.CategoryEvent;
import com.synolix.psacademy.model.CategoryItem;
import com.synolix.psacademy.model.MenuEvent;
import com.synolix.psacademy.model.NoticeItem;
import com.synolix.psacademy.model.ProductGroup;
import com.synolix.psacademy.support.AppUtils;
import com.synolix.psacademy.support.SessionPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class StoreFragment extends Fragment implements ItemVisitor {

    /**
     * Kept as a field so the delayed runnable, which runs after onCreateView has returned, can
     * still look up views.
     */
    private View rootView;
    private ProgressBar progressBar;
    private StoreProductAdapter trendingAdapter;
    private CategorySectionAdapter productGroupAdapter;
    private StudyMaterialAdapter studyMaterialAdapter;
    private RecyclerView dynamicRecyclerView;

    /**
     * Both arrays are assigned inside the delayed runnable before their load tasks start, and are
     * then read from a background thread.
     */
    private JSONArray trendingProducts;
    private JSONArray productTypes;
    private String TAG = StoreActivity.class.getSimpleName();
    private int loadCount = 0;
    final long shortDelay = 1000;
    final long longDelay = 3000;
    private boolean loaded = false;
    private JSONObject storeData;
    private Context mContext;
    private String url;
    private String customerId;

    /**
     * The system uses this constructor when it recreates the fragment; storeData, mContext and
     * customerId stay null until onCreateView rebuilds them from the arguments.
     */
    public StoreFragment(){}

    /**
     * Besides filling the fields, the store JSON is copied into the arguments under "store_data"
     * so that a recreated instance can parse it back in onCreateView. A null storeItem throws on
     * toString.
     */
    public StoreFragment(Context context, JSONObject storeItem) {
        storeData = storeItem;
        mContext = context;
        customerId = SessionPrefs.getInstance(mContext).get("CUSTOMER_ID");
        Bundle arguments = new Bundle();
        arguments.putString("store_data", storeItem.toString());
        setArguments(arguments);
    }

    /**
     * Only NoticeItem visits do anything; the banner, category event, menu and category item
     * callbacks are empty.
     */
    @Override
    public void visit(BannerItem bannerItem) {

    }

    @Override
    public void visit(CategoryEvent categoryEvent) {

    }

    @Override
    public void visit(MenuEvent menuEvent) {
    }

    @Override
    public void visit(CategoryItem categoryItem) {
    }

    @Override
    public void visit(NoticeItem noticeItem) {
        // This local url shadows the field of the same name. A null or empty href ignores the
        // visit entirely.
        String url = noticeItem.getHref();
        if(url != null && !url.equals("")) {
            // When the network is available, the link is opened and the event
            // "Store_Top_Sold_Product" is tracked with the product id and customer id. When
            // offline, only the no-internet message is shown and nothing is tracked.
            if(AppUtils.isNetworkAvailable(mContext)){
                AppUtils.openUrl(mContext, url);
                AppUtils.trackEvent("Store_Top_Sold_Product", noticeItem.getProductId(), customerId);
            } else {
                AppUtils.showNoInternetMessage(mContext);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment the system restores comes back through the empty constructor, so it takes its
        // store data from its arguments and its context from its activity.
        if (storeData == null) {
            mContext = getActivity();
            customerId = SessionPrefs.getInstance(mContext).get("CUSTOMER_ID");
            try {
                storeData = new JSONObject(getArguments().getString("store_data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.store_fragment, container, false);

        progressBar = rootView.findViewById(R.id.store_progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // Fill the store sections after a short delay
        final Handler handler = new Handler();
        // new Handler() binds to the looper of the calling main thread, so this runnable can touch
        // views; the layout is shown with the spinner first, and the sections are built half a
        // second later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The trending titles and list are made visible only when "trending_products"
                    // exists and holds at least one entry; otherwise they keep their layout
                    // visibility.
                    if (storeData.has("trending_products")) {
                        trendingProducts = storeData.getJSONArray("trending_products");
                        if (trendingProducts.length() > 0) {
                            TextView trendingTitle = rootView.findViewById(R.id.trending_title_txtview);
                            TextView trendingDes = rootView.findViewById(R.id.trending_des_txtview);
                            trendingTitle.setVisibility(View.VISIBLE);
                            trendingDes.setVisibility(View.VISIBLE);
                            trendingAdapter = new StoreProductAdapter(getActivity(), StoreFragment.this);
                            RecyclerView recyclerView = rootView.findViewById(R.id.trending_recyclerView);
                            recyclerView.setVisibility(View.VISIBLE);
                            recyclerView.setItemViewCacheSize(20);
                            recyclerView.setDrawingCacheEnabled(true);
                            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                            // Turning off nested scrolling lets the outer NestedScrollView scroll
                            // the whole page, instead of each list taking the gesture for itself.
                            ViewCompat.setNestedScrollingEnabled(recyclerView, false);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                            recyclerView.setAdapter(trendingAdapter);
                            // The task is started only after the adapter is set, because its
                            // progress updates append straight into trendingAdapter.
                            new TrendingProductLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }

                    // The url field is taken only when both "parent_id" and "url" are present;
                    // with "parent_id" alone, url stays unchanged.
                    if (storeData.has("parent_id")) {
                        storeData.getString("parent_id");
                        if (storeData.has("url"))
                            url = storeData.getString("url");
                    }

                    dynamicRecyclerView = rootView.findViewById(R.id.dynamic_RecyclerView);
                    dynamicRecyclerView.setItemViewCacheSize(20);
                    dynamicRecyclerView.setDrawingCacheEnabled(true);
                    dynamicRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    ViewCompat.setNestedScrollingEnabled(dynamicRecyclerView, false);
                    dynamicRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                    productGroupAdapter = new CategorySectionAdapter(getContext(), StoreFragment.this);
                    dynamicRecyclerView.setAdapter(productGroupAdapter);
                    // This task reads storeData's "products" array itself, so its JSON errors are
                    // caught inside the task and do not stop the study material section below.
                    new ProductGroupLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    TextView studyMaterialTitle = rootView.findViewById(R.id.study_Material_list_Title);
                    // Concatenating with a String turns the Spanned from Html.fromHtml into plain
                    // text, so HTML entities are decoded but any styling is dropped. A missing
                    // "name" throws and skips the rest of this block.
                    studyMaterialTitle.setText("Study Materials of " + Html.fromHtml(storeData.getString("name")));
                    // If "product_type" is missing, the exception jumps to the catch and the study
                    // material grid is never set up, while the trending and product-group tasks
                    // already started keep running.
                    productTypes = storeData.getJSONArray("product_type");
                    studyMaterialAdapter = new StudyMaterialAdapter(mContext, customerId);
                    RecyclerView studyMaterialRecyclerView = rootView.findViewById(R.id.study_Material_recyclerView);
                    studyMaterialRecyclerView.setItemViewCacheSize(20);
                    studyMaterialRecyclerView.setDrawingCacheEnabled(true);
                    studyMaterialRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    ViewCompat.setNestedScrollingEnabled(studyMaterialRecyclerView, false);
                    // Study material types are laid out three per row, so seven types fill rows of
                    // 3, 3 and 1.
                    studyMaterialRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                    studyMaterialRecyclerView.setAdapter(studyMaterialAdapter);
                    new StudyMaterialLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Placed after the catch so the spinner is hidden even when building a section
                // fails. It is hidden once the tasks are started, not when they finish loading.
                progressBar.setVisibility(View.GONE);
            }
        }, 500);

        NestedScrollView mainScrollView  = rootView.findViewById(R.id.nested_scroll_view);
        mainScrollView.setOnScrollChangeListener(
                new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // A larger scrollY means the user is moving down the page, which hides the
                        // bottom menu; moving up shows it again; equal values do nothing. The cast
                        // requires the host activity to be a StoreActivity, and the null check
                        // covers a fragment already detached from its activity.
                        if (scrollY > oldScrollY) {

                            StoreActivity psActivity = (StoreActivity) getActivity();
                            if (psActivity != null) {
                                psActivity.hideBottomMenu();
                            }
                        }
                        if (scrollY < oldScrollY) {

                            StoreActivity psActivity = (StoreActivity) getActivity();
                            if (psActivity != null) {
                                psActivity.showBottomMenu();
                            }
                        }

                    }
                });

        return rootView;
    }


    /**
     * Each publishProgress call carries one product, which is why addTrendingProduct reads only
     * itemsArr[0].
     */
    private class TrendingProductLoadTask extends AsyncTask<Void, NoticeItem, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                int count = trendingProducts.length();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        JSONObject obj = trendingProducts.getJSONObject(i);
                        // Every key read here is required; for example, if the third product lacks
                        // "upto_percent", the JSONException ends the loop and only the first two
                        // products appear.
                        publishProgress(new NoticeItem(obj.getString("product_id"), obj.getString("image"), obj.getString("total_save"), obj.getString("price_1"),
                                obj.getString("price_2"), obj.getString("href"), obj.getString("name"), obj.getString("rental_period"), obj.getString("upto_percent")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onProgressUpdate(NoticeItem... values) {
            addTrendingProduct(values);
        }

        protected void addTrendingProduct(NoticeItem... itemsArr) {
            trendingAdapter.addProduct(itemsArr[0]);
        }
    }

    /**
     * Produces one CategoryEvent per product type, built from its "name" and "url", and appends it
     * to the study material grid on the main thread.
     */
    private class StudyMaterialLoadTask extends AsyncTask<Void, CategoryEvent, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                int productsCount = productTypes.length();
                if (productsCount > 0) {
                    for (int i = 0; i < productsCount; i++) {
                        // The same array element is fetched twice, once for each key. A missing
                        // key stops the loop, and the types already published stay shown.
                        publishProgress(new CategoryEvent(productTypes.getJSONObject(i).getString("name"), productTypes.getJSONObject(i).getString("url")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onProgressUpdate(CategoryEvent... values) {
            addStudyMaterial(values);
        }

        protected void addStudyMaterial(CategoryEvent... itemsArr) {
            studyMaterialAdapter.addStudyMaterial(itemsArr[0]);
        }
    }

    /**
     * Each entry of storeData "products" becomes one section: all of its products are parsed first
     * on the pool thread, and only then is the whole group published. A group is therefore added
     * either complete or not at all.
     */
    private class ProductGroupLoadTask extends AsyncTask<Void, ProductGroup, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                JSONArray productGroups = storeData.getJSONArray("products");
                int groupCount = productGroups.length();
                for (int i = 0 ;i < groupCount; i++) {

                    JSONObject productGroup = productGroups.getJSONObject(i);
                    JSONArray products = productGroup.getJSONArray("products");
                    int productCount = products.length();
                    List<NoticeItem> productItems = new ArrayList<>();
                    for (int j = 0; j < productCount; j++) {
                        JSONObject item = products.getJSONObject(j);
                        // Product items here are built from eight strings without "total_save", a
                        // different argument list from the trending items.
                        productItems.add( new NoticeItem(item.getString("product_id"), item.getString("name"), item.getString("image"), item.getString("price_1"),
                                item.getString("price_2"), item.getString("href"), item.getString("rental_period"), item.getString("upto_percent")));
                    }
                    publishProgress(new ProductGroup(productGroup.getString("name"), productItems, productGroup.getString("url")));
                }
            } catch (JSONException e) {
                // An exception in any group stops all later groups, while the groups already
                // published stay in the list.
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onProgressUpdate(ProductGroup... values) {
            addProductGroup(values);
        }

        protected void addProductGroup(ProductGroup... itemsArr) {
            // Runs on the main thread via onProgressUpdate, so the adapter is only changed from
            // the UI thread.
            productGroupAdapter.addSection(itemsArr[0]);
        }
    }

}
