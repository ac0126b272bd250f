/*
 * Shows a store screen whose tabs come from a JSON array of store sections, read from a cached
 * file or fetched from the server. onCreate binds the views in init, then loadStoreData chooses
 * between loadCachedStore and fetchStoreData by the age of the last fetch. The fetch path asks for
 * location permission, runs StoreFetchTask to post the customer id and coordinates, writes the
 * response to the cache file, and builds tabs through parseStoreJson and setupTabs. tabNames and
 * storeItems are shared, index-aligned lists that TabPagerAdapter reads, plus one trailing
 * "Others" tab. Alongside, LibraryMenuTask fills the drawer, the search view stores submitted
 * keywords in a local table, and a local broadcast receiver registered between onStart and onStop
 * refreshes the drawer.
 */
package com.synolix.psacademy.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synolix.psacademy.R;
import com.synolix.psacademy.adapter.DrawerMenuAdapter;
import com.synolix.psacademy.adapter.SearchSuggestionAdapter;
import com.synolix.psacademy.components.Button;
import com.synolix.psacademy.components.LibrarySlidingTabStrip;
import com.synolix.psacademy.components.MaterialSearchView;
import com.synolix.psacademy.library.StoreFragment;
import com.synolix.psacademy.library.StoreOtherFragment;
import com.synolix.psacademy.listeners.ItemVisitor;
import com.synolix.psacademy.model.BannerItem;
import com.synolix.psacademy.model.CategoryEvent;
import com.synolix.psacademy.model.CategoryItem;
import com.synolix.psacademy.model.DatabaseHelper;
import com.synolix.psacademy.model.MenuEvent;
import com.synolix.psacademy.model.NoticeItem;
import com.synolix.psacademy.dialogs.PermissionRequester;
import com.synolix.psacademy.support.AppUtils;
import com.synolix.psacademy.support.SessionPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * As an ItemVisitor it receives visit callbacks for several item kinds; only the BannerItem case
 * acts, and the other four are empty.
 */
public class StoreActivity extends MainFoundationActivity implements ItemVisitor {
    private String TAG = StoreActivity.class.getSimpleName();
    /**
     * Coordinates default to "0" so the store request can still be posted when permission is
     * denied or no location has been read yet.
     */
    private String latitude = "0", longitude = "0";
    /**
     * Set by loadStoreData from the age of the last fetch and forced to true by loadCachedStore
     * when no tabs could be parsed; loadCachedStore reads it to decide whether to fetch again.
     */
    private boolean needsSync = false;

    private ViewFlipper viewFlipper;
    private LinearLayout mainLayout;
    private DrawerLayout drawerLayout;
    private ExpandableListView menuListView;
    DrawerMenuAdapter drawerAdapter;
    private Toolbar toolbar;
    private MaterialSearchView searchView;
    private ProgressBar progressBar;
    private LinearLayout bottomMenu;
    private Button myLibraryButton, myOrderButton, recommendationButton, cartButton;
    protected LibrarySlidingTabStrip tabStrip;

    /**
     * Index-aligned with storeItems: entry i is the plain-text title of storeItems entry i.
     * setupTabs appends "Others" to this list only, so once tabs are built it holds one more entry
     * than storeItems.
     */
    private List<String> tabNames = new ArrayList<>();
    private List<JSONObject> storeItems = new ArrayList<>();

    private PermissionRequester mPermissionHandler;

    /**
     * Screen names passed to trackScreenView: the first from onResume, the second when the search
     * view opens.
     */
    private String screenName = "Store";
    private String searchScreenName = "Store_Search";

    /**
     * Each array element must carry a "name" string, and its HTML is turned into plain text for
     * the tab title, e.g. "A &amp; B" becomes "A & B". Results are appended to the current lists
     * rather than replacing them. Any failure, such as a malformed array or an element without
     * "name", replaces both lists with empty ones, so a partly parsed array leaves no tabs, which
     * callers treat as nothing loaded.
     */
    private void parseStoreJson(String json){
        try {
            JSONArray storeArray = new JSONArray(json);
            for(int i=0,l=storeArray.length();i<l;i++){
                JSONObject storeItem = storeArray.getJSONObject(i);
                tabNames.add(Html.fromHtml(storeItem.getString("name")).toString());
                storeItems.add(storeItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.tabNames = new ArrayList<>();
            this.storeItems = new ArrayList<>();
        }
    }

    private void saveSearchKeyword() {
        // Nothing is saved without the storage-read permissions, and keywords shorter than three
        // characters are skipped: "ab" is dropped, "abc" is stored.
        if(AppUtils.hasPermissions(this, AppUtils.readStoragePermissions)){
            final String keyword = searchView.getTypedKeyword();
            if(keyword!=null && keyword.length()>=3) {
                // The keyword and result count are read on the main thread before the task starts,
                // so the background work never touches the search view.
                final String results = searchView.getResultCount();
                AsyncTask<Void, Void, Void> saveKeywordAsyncTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Timestamp in the device's local time zone, formatted with the default
                        // locale.
                        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime());
                        ContentValues insertValues = new ContentValues();
                        insertValues.put("keyword", keyword);
                        insertValues.put("results", results);
                        insertValues.put("date", date);

                        ContentValues updateValues = new ContentValues();
                        updateValues.put("results", results);
                        updateValues.put("date", date);

                        // The insert values carry keyword, results and date, while the update
                        // values carry only results and date for the row whose keyword matches, so
                        // a repeated search refreshes its existing entry instead of adding a
                        // second one.
                        String[] updateWhereValues = {keyword};

                        DatabaseHelper.getInstance(StoreActivity.this).insertOrUpdate("search_suggestions", insertValues, updateValues, "keyword = ?", updateWhereValues);
                        return null;
                    }
                };
                saveKeywordAsyncTask.execute();
            }
        }
    }

    /**
     * Loads the drawer's menu items off the main thread and builds the drawer adapter on the main
     * thread once they are ready.
     */
    private class LibraryMenuTask extends AsyncTask<Void, Void, Void> {
        private List<HashMap<String, String>> menuItems = null;

        @Override
        protected Void doInBackground(Void... params) {
            // The in-memory list held by AppUtils is tried first; shared preferences are read only
            // when it is null.
            menuItems = AppUtils.getDrawerMenuItems();
            if (menuItems == null) {
                // sharedPreferences is an inherited field and is created here only if the parent
                // activity has not already set it.
                if (sharedPreferences == null) {
                    sharedPreferences = getSharedPreferences("kk_shared_prefs", MODE_PRIVATE);
                }
                String customerId = sharedPreferences.getString("customerId", null);
                // The stored menu is used only when it was saved for the same customer id as the
                // current session, so a different user's menu is never restored. A missing stored
                // id fails the null check and leaves menuItems null.
                if (customerId != null && customerId.equals(StoreActivity.this.customerId)) {
                    String imageBaseUrl = sharedPreferences.getString("image_base_url", null);
                    menuItems = new Gson().fromJson(sharedPreferences.getString("menu_items", null), new TypeToken<ArrayList<HashMap<String, String>>>(){}.getType());
                    // The restored image base URL and menu list are pushed back into AppUtils so
                    // later reads can take the in-memory path.
                    AppUtils.setImageCacheUrl(imageBaseUrl);
                    AppUtils.setMenuItems(menuItems);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                drawerAdapter = new DrawerMenuAdapter(StoreActivity.this, "Syncing Library, Please wait...", drawerLayout, null);
                List<HashMap<String, String>> menuParentItem = new ArrayList<>();
                String productType, itemTitle, imageIcon;
                if (menuItems != null) {
                    for (HashMap<String, String> menuItem : menuItems) {
                        itemTitle = menuItem.get("text");
                        imageIcon = menuItem.get("left_drawer_icon");
                        productType = menuItem.get("product_type");
                        menuParentItem.add(drawerAdapter.createMenuItem(itemTitle, imageIcon, productType));
                    }
                }

                drawerAdapter.addMenuGroup("My Library", menuParentItem);
                menuListView.setAdapter(drawerAdapter);
                menuListView.setOnChildClickListener(drawerAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the store request in the background and, on the main thread, caches the response and
     * builds the tabs or shows the error page.
     */
    private class StoreFetchTask extends AsyncTask<Void, MenuEvent, String>{
        private String response = null;

        @Override
        protected String doInBackground(Void... params) {
            try {
                String sUrl = "https://www.store.example/index.php?route=account/applogin/getStore";
                // Every value is URL-encoded into a form body, so coordinates such as "-12.5" and
                // any special characters in the customer id reach the server intact.
                String postParams = "customer_id="+ URLEncoder.encode(customerId, "UTF-8") + "&latitude=" + URLEncoder.encode(latitude, "UTF-8") + "&longitude=" + URLEncoder.encode(longitude, "UTF-8") + "&login_source=" + URLEncoder.encode("android_app_SAMPLE_INSTITUTE", "UTF-8");
                response = AppUtils.postRequest(StoreActivity.this, sUrl, postParams);
                Log.i(TAG, "GetStore API: " + response);
                // The call time is recorded only if postRequest returns without throwing, even
                // when the body is empty. loadStoreData then counts this as a recent fetch.
                SessionPrefs.getInstance(StoreActivity.this).set("STORE_LAST_API_CALL_TIME", String.valueOf(System.currentTimeMillis()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The same cache file that loadCachedStore reads.
            File storeFile = new File(AppUtils.getStoragePath(StoreActivity.this)+"store_data.json");
            if(result!=null && result.length()>0) {
                try(FileWriter storeFileWriter = new FileWriter(storeFile)){
                    if(!storeFile.exists()){
                        storeFile.createNewFile();
                    }
                    storeFileWriter.write(result);
                    storeFileWriter.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Tabs are built only when none are on screen. When cached tabs are already
                // showing, a fresh response just replaces the file and appears on the next load.
                if(tabNames==null || tabNames.size()<=0){
                    parseStoreJson(result);
                    setupTabs();
                }
                progressBar.setVisibility(View.GONE);
            }else{
                // An empty or failed response removes the cached file. On the next load the
                // timestamp exists but no tabs can be parsed, so loadCachedStore sets needsSync
                // and fetches again. Without tabs on screen the retry page is shown.
                if(storeFile.exists()){
                    storeFile.delete();
                }
                progressBar.setVisibility(View.GONE);
                if(tabNames==null || tabNames.size()<=0){
                    viewFlipper.setDisplayedChild(1);
                }
            }
        }
    }

    /**
     * Keeps its own fragment array, sized once from the tab list, and adds or removes each
     * fragment itself with the tag "fragment:" plus its position. The page count follows the list
     * object passed in, which is the same tabNames list that setupTabs filled.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter{
        private List<String> tabItems;
        private Fragment[] fragments;
        private FragmentManager fragmentManager;

        public TabPagerAdapter(FragmentManager fm, List<String> tabItems) {
            super(fm);
            this.tabItems = tabItems;
            this.fragmentManager = fm;
            this.fragments = new Fragment[tabItems.size()];
        }

        @Override
        public Fragment instantiateItem(ViewGroup container, int position) {
            Fragment fragment = getItem(position);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(container.getId(), fragment, "fragment:" + position);
            ft.commitAllowingStateLoss();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(fragments[position]);
            ft.commitAllowingStateLoss();
            fragments[position] = null;
        }

        @Override
        public int getCount() {
            return tabItems.size();
        }

        @Override
        public Fragment getItem(int position) {
            if(fragments[position] == null){
                // the last tab is the "Others" page
                if(position == fragments.length-1){
                    fragments[position] = new StoreOtherFragment();
                }else{
                    fragments[position] = new StoreFragment(StoreActivity.this, storeItems.get(position));
                }
            }

            return fragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabItems.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page view belongs to a fragment when it is that fragment's root view.
            return ((Fragment)object).getView() == view;
        }
    }

    /**
     * Child 0 of the flipper is the content page and child 1 is the error page. A retry fetches
     * again only when online; otherwise the error page stays.
     */
    public void OnRefreshButtonClick(View view) {
        if(AppUtils.isNetworkAvailable(this)){
            viewFlipper.setDisplayedChild(0);
            fetchStoreData();
        }else{
            viewFlipper.setDisplayedChild(1);
        }
    }

    /**
     * Opens the system settings screen so the user can turn a connection on.
     */
    public void OnSettingsButtonClick(View view) {
        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
    }

    /**
     * Puts the icon above the text, then applies the style flag and the colour resource to the
     * button.
     */
    public void styleBottomButton(Button button, int imageResId, int typeFlag, int textColorId) {
        button.setCompoundDrawablesWithIntrinsicBounds(0, imageResId, 0, 0);
        button.setTypeface(null, typeFlag);
        button.setTextColor(getResources().getColor(textColorId));
    }

    @Override
    public void visit(CategoryItem categoryItem) {

    }

    @Override
    public void visit(CategoryEvent categoryEvent) {

    }

    @Override
    public void visit(MenuEvent menuEvent) {

    }

    /**
     * The search opens only for a non-empty value type, and it needs a network connection. The
     * keyword save below does not depend on either: it runs whenever displayType is set and not
     * "0", and it stores the keyword typed in the search view rather than the banner's value.
     */
    @Override
    public void visit(BannerItem bannerItem) {
        String valueType = bannerItem.getValueType();
        if(!valueType.equals("")) {
            if(AppUtils.isNetworkAvailable(this)){
                AppUtils.openSearchResult(this, valueType);
                AppUtils.trackEvent("Store_Search_Result", customerId, valueType);
            }else{
               AppUtils.showNoInternetMessage(this);
            }
        }

        String displayType = bannerItem.getDisplayType();
        if(displayType!=null && !displayType.equals("0")){
            saveSearchKeyword();
        }
    }

    @Override
    public void visit(NoticeItem noticeItem) {

    }

    /**
     * Acts only while the menu is on screen. The slide distance is the menu's current height, so
     * it moves down by exactly its own height over 500 ms, and the view is set to GONE as the
     * animation starts.
     */
    public void hideBottomMenu() {
        if(bottomMenu.isShown()){
            bottomMenu.setAnimation(AnimationUtils.loadAnimation(StoreActivity.this, R.anim.slide_down));
            Animation slideDown = new TranslateAnimation(0, 0, 0, bottomMenu.getHeight());
            slideDown.setDuration(500);
            slideDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    bottomMenu.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            bottomMenu.startAnimation(slideDown);
        }
    }

    /**
     * Unlike hideBottomMenu there is no visibility check, so every call replays the slide-up over
     * the menu's current height.
     */
    public void showBottomMenu() {
        bottomMenu.setAnimation(AnimationUtils.loadAnimation(StoreActivity.this, R.anim.slide_up));
        Animation slideUp = new TranslateAnimation(0, 0, bottomMenu.getHeight(), 0);
        slideUp.setDuration(500);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bottomMenu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottomMenu.startAnimation(slideUp);
    }

    /**
     * Created by registerSyncReceiver during onCreate, and registered with the local broadcast
     * manager only between onStart and onStop.
     */
    BroadcastReceiver syncReceiver;

    @Override
    protected void onRefreshRequested() {
        if(AppUtils.isNetworkAvailable(this)){
            AppUtils.trackEvent(this, "REFRESH", customerId, "");
        }else{
            AppUtils.showNoInternetMessage(this);
        }
    }

    /**
     * Despite its name this only builds the receiver, and registration happens in onStart. Opening
     * the screen from a notification first clears the notification state. Each broadcast then
     * rebuilds the drawer menu if the drawer adapter exists, and any error is printed.
     */
    public void registerSyncReceiver() {
        if (getIntent().hasExtra("BY_NOTIFICATION")) {
            AppUtils.updateNotificationState(this, false);
        }

        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (drawerAdapter != null) {
                        drawerAdapter.refreshMenu();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Example: a last fetch stored 30 hours ago is over a day old, so the cached tabs are shown
     * and then refetched. One from 2 hours ago shows the cache only. With no stored time the cache
     * is skipped and the store is fetched directly.
     */
    public void loadStoreData(){
        long currentTime = System.currentTimeMillis();
        String storeLastApiCallTime = SessionPrefs.getInstance(this).get("STORE_LAST_API_CALL_TIME");
        if(storeLastApiCallTime!=null && !storeLastApiCallTime.isEmpty()){
            // Math.abs makes a clock set back by more than a day also count as stale.
            if((Math.abs(currentTime - Long.parseLong(storeLastApiCallTime))) > DateUtils.DAY_IN_MILLIS) {
                Log.i(TAG, "StoreAPI: Sync api after 24 hours");
                needsSync = true;
            }else{
                Log.i(TAG, "StoreAPI: Already Sync");
                needsSync = false;
            }
            loadCachedStore();
        }else{
            Log.i(TAG, "StoreAPI: Sync first time");
            fetchStoreData();
        }
    }

    /**
     * Shows cached tabs when the file parses to at least one section, and fetches when the cache
     * is missing, empty or unreadable, or when needsSync was already set.
     */
    public void loadCachedStore(){
        try{
            String storeFilePath = AppUtils.getStoragePath(this) + "store_data.json";
            File storeFile = new File(storeFilePath);
            if(storeFile.exists()){
                byte[] bytes;
                try(FileInputStream fileInputStream = new FileInputStream(storeFile)){
                    // The whole file is read in one go, using the byte count available() reports
                    // for the file, and is decoded with the platform default charset.
                    bytes = new byte[fileInputStream.available()];
                    fileInputStream.read(bytes);
                }
                parseStoreJson(new String(bytes));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only the titles are reset here, and an empty title list is enough to force a fetch
            // below.
            this.tabNames = new ArrayList<>();
        }

        if(this.tabNames!=null && this.tabNames.size()>0){
            setupTabs();
        }else{
            this.needsSync = true;
        }

        if(this.needsSync){
            fetchStoreData();
        }
    }

    /**
     * Offline, the error page is shown and nothing is requested. Online, location permission is
     * asked for before each fetch, and every outcome of the request starts exactly one
     * StoreFetchTask, so the store loads with or without coordinates. Request code 101 comes back
     * through onRequestPermissionsResult.
     */
    public void fetchStoreData() {
        if(AppUtils.isNetworkAvailable(this)){
            mPermissionHandler = new PermissionRequester();
            mPermissionHandler.request(this, AppUtils.locationPermissions, 101, new PermissionRequester.Callback() {
                @Override
                public void onPermissionGranted() {
                    try{
                        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        // Uses the last known network-provider fix without asking for a new one. A
                        // fix is saved to SessionPrefs, and when there is none the coordinates
                        // saved from an earlier fix are used.
                        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if(location!=null) {
                            latitude = ""+location.getLatitude();
                            longitude = "" + location.getLongitude();
                            SessionPrefs.getInstance(StoreActivity.this).set("LATITUDE", String.valueOf(latitude));
                            SessionPrefs.getInstance(StoreActivity.this).set("LONGITUDE", String.valueOf(longitude));
                        }else{
                            latitude = SessionPrefs.getInstance(StoreActivity.this).get("LATITUDE");
                            longitude = SessionPrefs.getInstance(StoreActivity.this).get("LONGITUDE");
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The fetch starts even if reading the location threw, in which case the
                    // earlier coordinates are kept.
                    new StoreFetchTask().execute();
                }

                @Override
                public void onPermissionDenied() {
                    new StoreFetchTask().execute();
                }

                @Override
                public void onPermissionPermanentlyDenied() {
                    new StoreFetchTask().execute();
                }
            });
        }else{
            viewFlipper.setDisplayedChild(1);
        }
    }

    /**
     * Must run before loadStoreData, because the fetch and tab setup use the flipper and progress
     * bar bound here.
     */
    public void init() {
        this.drawerLayout = findViewById(R.id.store_drawer_layout);
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        this.viewFlipper = findViewById(R.id.store_view_flipper);
        this.viewFlipper.setDisplayedChild(0);
        this.bottomMenu = findViewById(R.id.store_bottom_menu);
        this.myLibraryButton = this.bottomMenu.findViewById(R.id.my_library_button);
        this.myOrderButton = this.bottomMenu.findViewById(R.id.my_order_button);
        this.recommendationButton = this.bottomMenu.findViewById(R.id.recommendation_button);
        this.cartButton = this.bottomMenu.findViewById(R.id.cart_button);

        ImageView drawerNavigationButton = findViewById(R.id.drawer_navigation_button);
        LinearLayout drawerLeftMenu = findViewById(R.id.dashboard_menu_container);
        drawerLeftMenu.setOnClickListener(null);
        this.menuListView = findViewById(R.id.menu_list_view);
        TextView searchWidgetMainView = findViewById(R.id.search_widget_view);
        this.searchView = findViewById(R.id.search_view);
        this.mainLayout = findViewById(R.id.store_main_layout);
        this.progressBar = findViewById(R.id.store_progressBar);
        this.progressBar.incrementProgressBy(1);

        // Before Lollipop, both progress bar drawables are tinted by hand with the same colour.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            int progressBarColor = Color.parseColor("#383838");
            this.progressBar.getIndeterminateDrawable().setColorFilter(progressBarColor, PorterDuff.Mode.SRC_IN);
            this.progressBar.getProgressDrawable().setColorFilter(progressBarColor, PorterDuff.Mode.SRC_IN);
        }

        // The library button opens the library with no connectivity check. The other three buttons
        // need a connection, though their tracking events are logged either way.
        this.myLibraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openLibrary(StoreActivity.this, "ebook");
                AppUtils.trackEvent(StoreActivity.this, "BottomNavigation", "E-books", customerId);
                // The highlighted style lasts until onResume resets all four buttons to their
                // disabled look.
                styleBottomButton(myLibraryButton, R.drawable.my_library, Typeface.BOLD, R.color.bottom_navigation_widget_button_enable_color);
            }
        });

        this.myOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isNetworkAvailable(StoreActivity.this)) {
                    AppUtils.openMyOrders(StoreActivity.this);
                    styleBottomButton(myOrderButton, R.drawable.my_orders, Typeface.BOLD, R.color.bottom_navigation_widget_button_enable_color);
                } else {
                    AppUtils.showNoInternetMessage(StoreActivity.this);
                }
                AppUtils.trackEvent(StoreActivity.this, "BottomNavigation", "Order", customerId);
            }
        });
        this.recommendationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppUtils.isNetworkAvailable(StoreActivity.this)) {
                    AppUtils.openRecommendations(StoreActivity.this);
                    styleBottomButton(recommendationButton, R.drawable.ic_recommendation, Typeface.BOLD, R.color.bottom_navigation_widget_button_enable_color);
                }else{
                    AppUtils.showNoInternetMessage(StoreActivity.this);
                }
                AppUtils.trackEvent(StoreActivity.this, "BottomNavigation", "Recommendation", customerId);
            }
        });

        this.cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppUtils.isNetworkAvailable(StoreActivity.this)) {
                    AppUtils.openCart(StoreActivity.this);
                    styleBottomButton(cartButton, R.drawable.cart_icon, Typeface.BOLD, R.color.bottom_navigation_widget_button_enable_color);
                }else{
                    AppUtils.showNoInternetMessage(StoreActivity.this);
                }

                AppUtils.trackEvent(StoreActivity.this, "BottomNavigation", "Cart", customerId);
            }
        });

        drawerNavigationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        drawerLeftMenu.findViewById(R.id.menu_list_header_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
        this.searchView.setSearchWidget(searchWidgetMainView);
        this.searchView.setOnQueryTextListener(new MaterialSearchView.QueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            // Empty queries are ignored. A non-empty one opens the results screen and then saves
            // the keyword, subject to saveSearchKeyword's own checks.
            @Override
            public boolean onQueryTextSubmit(String query) {
                if(!query.equals("")) {
                    AppUtils.openSearchResult(StoreActivity.this, query);
                    saveSearchKeyword();
                }
                return false;
            }
        });
        this.searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            // While search is open the toolbar, the content and the bottom menu are hidden.
            // Closing search makes all three visible again, including a bottom menu that
            // hideBottomMenu had hidden before.
            @Override
            public void onSearchViewShown() {
                toolbar.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
                bottomMenu.setVisibility(View.GONE);

                AppUtils.trackScreenView(StoreActivity.this, searchScreenName);
            }

            @Override
            public void onSearchViewClosed() {
                toolbar.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.VISIBLE);
                bottomMenu.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // voice search result
        if(requestCode == MaterialSearchView.REQUEST_VOICE && resultCode == RESULT_OK){
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                String spokenText = results.get(0);
                if (!TextUtils.isEmpty(spokenText)) {
                    searchView.setQuery(spokenText, false);
                }
            }
            return;
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (this.searchView.isSearchOpen()) {
            this.searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_activity);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.action_bar_background_dark));
        }
        this.init();
        this.loadStoreData();
        //load library menu
        new LibraryMenuTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        SearchSuggestionAdapter searchSuggestionAdapter = new SearchSuggestionAdapter(this, this);
        searchView.setLiveSearchAdapter(searchSuggestionAdapter, this);

        registerSyncReceiver();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.styleBottomButton(this.myLibraryButton, R.drawable.my_libary_disabled, Typeface.NORMAL, R.color.bottom_navigation_widget_button_disable_color);
        this.styleBottomButton(this.myOrderButton, R.drawable.my_orders_disabled, Typeface.NORMAL, R.color.bottom_navigation_widget_button_disable_color);
        this.styleBottomButton(this.recommendationButton, R.drawable.ic_recommendation_disabled, Typeface.NORMAL, R.color.bottom_navigation_widget_button_disable_color);
        this.styleBottomButton(this.cartButton, R.drawable.cart_disabled, Typeface.NORMAL, R.color.bottom_navigation_widget_button_disable_color);

        AppUtils.trackScreenView(this, screenName);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(this.syncReceiver!=null){
            LocalBroadcastManager.getInstance(StoreActivity.this).registerReceiver(syncReceiver, new IntentFilter("REQUEST_ACCEPT"));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(this.syncReceiver!=null){
            LocalBroadcastManager.getInstance(StoreActivity.this).unregisterReceiver(syncReceiver);
        }
    }

    /**
     * Appends "Others" and gives the pager an adapter over the same list, so the adapter's page
     * count includes that tab. The tab strip then shows those names in a bold face loaded from the
     * app's Roboto asset, and the progress bar is hidden.
     */
    private void setupTabs(){
        ViewPager storeViewPager  = findViewById(R.id.view_pager);

        this.tabNames.add("Others");
        storeViewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), tabNames));

        tabStrip = findViewById(R.id.store_tab);
        tabStrip.setTabNames(tabNames);
        tabStrip.setViewPager(storeViewPager);
        tabStrip.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"), Typeface.BOLD);

        if(this.tabNames.size()<=1){
            tabStrip.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
    }
}
