/*
 * Tests StoreActivity and two of its adapters under Robolectric against the StoreServer stub.
 * setUp clears the stub, the local database and the in-memory menu. It then logs one customer in
 * and seeds one shop with six ebooks in a Physics group, one trending product and one
 * study-material link. Each test opens the store through openStore, which keeps the controller for
 * later recreate or pause/resume calls. The store fills its tabs and lists after network calls, so
 * await steps the main looper until a condition holds. The assertions then read the calls recorded
 * by the stub, the database tables, the cached store file, toasts and started intents.
 */
package com.synolix.psacademy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.synolix.psacademy.R;
import com.synolix.psacademy.library.StoreFragment;
import com.synolix.psacademy.model.Book;
import com.synolix.psacademy.model.DatabaseHelper;
import com.synolix.psacademy.model.Product;
import com.synolix.psacademy.stub.StoreServer;
import com.synolix.psacademy.support.AppUtils;
import com.synolix.psacademy.support.SessionPrefs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StoreActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StoreServer.State server;
    private String customerId;
    /**
     * Kept from openStore so tests can call recreate or pause/resume on the same activity.
     */
    private ActivityController<StoreActivity> controller;

    @Before
    public void setUp() {
        StoreServer.start();
        StoreServer.reset();
        // Starts each test with empty tables, so saved search keywords, categories and
        // recommendations come only from that test.
        DatabaseHelper.resetDatabase(app);
        // A library sync in an earlier test of this JVM leaves its menu in memory.
        AppUtils.setMenuItems(null);
        server = StoreServer.state();
        customerId = server.addCustomer("asha@example.com", "Asha", "Rao").id;
        SessionPrefs.getInstance(app).saveLogin("asha@example.com", customerId);
        // The shop name carries an HTML entity; the tab title and study-material heading are
        // expected to show it as "Engineering & Science".
        StoreServer.Shop shop = server.addShop("Engineering &amp; Science");
        for (int i = 1; i <= 6; i++) {
            StoreServer.Product p = server.addProduct("p" + i, "ebook", "Book " + i);
            // Every product costs 200; only p1 gets a second price of 150 and an up-to percent of
            // 25, which the trending card for p1 is expected to show as "150" and "25%".
            p.fields.put("price_1", "200");
            p.fields.put("price_2", i == 1 ? "150" : "");
            p.fields.put("upto_percent", i == 1 ? "25" : "");
            p.fields.put("rental_period", "6 months");
            // All six products go in one Physics group, which the first tab shows as a single "Top
            // Sold Physics" section.
            shop.group("Physics").add("p" + i);
        }
        shop.trending.add("p1");
        shop.studyMaterials.put("Notes", "https://www.store.example/index.php?route=product/notes");
    }

    /** The library's store button: AppUtils.openStore's intent. */
    private StoreActivity openStore() {
        controller = Robolectric.buildActivity(StoreActivity.class, new Intent(app, StoreActivity.class)).setup();
        return controller.get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, each advancing looper time by 100 ms and sleeping 20 ms in real time.
        // The final assertion fails the test if the condition never became true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void storeTabsComeFromGetStoreWithTheLocationAndOpenProductPages() throws Exception {
        grantLocation();
        // The network provider's last known fix is 12.5, 77.25; the getStore request is expected
        // to carry latitude "12.5".
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(12.5);
        here.setLongitude(77.25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        StoreActivity store = openStore();
        ViewPager pager = store.findViewById(R.id.view_pager);
        await(() -> pager.getAdapter() != null);
        // calls returns one parameter map per recorded request to that route, oldest first.
        Map<String, String> call = server.calls("account/applogin/getStore").get(0);
        assertEquals(customerId, call.get("customer_id"));
        assertEquals("12.5", call.get("latitude"));
        assertEquals("android_app_SAMPLE_INSTITUTE", call.get("login_source"));
        // Two tabs: the seeded shop, followed by a fixed "Others" tab.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Engineering & Science", pager.getAdapter().getPageTitle(0));
        assertEquals("Others", pager.getAdapter().getPageTitle(1));

        // getItem returns the fragment at that position, whose view holds the group, trending and
        // study-material lists.
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
        RecyclerView groups = page.findViewById(R.id.dynamic_RecyclerView);
        await(() -> groups.getChildCount() == 1);
        View section = groups.getChildAt(0);
        assertEquals("Top Sold Physics", ((TextView) section.findViewById(R.id.category_description_text_view)).getText().toString());
        section.findViewById(R.id.view_all_button).performClick();
        // View all on a group section opens a product/category page.
        assertTrue(nextStarted().getStringExtra("web_url").contains("product/category"));

        RecyclerView trending = page.findViewById(R.id.trending_recyclerView);
        await(() -> trending.getChildCount() == 1);
        View card = trending.getChildAt(0);
        assertEquals("150", ((TextView) card.findViewById(R.id.product_price_2_text_view)).getText().toString());
        assertEquals("25%", ((TextView) card.findViewById(R.id.product_up_to_percent_text_view)).getText().toString());
        card.performClick();
        Intent product = nextStarted();
        assertEquals(WebViewActivity.class.getName(), product.getComponent().getClassName());
        // A trending card opens the product page for its product_id in WebViewActivity.
        assertTrue(product.getStringExtra("web_url").endsWith("product_id=p1"));

        RecyclerView materials = page.findViewById(R.id.study_Material_recyclerView);
        await(() -> materials.getChildCount() == 1);
        assertEquals("Study Materials of Engineering & Science", ((TextView) page.findViewById(R.id.study_Material_list_Title)).getText().toString());
        materials.getChildAt(0).findViewById(R.id.study_material_type_button).performClick();
        assertTrue(nextStarted().getStringExtra("web_url").endsWith("product/notes"));
    }

    private View page(StoreActivity store, int position) throws InterruptedException {
        ViewPager pager = store.findViewById(R.id.view_pager);
        await(() -> pager.getAdapter() != null);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    @Test
    public void othersTabShowsAtMostTwentyRecommendationsAndTheCategoryBrowser() throws Exception {
        // Adds p7 to p25, making 25 products in all; the Others tab is expected to cap its
        // recommendations at 20.
        for (int i = 7; i <= 25; i++) {
            server.addProduct("p" + i, "video", "Video " + i).fields.put("price_1", "99");
        }
        StoreServer.Category physics = server.addCategory("Physics");
        physics.children.put("Optics", "https://www.store.example/index.php?route=product/category&path=7");
        grantStorage();

        StoreActivity store = openStore();
        // The user refuses location: the store is fetched all the same, without coordinates.
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Request code 101 with both location permissions denied; the store is still requested,
        // with latitude "0".
        store.onRequestPermissionsResult(101, location, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        View others = page(store, 1);
        assertEquals("0", server.calls("account/applogin/getStore").get(0).get("latitude"));
        await(() -> others.findViewById(R.id.recommendation_layout).getVisibility() == View.VISIBLE);
        RecyclerView recommendations = others.findViewById(R.id.recommendation_view);
        assertEquals(20, recommendations.getAdapter().getItemCount());
        assertEquals(customerId, server.calls("account/applogin/recommendations").get(0).get("customer_id"));
        recommendations.getChildAt(0).performClick();
        // The first recommendation is p1, the first product added.
        assertTrue(nextStarted().getStringExtra("web_url").contains("product_id=p1"));

        RecyclerView categories = others.findViewById(R.id.category_view);
        // Waits for more than one row so that row 1, expected to be the Optics entry under
        // Physics, exists.
        await(() -> categories.getVisibility() == View.VISIBLE && categories.getChildCount() > 1);
        TextView optics = categories.getChildAt(1).findViewById(R.id.store_subcategory_text_item);
        assertEquals("Optics", optics.getText().toString());
        categories.getChildAt(1).performClick();
        assertTrue(nextStarted().getStringExtra("web_url").endsWith("path=7"));
    }

    @Test
    public void aStorePageTheSystemRestoresIsFilledAgain() throws Exception {
        grantLocation();
        page(openStore(), 0);
        // recreate destroys and rebuilds the activity, so StoreFragments restored by the fragment
        // manager must load their content again.
        controller.recreate();
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof StoreFragment) {
                TextView title = page.getView().findViewById(R.id.study_Material_list_Title);
                await(() -> title.getText().toString().equals("Study Materials of Engineering & Science"));
            }
        }
    }

    private static void type(StoreActivity store, String text) {
        EditText box = store.findViewById(R.id.search_edit_text);
        box.setText(text);
        // Runs whatever the text change posted to the main looper, such as the suggestion lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void submit(StoreActivity store, String text) {
        type(store, text);
        ((EditText) store.findViewById(R.id.search_edit_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchSavesKeywordsWithTheirSuggestionCountAndOffersThemBack() throws Exception {
        grantStorage();
        StoreActivity store = openStore();
        DatabaseHelper db = DatabaseHelper.getInstance(store);
        store.findViewById(R.id.search_widget_view).performClick();
        // Opening the search widget hides the toolbar; submitting a search brings it back.
        assertEquals(View.GONE, store.findViewById(R.id.toolbar).getVisibility());

        submit(store, "physics");
        assertTrue(nextStarted().getStringExtra("web_url").endsWith("product/search&filter_name=physics"));
        await(() -> db.query("search_suggestions", null, null, -1).size() == 1);
        assertEquals(View.VISIBLE, store.findViewById(R.id.toolbar).getVisibility());

        // Shorter than three characters: searched, not saved. "phy" matches the saved "physics".
        store.findViewById(R.id.search_widget_view).performClick();
        // "ph" is under three characters, so it opens a search page but adds no row; "phy" is
        // saved with results "1", since "physics" is the only saved keyword it matches.
        submit(store, "ph");
        store.findViewById(R.id.search_widget_view).performClick();
        submit(store, "phy");
        await(() -> db.query("search_suggestions", " WHERE keyword = 'phy'", null, -1).size() == 1);
        assertEquals("1", db.query("search_suggestions", " WHERE keyword = 'phy'", null, -1).get(0).get("results"));
        assertEquals(2, db.query("search_suggestions", null, null, -1).size());

        // A saved keyword comes back as a suggestion; tapping it searches without saving again.
        store.findViewById(R.id.search_widget_view).performClick();
        // Discards the search pages started for "ph" and "phy", so the next nextStarted returns
        // the suggestion tap.
        nextStarted();
        nextStarted();
        // "sic" occurs only in the saved "physics", not in "phy", so exactly one suggestion is
        // listed.
        type(store, "sic");
        ListView suggestions = store.findViewById(R.id.search_suggestion_list);
        await(() -> suggestions.getChildCount() == 1);
        suggestions.getChildAt(0).performClick();
        assertTrue(nextStarted().getStringExtra("web_url").endsWith("filter_name=physics"));

        // Voice input fills the box without searching.
        store.findViewById(R.id.search_voice_button).performClick();
        // Voice search is started for a result; receiveResult returns "optics" as the recognizer's
        // first match.
        ShadowActivity.IntentForResult voice = shadowOf(store).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        shadowOf(store).receiveResult(voice.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("optics"))));
        assertEquals("optics", ((EditText) store.findViewById(R.id.search_edit_text)).getText().toString());
        // Back closes the search mode and shows the toolbar again.
        store.onBackPressed();
        assertEquals(View.VISIBLE, store.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void bottomBarOpensItsPagesAndHidesOnScrollAndTheDrawerOpensLibraries() throws Exception {
        grantLocation();
        // The drawer menu as the library's last sync saved it for this customer.
        SessionPrefs prefs = SessionPrefs.getInstance(app);
        prefs.set("customerId", customerId);
        // One menu entry, Videos, tied to product_type video; it is expected as the first child of
        // menu group 0.
        prefs.set("menu_items", "[{\"text\":\"Videos\",\"left_drawer_icon\":\"ic_video\",\"product_type\":\"video\"}]");
        StoreActivity store = openStore();

        store.findViewById(R.id.my_library_button).performClick();
        Intent library = nextStarted();
        assertEquals(LibraryActivity.class.getName(), library.getComponent().getClassName());
        // The library button opens LibraryActivity for ebooks and stays highlighted until the
        // activity is paused and resumed.
        assertEquals("ebook", library.getStringExtra("product_type"));
        Button libraryButton = store.findViewById(R.id.my_library_button);
        assertEquals(store.getColor(R.color.bottom_navigation_widget_button_enable_color), libraryButton.getCurrentTextColor());
        controller.pause().resume();
        assertEquals(store.getColor(R.color.bottom_navigation_widget_button_disable_color), libraryButton.getCurrentTextColor());
        store.findViewById(R.id.my_order_button).performClick();
        assertTrue(nextStarted().getStringExtra("web_url").endsWith("account/order"));
        store.findViewById(R.id.recommendation_button).performClick();
        assertTrue(nextStarted().getStringExtra("web_url").endsWith("account/recommendations"));
        store.findViewById(R.id.cart_button).performClick();
        assertTrue(nextStarted().getStringExtra("web_url").endsWith("checkout/cart"));

        View first = page(store, 0);
        View bottom = store.findViewById(R.id.store_bottom_menu);
        await(() -> ((RecyclerView) first.findViewById(R.id.study_Material_recyclerView)).getChildCount() == 1);
        NestedScrollView scroll = first.findViewById(R.id.nested_scroll_view);
        // Scrolling down by 200 hides the bottom bar and scrolling back to the top shows it; each
        // step idles 600 ms so the change can finish.
        scroll.scrollTo(0, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, bottom.getVisibility());
        scroll.scrollTo(0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, bottom.getVisibility());

        store.findViewById(R.id.drawer_navigation_button).performClick();
        DrawerLayout drawer = store.findViewById(R.id.store_drawer_layout);
        // Robolectric draws no frames, so the test steps the drawer's slide as each frame would.
        await(() -> {
            // computeScroll advances the drawer's slide one step per await round.
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.LEFT);
        });
        ExpandableListView menu = store.findViewById(R.id.menu_list_view);
        await(() -> menu.getExpandableListAdapter() != null);
        menu.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // After group 0 is expanded, row 0 is the group and row 1 is its Videos child.
        assertEquals("Videos", ((TextView) menu.getChildAt(1).findViewById(R.id.drawer_menu_text)).getText().toString());
        // A push message's accepted request redraws the menu with the unread count.
        prefs.set("UNREAD_NOTIFICATION", 2);
        // The REQUEST_ACCEPT broadcast redraws the menu, so row 2 now reads the unread count of 2.
        LocalBroadcastManager.getInstance(store).sendBroadcast(new Intent("REQUEST_ACCEPT"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Notifications (2)", ((TextView) menu.getChildAt(2).findViewById(R.id.drawer_menu_text)).getText().toString());
        // Tapping Videos opens the library for product_type video.
        menu.performItemClick(menu.getChildAt(1), 1, 0);
        assertEquals("video", nextStarted().getStringExtra("product_type"));
    }

    @Test
    public void offlineTheNoNetworkPageRetriesAndOpensSettings() throws Exception {
        grantLocation();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The connected network info is saved before it is cleared, so it can be restored for the
        // retry.
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        StoreActivity store = openStore();
        ViewFlipper flipper = store.findViewById(R.id.store_view_flipper);
        // Child 1 of the flipper is the no-network page, shown straight away when no network is
        // active.
        assertEquals(1, flipper.getDisplayedChild());
        ViewGroup noNetwork = (ViewGroup) flipper.getChildAt(1);

        // While offline the cart button starts nothing and shows a No Internet Connection toast.
        store.findViewById(R.id.cart_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No Internet Connection"));

        // On the no-network page, child 2 opens system settings and child 1 retries; the first
        // retry stays on the page because the network is still down.
        noNetwork.getChildAt(2).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(store).getNextStartedActivityForResult().intent.getAction());
        noNetwork.getChildAt(1).performClick();
        assertEquals(1, flipper.getDisplayedChild());
        network.setActiveNetworkInfo(online);
        noNetwork.getChildAt(1).performClick();
        // Once online, retry flips to the store, which then fetches and builds its two tabs.
        assertEquals(0, flipper.getDisplayedChild());
        ViewPager pager = store.findViewById(R.id.view_pager);
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
    }

    @Test
    public void aFailedFirstFetchShowsTheRetryPage() throws Exception {
        grantLocation();
        // With the stub stopped the first fetch fails; finally restarts it so later tests still
        // find a server.
        StoreServer.stop();
        try {
            StoreActivity store = openStore();
            // Waits for the progress bar to go, which marks the failed fetch as handled, before
            // checking for the retry page.
            await(() -> store.findViewById(R.id.store_progressBar).getVisibility() == View.GONE);
            assertEquals(1, ((ViewFlipper) store.findViewById(R.id.store_view_flipper)).getDisplayedChild());
        } finally {
            StoreServer.start();
        }
    }

    @Test
    public void theStoreIsTrustedForADayThenShownAndFetchedAgainAndTheOthersTabReadsItsTables() throws Exception {
        grantLocation();
        grantStorage();
        // p7 makes seven products, so seven recommendation rows are expected; the Physics category
        // with its Optics child is expected as two store_category rows.
        server.addProduct("p7", "video", "Video 7");
        server.addCategory("Physics").children.put("Optics", "https://www.store.example/index.php?route=product/category&path=7");
        View fetched = page(openStore(), 1);
        await(() -> fetched.findViewById(R.id.category_view).getVisibility() == View.VISIBLE);
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        await(() -> db.query("store_category", null, null, -1).size() == 2 && db.query("recommendations", null, null, -1).size() == 7);
        // The fetched store is also written to store_data.json under the app's storage path.
        File cache = new File(AppUtils.getStoragePath(app) + "store_data.json");
        assertTrue(cache.exists());

        // Within a day: the saved store and the tables, nothing asked of the server.
        server.shops.clear();
        server.addShop("Medicine");
        server.products.clear();
        server.categories.clear();
        server.requests.clear();
        StoreActivity second = openStore();
        View others = page(second, 1);
        // The title still comes from the saved store, and no getStore call is made within a day.
        assertEquals("Engineering & Science", ((ViewPager) second.findViewById(R.id.view_pager)).getAdapter().getPageTitle(0));
        await(() -> ((RecyclerView) others.findViewById(R.id.recommendation_view)).getAdapter().getItemCount() == 7);
        RecyclerView categories = others.findViewById(R.id.category_view);
        await(() -> categories.getVisibility() == View.VISIBLE);
        assertEquals(0, server.calls("account/applogin/getStore").size());

        // A day later the saved tabs show first; the new answer only replaces the file.
        SessionPrefs.getInstance(app).set("STORE_LAST_API_CALL_TIME", String.valueOf(System.currentTimeMillis() - 25 * 3600 * 1000L));
        StoreActivity third = openStore();
        assertEquals("Engineering & Science", ((ViewPager) third.findViewById(R.id.view_pager)).getAdapter().getPageTitle(0));
        // The refetch writes Medicine into the cache file, yet the tab title still shows the saved
        // store.
        await(() -> server.calls("account/applogin/getStore").size() == 1 && readCache(cache).contains("Medicine"));
        assertEquals("Engineering & Science", ((ViewPager) third.findViewById(R.id.view_pager)).getAdapter().getPageTitle(0));
    }

    @Test
    public void bookAndRecommendationRowsShowEveryBookAndTheRegularPriceOfADiscount() {
        // A bare Activity only supplies a context for the adapters.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        // r1 has prices 300 and 250; r2 has 80 and no second price.
        List<Product> products = new ArrayList<>(List.of(new Product("r1", "Optics", "", "300", "250", "u"), new Product("r2", "Waves", "", "80", "", "u")));
        // Each adapter starts with one product row followed by 6 or 12 books, so every book must
        // still be bound.
        for (int count : new int[]{6, 12}) {
            MixedBookListAdapter adapter = new MixedBookListAdapter(activity, new ArrayList<>());
            adapter.addProduct(products.get(0));
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                adapter.addBook(new Book("b" + i, "Book " + i, "Ann", "", "100", "", "", "u"));
            }
            for (int position = 0; position < adapter.getItemCount(); position++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
                adapter.bindViewHolder(holder, position);
                TextView name = holder.itemView.findViewById(R.id.book_list_name);
                // Only book rows have book_list_name, so the product row is skipped in the count.
                if (name != null) {
                    shown.add(name.getText().toString());
                }
            }
            assertEquals(count, shown.size());
            assertEquals("Book " + (count - 1), shown.get(count - 1));
        }
        RecommendedProductAdapter row = new RecommendedProductAdapter(activity, products);
        RecyclerView.ViewHolder card = row.createViewHolder(parent, 0);
        // The same holder is bound to r2, which has no second price, and then to r1, whose regular
        // price must be visible again.
        row.bindViewHolder(card, 1);
        row.bindViewHolder(card, 0);
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.tv_HorizontalpriceOne).getVisibility());
    }

    /**
     * Returns an empty string when the file cannot be read, so a poll on its content keeps waiting
     * instead of throwing.
     */
    private static String readCache(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
