package com.synolix.psacademy.activity;

import static org.junit.Assert.assertEquals;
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
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.synolix.psacademy.R;
import com.synolix.psacademy.model.DatabaseHelper;
import com.synolix.psacademy.stub.StoreServer;
import com.synolix.psacademy.support.SessionPrefs;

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
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StoreActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StoreServer.State server;
    private String customerId;

    @Before
    public void setUp() {
        StoreServer.start();
        StoreServer.reset();
        DatabaseHelper.resetDatabase(app);
        server = StoreServer.state();
        customerId = server.addCustomer("asha@example.com", "Asha", "Rao").id;
        SessionPrefs.getInstance(app).saveLogin("asha@example.com", customerId);
        StoreServer.Shop shop = server.addShop("Engineering &amp; Science");
        for (int i = 1; i <= 6; i++) {
            StoreServer.Product p = server.addProduct("p" + i, "ebook", "Book " + i);
            p.fields.put("price_1", "200");
            p.fields.put("price_2", i == 1 ? "150" : "");
            p.fields.put("upto_percent", i == 1 ? "25" : "");
            p.fields.put("rental_period", "6 months");
            shop.group("Physics").add("p" + i);
        }
        shop.trending.add("p1");
        shop.studyMaterials.put("Notes", "https://www.store.example/index.php?route=product/notes");
    }

    /** The library's store button: AppUtils2.openStore's intent. */
    private StoreActivity openStore() {
        return Robolectric.buildActivity(StoreActivity.class, new Intent(app, StoreActivity.class)).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void storeTabsComeFromGetStoreWithTheLocationAndOpenProductPages() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(12.5);
        here.setLongitude(77.25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        StoreActivity store = openStore();
        ViewPager pager = store.findViewById(R.id.view_pager);
        await(() -> pager.getAdapter() != null);
        Map<String, String> call = server.calls("account/applogin/getStore").get(0);
        assertEquals(customerId, call.get("customer_id"));
        assertEquals("12.5", call.get("latitude"));
        assertEquals("android_app_SAMPLE_INSTITUTE", call.get("login_source"));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Engineering & Science", pager.getAdapter().getPageTitle(0));
        assertEquals("Others", pager.getAdapter().getPageTitle(1));

        View page = ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
        RecyclerView groups = page.findViewById(R.id.dynamic_RecyclerView);
        await(() -> groups.getChildCount() == 1);
        View section = groups.getChildAt(0);
        assertEquals("Top Sold Physics", ((TextView) section.findViewById(R.id.category_description_text_view)).getText().toString());
        section.findViewById(R.id.view_all_button).performClick();
        assertTrue(nextStarted().getStringExtra("web_url").contains("product/category"));
    }

    private View page(StoreActivity store, int position) throws InterruptedException {
        ViewPager pager = store.findViewById(R.id.view_pager);
        await(() -> pager.getAdapter() != null);
        return ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    @Test
    public void othersTabShowsAtMostTwentyRecommendationsAndTheCategoryBrowser() throws Exception {
        for (int i = 7; i <= 25; i++) {
            server.addProduct("p" + i, "video", "Video " + i).fields.put("price_1", "99");
        }
        StoreServer.Category physics = server.addCategory("Physics");
        physics.children.put("Optics", "https://www.store.example/index.php?route=product/category&path=7");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        StoreActivity store = openStore();
        // The user refuses location: the store is fetched all the same, without coordinates.
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        store.onRequestPermissionsResult(101, location, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        View others = page(store, 1);
        assertEquals("0", server.calls("account/applogin/getStore").get(0).get("latitude"));
        await(() -> others.findViewById(R.id.recommendation_layout).getVisibility() == View.VISIBLE);
        RecyclerView recommendations = others.findViewById(R.id.recommendation_view);
        assertEquals(20, recommendations.getAdapter().getItemCount());
        assertEquals(customerId, server.calls("account/applogin/recommendations").get(0).get("customer_id"));
        recommendations.getChildAt(0).performClick();
        assertTrue(nextStarted().getStringExtra("web_url").contains("product_id=p1"));

        RecyclerView categories = others.findViewById(R.id.category_view);
        await(() -> categories.getVisibility() == View.VISIBLE && categories.getChildCount() > 1);
        TextView optics = categories.getChildAt(1).findViewById(R.id.store_subcategory_text_item);
        assertEquals("Optics", optics.getText().toString());
        categories.getChildAt(1).performClick();
        assertTrue(nextStarted().getStringExtra("web_url").endsWith("path=7"));
    }

    private static void type(StoreActivity store, String text) {
        EditText box = store.findViewById(R.id.search_edit_text);
        box.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void submit(StoreActivity store, String text) {
        type(store, text);
        ((EditText) store.findViewById(R.id.search_edit_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchSavesKeywordsWithTheirSuggestionCountAndOffersThemBack() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StoreActivity store = openStore();
        DatabaseHelper db = DatabaseHelper.getInstance(store);
        store.findViewById(R.id.search_widget_view).performClick();
        assertEquals(View.GONE, store.findViewById(R.id.toolbar).getVisibility());

        submit(store, "physics");
        assertTrue(nextStarted().getStringExtra("web_url").endsWith("product/search&filter_name=physics"));
        await(() -> db.query("search_suggestions", null, null, -1).size() == 1);
        assertEquals(View.VISIBLE, store.findViewById(R.id.toolbar).getVisibility());

        // Shorter than three characters: searched, not saved. "phy" matches the saved "physics".
        store.findViewById(R.id.search_widget_view).performClick();
        submit(store, "ph");
        store.findViewById(R.id.search_widget_view).performClick();
        submit(store, "phy");
        await(() -> db.query("search_suggestions", " WHERE keyword = 'phy'", null, -1).size() == 1);
        assertEquals("1", db.query("search_suggestions", " WHERE keyword = 'phy'", null, -1).get(0).get("results"));
        assertEquals(2, db.query("search_suggestions", null, null, -1).size());

        // A saved keyword comes back as a suggestion; tapping it searches without saving again.
        store.findViewById(R.id.search_widget_view).performClick();
        nextStarted();
        nextStarted();
        type(store, "sic");
        ListView suggestions = store.findViewById(R.id.search_suggestion_list);
        await(() -> suggestions.getChildCount() == 1);
        suggestions.getChildAt(0).performClick();
        assertTrue(nextStarted().getStringExtra("web_url").endsWith("filter_name=physics"));

        // Voice input fills the box without searching.
        store.findViewById(R.id.search_voice_button).performClick();
        ShadowActivity.IntentForResult voice = shadowOf(store).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        shadowOf(store).receiveResult(voice.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("optics"))));
        assertEquals("optics", ((EditText) store.findViewById(R.id.search_edit_text)).getText().toString());
        store.onBackPressed();
        assertEquals(View.VISIBLE, store.findViewById(R.id.toolbar).getVisibility());
    }
}
