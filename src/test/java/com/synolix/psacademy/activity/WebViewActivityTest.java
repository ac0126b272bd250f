/*
 * Exercises WebViewActivity with a customer from StoreServer already signed in. Each test opens
 * the activity from an Intent carrying web_url and extras, then inspects the shadow WebView,
 * SessionPrefs and the activities the application starts. The PostingWebView shadow, registered
 * through @Config, catches postUrl so the POST body can be compared while the URL still counts as
 * loaded. The first test follows what opening does: the body, clearing the cache, the library
 * redirect, the notification count, a deep link and closing with no page. The second follows the
 * offline event queue, and the third calls every method of the page's WebApp script bridge by
 * reflection.
 */
package com.synolix.psacademy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.synolix.psacademy.R;
import com.synolix.psacademy.stub.StoreServer;
import com.synolix.psacademy.support.SessionPrefs;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * ConscryptMode OFF keeps Robolectric from installing Conscrypt as the security provider, so
 * network calls in these tests go through the JVM's own TLS stack.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = WebViewActivityTest.PostingWebView.class)
public class WebViewActivityTest {
    /** Robolectric's WebView keeps no POST; this one records its body and loads the URL. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static so the test can read it without reaching the shadow instance. It is never reset,
         * so it holds the last body posted in the JVM, and each check must follow the open that
         * sets it.
         */
        static String postBody;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // Decoding as UTF-8 lets the test compare the body as text. Loading the URL afterwards
            // makes getLastLoadedUrl report the page just as a plain load would.
            postBody = new String(postData, StandardCharsets.UTF_8);
            loadUrl(url);
        }
    }

    /**
     * Route prefix the tests extend with paths such as account/mylibrary to build the URLs the
     * WebViewClient and the bridge react to.
     */
    private static final String STORE = "https://www.store.example/index.php?route=";
    private final Application app = RuntimeEnvironment.getApplication();
    private String customerId;

    @Before
    public void signIn() {
        // Clearing StoreServer first makes the customer id unique to this test. Saving the login
        // lets the activity see a signed-in customer whose id then appears in POST bodies and sync
        // requests.
        StoreServer.reset();
        customerId = StoreServer.state().addCustomer("a@b.example", "Asha", "Rao").id;
        SessionPrefs.getInstance(app).saveLogin("a@b.example", customerId);
    }

    private WebViewActivity open(Intent intent) {
        // setClass points the caller's intent at WebViewActivity, so callers only add extras or
        // data. setup() runs create, start and resume, so the first page has already been
        // requested when the activity is returned.
        return Robolectric.buildActivity(WebViewActivity.class, intent.setClass(app, WebViewActivity.class)).setup().get();
    }

    private static WebView webView(WebViewActivity activity) {
        return activity.findViewById(R.id.web_page_display);
    }

    private Intent started(Class<?> type) {
        // Each call pops one started activity, so calls must follow the order in which the code
        // under test starts them.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void opensThePageWithItsPostBodyAndHandsLibraryLinksToTheLibrary() {
        String store = "https://www.bookstore.example/index.php?route=account/account/store";
        WebViewActivity activity = open(new Intent().putExtra("web_url", store)
                .putExtra("product_type[]", "product_type[]=video"));
        WebView webView = webView(activity);
        assertEquals(store, shadowOf(webView).getLastLoadedUrl());
        // The session fields come first and the product_type[] extra is appended as given. For
        // customer id X the body reads
        // &customer_id=X&page_type=web_app&source=…&product_type[]=video.
        assertEquals("&customer_id=" + customerId + "&page_type=web_app&source=android_app_DEMO_SCHOOL&product_type[]=video",
                PostingWebView.postBody);
        // Opening clears the WebView cache and records that in SessionPrefs as "1" under
        // clear_web_view_cache.
        assertTrue(shadowOf(webView).wasClearCacheCalled());
        assertEquals("1", SessionPrefs.getInstance(app).get("clear_web_view_cache"));

        // Calling the client's onPageStarted with the mylibrary route acts as the page navigating
        // there. The activity answers by starting LibraryActivity for e-books with is_sync set,
        // then finishes.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, STORE + "account/mylibrary", null);
        Intent library = started(LibraryActivity.class);
        assertEquals("ebook", library.getStringExtra("product_type"));
        assertTrue(library.getBooleanExtra("is_sync", false));
        assertTrue(activity.isFinishing());

        // Opened from a push message, the message counts as read.
        SessionPrefs.getInstance(app).set("UNREAD_NOTIFICATION", 2);
        // With BY_NOTIFICATION set, opening lowers UNREAD_NOTIFICATION by one, here from 2 to 1.
        open(new Intent().putExtra("web_url", STORE + "common/home").putExtra("BY_NOTIFICATION", true));
        assertEquals(1, SessionPrefs.getInstance(app).getInt("UNREAD_NOTIFICATION"));
        // A link into the app (intent data) opens that page; with no page at all the screen closes.
        assertEquals(STORE + "information/about_us",
                shadowOf(webView(open(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE + "information/about_us"))))).getLastLoadedUrl());
        // An intent with neither web_url nor data leaves nothing to load, so the activity finishes
        // during setup.
        assertTrue(open(new Intent()).isFinishing());
    }

    private List<String> savedEvents() throws Exception {
        // OFFLINE_EVENTS holds a JSON array. Each event becomes event|label|value, with |min
        // appended only when duration is non-empty, so the checks need not know the exact time
        // spent.
        JSONArray queue = new JSONArray(SessionPrefs.getInstance(app).get("OFFLINE_EVENTS"));
        List<String> events = new ArrayList<>();
        for (int i = 0; i < queue.length(); i++) {
            JSONObject event = queue.getJSONObject(i);
            events.add(event.getString("event") + "|" + event.getString("label") + "|" + event.getString("value")
                    + (event.getString("duration").isEmpty() ? "" : "|min"));
        }
        return events;
    }

    @Test
    public void aProductPageRecordsItsOpenAndItsCloseWithTheTimeSpent() throws Exception {
        // With no active network, the activity keeps its analytics events in the OFFLINE_EVENTS
        // queue that savedEvents reads.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WebViewActivity activity = open(new Intent().putExtra("web_url", STORE + "account/test&product_id=9")
                .putExtra("product_id", "9").putExtra("product_type", "mock_test"));
        // The open event uses the product id as its label and the customer id as its value.
        // Pressing back adds the matching close event with a duration and finishes the screen.
        assertTrue(savedEvents().contains("Mock_Test_Open|9|" + customerId));
        activity.onBackPressed();
        assertTrue(savedEvents().contains("Mock_Test_Close|9|" + customerId + "|min"));
        assertTrue(activity.isFinishing());
    }

    private static void call(Object bridge, String name, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        // Looks the method up by how many String parameters it takes, so overloads such as
        // showInviteFriend() and showInviteFriend(String, String) are told apart by the number of
        // arguments given.
        Method method = bridge.getClass().getMethod(name, types);
        method.setAccessible(true);
        method.invoke(bridge, (Object[]) args);
        // Bridge methods may post their work to the UI thread, so the main looper is idled before
        // the caller checks any result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachScriptBridgeMethodDoesItsAction() throws Exception {
        // Started here because syncData below sends a real request to the server.
        StoreServer.start();
        WebViewActivity activity = open(new Intent().putExtra("web_url", STORE + "common/home"));
        WebView webView = webView(activity);
        // WebApp is the name under which the activity exposes the bridge to page scripts.
        Object bridge = shadowOf(webView).getJavascriptInterface("WebApp");

        String[][] pages = {{"showWishlist", "account/wishlist"}, {"showWhatsnew", "information/whatsnew"},
                {"showInviteFriend", "account/referral"}, {"showCart", "checkout/checkout"},
                {"showSettings", "account/settings"}, {"showProfile", "account/account"}};
        // These bridge methods load their route in the same WebView. The method name is the
        // assertion message, so a failure names the method.
        for (String[] page : pages) {
            call(bridge, page[0]);
            assertEquals(page[0], STORE + page[1], shadowOf(webView).getLastLoadedUrl());
        }
        String[][] screens = {{"showRecommendations", "account/recommendations"}, {"showMoreApps", "information/apps"},
                {"showAboutUs", "information/about_us"}, {"showStreamSelection", "account/streams"}};
        // These methods instead start a new WebViewActivity with the route as its web_url.
        for (String[] screen : screens) {
            call(bridge, screen[0]);
            assertEquals(screen[0], STORE + screen[1], started(WebViewActivity.class).getStringExtra("web_url"));
        }
        // Given text and a link, showInviteFriend shares the link through a chooser instead of
        // loading the referral page.
        call(bridge, "showInviteFriend", "Join me", "https://invite.example/1");
        assertEquals("https://invite.example/1", shared().getStringExtra(Intent.EXTRA_TEXT));
        call(bridge, "shareProduct", "E-7", "Algebra", STORE + "product/product&product_id=7");
        assertEquals("Algebra", shared().getStringExtra(Intent.EXTRA_SUBJECT));
        call(bridge, "showFeedback");
        assertEquals(Intent.ACTION_SENDTO, shared().getAction());
        call(bridge, "showNotifications");
        started(NotificationActivity.class);
        call(bridge, "showStore");
        started(StoreActivity.class);
        call(bridge, "showMyLibrary", "video");
        assertEquals("video", started(LibraryActivity.class).getStringExtra("product_type"));

        // Starting a page shows a progress dialog, and the page's pageLoaded call dismisses it.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, STORE + "common/home", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        call(bridge, "pageLoaded");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        call(bridge, "syncData");
        // The sync runs off the main thread, so the test polls StoreServer for up to 200 × 25 ms =
        // 5 s until a getLibrary request arrives.
        for (int i = 0; i < 200 && StoreServer.state().calls("account/applogin/getLibrary").isEmpty(); i++) {
            Thread.sleep(25);
        }
        assertEquals(customerId, StoreServer.state().calls("account/applogin/getLibrary").get(0).get("customer_id"));

        // Logout sends the user to LoginMainActivity and clears the saved login.
        call(bridge, "logout");
        started(LoginMainActivity.class);
        assertFalse(SessionPrefs.getInstance(app).isLoggedIn());
        call(bridge, "backPressed");
        assertTrue(activity.isFinishing());
    }

    /** The intent offered in the last chooser the page opened. */
    private Intent shared() {
        // Sharing wraps the real intent in an ACTION_CHOOSER intent, which carries it in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
