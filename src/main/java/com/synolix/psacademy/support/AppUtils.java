/*
 * Static helpers and app-wide state for the app: form POST requests, an event queue, navigation to
 * screens and store pages, library file lookup, and values kept in SessionPrefs. Events are added
 * to a JSON array saved under OFFLINE_EVENTS while holding eventLock, and one daemon thread posts
 * that array to the server one event at a time. init must run before the helpers that take no
 * Context. Until it does, recordEvent only logs, getViewMode reports "GridView", and setMenuItems
 * keeps the list in memory only. The public static fields hold state that screens set and read
 * between each other, such as the open book's reading start and the live class being joined.
 */
package com.synolix.psacademy.support;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.synolix.psacademy.R;
import com.synolix.psacademy.SynolixApplication;
import com.synolix.psacademy.activity.LibraryActivity;
import com.synolix.psacademy.activity.LoginMainActivity;
import com.synolix.psacademy.activity.NotificationActivity;
import com.synolix.psacademy.activity.StoreActivity;
import com.synolix.psacademy.activity.WebViewActivity;
import com.synolix.psacademy.model.Session;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * This class works as a utility class where various application specific
 * variables, configuration values and static methods are added.
 */

public final class AppUtils {
    /**
     * One toast shared by every showToast call, so a visible message has its text replaced instead
     * of a second toast queuing behind it.
     */
    static Toast toast = null;
    /**
     * Base URL for cached images; setImageCacheUrl replaces it, and setMenuItems saves the current
     * value as image_base_url.
     */
    public static String imageCacheUrl = "https://static.demoshop.example/image/cache/";
    static String loginSource = "";

    /**
     * Permission groups checked together with hasPermissions, which answers true only when every
     * entry in the array is granted.
     */
    public static final String[] readStoragePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] locationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static final String[] allPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Drawable ids in the order storage, phone, location.
     */
    public static final int[] permissionIcons = {
            R.drawable.ic_storage,
            R.drawable.ic_phone,
            R.drawable.ic_location
    };

    public static final int[] toolIcons = {
            R.drawable.ic_edit_color,
            R.drawable.ic_highlight_color,
            R.drawable.ic_bookmark_color,
            R.drawable.ic_print_color
    };

// ------------------------------------------------------------------------------------ //
// -------------------------------------- Methods --------------------------------------- //
// ------------------------------------------------------------------------------------ //

    public static void showToast(String message, Context context) {
        // The view check only succeeds for a toast that still has a view on screen; then its text
        // is swapped in place and nothing new is shown.
        if (toast != null) {
            if(toast.getView() != null && toast.getView().isShown()){
                toast.setText(message);
                return;
            } else {
                // A toast that is no longer shown, or a text toast (no view from API 30), is
                // cancelled and dropped, so a new one is built with the caller's context.
                toast.cancel();
                toast = null;
            }
        }
        // LENGTH_LONG is used for every message; the new toast is kept so the next call can reuse
        // or cancel it.
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void setImageCacheUrl(String url) {
        imageCacheUrl = url;
    }

    public static void setLoginSource(String source) {
        loginSource = source;
    }

    public static String getLoginSource() {
        return loginSource;
    }

    private static final String TAG = AppUtils.class.getSimpleName();
    /**
     * Route prefixes: callers append a route such as "checkout/cart", giving an
     * index.php?route=checkout/cart page.
     */
    private static final String STORE = "https://www.store.example/index.php?route=";
    private static final String BOOKSTORE = "https://www.bookstore.example/index.php?route=";

    public static boolean streamsEnabled = false;
    public static boolean showLibraryGuide = true, showDrawerGuide = true;
    public static boolean isFirstProductStep = false, isSyncStep = false;
    public static boolean libraryRefreshPending = false, libraryReloadPending = false;

    /** Set when a book is opened; OnAppClearFromRecentService turns them into the reading time. */
    public static long pdfStartReadTime = 0;
    /**
     * Product id of the book opened by openBook, paired with pdfStartReadTime.
     */
    public static String pdfProductId;

    /** The live class being joined, copied from its Session by ZoomActivity. */
    public static String sessionName, sessionApiKey, sessionProductLink, sessionDefaultFormat, meetingId, zoomUserId, meetingPassword;

    /**
     * Application context set by init; it stays null until init runs, and the helpers that read it
     * check for that or rely on it.
     */
    private static Context appContext;
    /**
     * Drawer items kept in memory; logout sets this back to null.
     */
    private static List<HashMap<String, String>> menuItems;
    private static String searchQuery;
    /**
     * Guards every read-modify-write of the saved event queue, so recordEvent on any thread and
     * the sender thread never overwrite each other's changes.
     */
    private static final Object eventLock = new Object();
    /**
     * A single thread runs every send in submission order, so at most one sendPendingEvents loop
     * posts at a time. Because it is a daemon, a pending send never keeps the process alive.
     */
    private static final ExecutorService eventSender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "event-sender");
            thread.setDaemon(true);
            return thread;
        }
    });

    private AppUtils() {
    }

    /** Called by SynolixApplication, so that the helpers without a Context parameter have one. */
    public static void init(Context context) {
        // The application context is stored instead of the caller's, so an Activity passed in is
        // not held after it finishes.
        appContext = context.getApplicationContext();
    }

    // ---------------------------------------------------------------- network

    public static boolean isNetworkAvailable(Context context) {
        // A missing ConnectivityManager or no active network both count as offline.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * POSTs a form-encoded body and returns the response body. A connection failure or a non-2xx
     * reply throws.
     */
    public static String postRequest(Context context, String url, String formBody) throws IOException {
        // The connection is opened before the try, so a bad URL throws before there is anything to
        // disconnect.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Encoded before sending so the fixed-length header below matches the byte count and
            // not the character count.
            byte[] body = formBody.getBytes(StandardCharsets.UTF_8);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // 15 s to connect and 30 s to read; either one expiring throws an IOException to the
            // caller.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // With the length known up front, the body is streamed rather than buffered whole by
            // the connection.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            // Reading the status code waits for the reply; any code outside 200..299, such as 302
            // or 500, ends in the IOException below.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the body in 8 KB chunks until read returns -1 at end of stream.
            for (int read; (read = in.read(buffer)) != -1; ) {
                response.write(buffer, 0, read);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return response.toString("UTF-8");
        } finally {
            // Runs on success and on every exception, so the socket is released on both paths.
            connection.disconnect();
        }
    }

    /** Safe from any thread: the toast is posted to the main thread. */
    public static void showNoInternetMessage(Context context) {
        // Taken before posting, so the toast does not depend on the caller's Activity still being
        // alive when the main thread runs it.
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, "No Internet Connection. Please check your network and try again.", Toast.LENGTH_LONG).show();
            }
        });
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- events

    public static void trackEvent(String action, String label, String value) {
        // Every public tracking call funnels into recordEvent; the Context arguments of the
        // overloads are not used there.
        recordEvent(action, label, value, null, true);
    }

    public static void trackEvent(Context context, String action, String label, String value) {
        recordEvent(action, label, value, null, true);
    }

    public static void trackEvent(Context context, String action, String label, String value, String duration) {
        recordEvent(action, label, value, duration, true);
    }

    public static void trackClick(Context context, String item, String action, String screenName) {
        // For example, item "Cart", action "Open" and screen "Store" record event "Open_Click"
        // with label "Cart" and value "Store".
        recordEvent(action + "_Click", item, screenName, null, true);
    }

    public static void trackScreenView(Context context, String screenName) {
        // For screen views the value field carries the customer id read from SessionPrefs.
        recordEvent("Screen_View", screenName, SessionPrefs.getInstance(context).get("CUSTOMER_ID"), null, true);
    }

    public static void logOnlineEvent(String action, String label, String value, int seconds) {
        // The seconds become the event's duration text, so 90 is sent as "90".
        recordEvent(action, label, value, String.valueOf(seconds), true);
    }

    /** Kept until the next event sent while online. */
    public static void logOfflineEvent(String action, String label, String value, int seconds) {
        recordEvent(action, label, value, String.valueOf(seconds), false);
    }

    public static void saveOfflineEvent(String action, String label, String value) {
        // Queued with no duration; it goes out with the next event recorded with sendNow.
        recordEvent(action, label, value, null, false);
    }

    /** Events go to the store server only for a signed-in customer with a network. */
    public static boolean shouldTrackEvents(Context context) {
        return SessionPrefs.getInstance(context).isLoggedIn() && isNetworkAvailable(context);
    }

    /**
     * Every event joins the saved queue; when it may be sent now, the whole queue is posted in
     * order and each event leaves the queue once the server has taken it.
     */
    private static void recordEvent(String action, String label, String value, String duration, boolean sendNow) {
        // Logged before the appContext check, so an event raised before init still appears in the
        // log even though it is not saved.
        Log.i(TAG, "Event " + action + " | " + label + " | " + value + (duration == null ? "" : " | " + duration));
        final Context context = appContext;
        if (context == null) {
            return;
        }
        try {
            // Null label, value or duration are stored as "" so that sendPendingEvents can call
            // getString on all five keys without a JSONException.
            JSONObject event = new JSONObject();
            event.put("event", action);
            event.put("label", label == null ? "" : label);
            event.put("value", value == null ? "" : value);
            event.put("duration", duration == null ? "" : duration);
            // The time is fixed when the event is recorded, so an event sent later still carries
            // its original time.
            event.put("time", String.valueOf(System.currentTimeMillis()));
            synchronized (eventLock) {
                // With 500 events already saved, the oldest one is removed before the new one is
                // added, so the queue holds 500 again.
                JSONArray queue = pendingEvents(context);
                // A server that never takes them must not let saved events grow without end.
                while (queue.length() >= 500) {
                    queue.remove(0);
                }
                queue.put(event);
                SessionPrefs.getInstance(context).set("OFFLINE_EVENTS", queue.toString());
            }
        } catch (Exception e) {
            Log.e(TAG, "Event not saved", e);
            // A failure to build or save the event also skips sending, so nothing is posted for
            // it.
            return;
        }
        // With sendNow false, or when shouldTrackEvents says no, the event stays saved and leaves
        // with the next successful send.
        if (sendNow && shouldTrackEvents(context)) {
            eventSender.execute(new Runnable() {
                @Override
                public void run() {
                    sendPendingEvents(context);
                }
            });
        }
    }

    private static JSONArray pendingEvents(Context context) throws Exception {
        String saved = SessionPrefs.getInstance(context).get("OFFLINE_EVENTS");
        // Anything saved that does not start with "[" is treated as an empty queue, not a parse
        // error.
        return saved.startsWith("[") ? new JSONArray(saved) : new JSONArray();
    }

    private static void sendPendingEvents(Context context) {
        try {
            // Loops until the queue is empty or a post throws. The lock is held only while reading
            // and rewriting the queue, never during the network call, so recordEvent can keep
            // appending meanwhile.
            while (true) {
                JSONObject event;
                synchronized (eventLock) {
                    JSONArray queue = pendingEvents(context);
                    if (queue.length() == 0) {
                        return;
                    }
                    // Only the oldest event is read; it is sent first, which keeps the server's
                    // order the same as the recording order.
                    event = queue.getJSONObject(0);
                }
                // The customer id and the five event fields are URL-encoded. For example, label
                // "A&B" becomes "A%26B", so it cannot split the form body.
                StringBuilder body = new StringBuilder("customer_id=")
                        .append(URLEncoder.encode(SessionPrefs.getInstance(context).get("CUSTOMER_ID"), "UTF-8"))
                        .append("&login_source=android_app_PS_ACADEMY");
                for (String key : new String[]{"event", "label", "value", "duration", "time"}) {
                    body.append('&').append(key).append('=').append(URLEncoder.encode(event.getString(key), "UTF-8"));
                }
                // A thrown IOException or a non-2xx reply jumps to the catch below before the
                // removal, so the event stays at the head and is retried next time.
                postRequest(context, BOOKSTORE + "account/applogin/addEvent", body.toString());
                // The queue is read again because recordEvent may have saved more events during
                // the post; only the head, the one just sent, is removed.
                synchronized (eventLock) {
                    JSONArray queue = pendingEvents(context);
                    queue.remove(0);
                    SessionPrefs.getInstance(context).set("OFFLINE_EVENTS", queue.toString());
                }
            }
        } catch (Exception e) {
            // Only the message is logged; the remaining events stay saved for the next send.
            Log.w(TAG, "Events kept for later: " + e.getMessage());
        }
    }

    /**
     * Starts the signed-in customer's session: the customer's id (from the saved login when null)
     * goes with a session event, which also sends any events saved while offline. With syncNow
     * the store data is refreshed as well.
     */
    public static void startUserSession(Context context, String customerId, boolean syncNow) {
        // A null id falls back to the saved CUSTOMER_ID; an empty string is passed through
        // unchanged.
        if (customerId == null) {
            customerId = SessionPrefs.getInstance(context).get("CUSTOMER_ID");
        }
        // Sent through the normal queue, so it only posts when shouldTrackEvents is true, and it
        // takes the saved events along with it.
        trackEvent(context, "Session_Start", customerId, "");
        if (syncNow) {
            SynolixApplication.getInstance().refreshData(context);
        }
    }

    // ---------------------------------------------------------------- navigation

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context such as the application requires
        // FLAG_ACTIVITY_NEW_TASK; without it, startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens a page in the app's web view. */
    public static void openUrl(Context context, String url) {
        // WebViewActivity reads the page address from the "web_url" extra.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("web_url", url);
        start(context, intent);
    }

    public static void openEmailLogin(Activity activity) {
        openUrl(activity, BOOKSTORE + "account/login");
    }

    public static void openEmailSignin(Activity activity) {
        openUrl(activity, BOOKSTORE + "account/register");
    }

    /**
     * Opens the library of one product type. A sync or reload asked for by a web page
     * (libraryRefreshPending / libraryReloadPending) is passed on once.
     */
    public static void openLibrary(Context context, String productType) {
        Intent intent = new Intent(context, LibraryActivity.class);
        intent.putExtra("product_type", productType);
        // LibraryActivity is told to sync through "is_sync". A pending reload adds CLEAR_TOP, so
        // an existing LibraryActivity and the screens above it are replaced.
        intent.putExtra("is_sync", libraryRefreshPending);
        if (libraryReloadPending) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Both flags are cleared whether or not they were set, so the next openLibrary does not
        // repeat the sync or reload.
        libraryRefreshPending = false;
        libraryReloadPending = false;
        start(context, intent);
    }

    /**
     * After sign-in and the permissions: the library opens and the login screen closes.
     */
    public static void onPermissionsGranted(Context context) {
        start(context, new Intent(context, LibraryActivity.class));
        // Message 0 to the login screen's handler is sent after the library start is requested.
        LoginMainActivity.finishHandler.sendEmptyMessage(0);
    }

    public static void openStore(Context context) {
        start(context, new Intent(context, StoreActivity.class));
    }

    public static void openMyOrders(Context context) {
        openUrl(context, STORE + "account/order");
    }

    public static void openCart(Context context) {
        openUrl(context, STORE + "checkout/cart");
    }

    public static void openRecommendations(Context context) {
        openUrl(context, STORE + "account/recommendations");
    }

    public static void openSearchResult(Context context, String keyword) {
        try {
            // The keyword is encoded as a query value; for example "maths paper" becomes
            // "maths+paper".
            openUrl(context, BOOKSTORE + "product/search&filter_name=" + URLEncoder.encode(keyword, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new AssertionError(e);
        }
    }

    public static void showMoreApps(Context context) {
        openUrl(context, STORE + "information/apps");
    }

    public static void showAboutUs(Context context) {
        openUrl(context, STORE + "information/about_us");
    }

    public static void showStreamSelection(Context context) {
        openUrl(context, STORE + "account/streams");
    }

    public static void showNotifications(Context context) {
        start(context, new Intent(context, NotificationActivity.class));
    }

    public static void showFeedback(Context context) {
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@bookstore.example"));
        mail.putExtra(Intent.EXTRA_SUBJECT, "Feedback on " + context.getString(R.string.app_name));
        start(context, Intent.createChooser(mail, "Send Feedback Via :"));
    }

    /** Forgets the customer and returns to the login screen with nothing behind it. */
    public static void logout(Context context) {
        SessionPrefs.getInstance(context).logout();
        // Drops the previous customer's drawer items held in memory; the copy saved by
        // setMenuItems is not touched here.
        menuItems = null;
        Intent intent = new Intent(context, LoginMainActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity of the task, so Back cannot
        // return to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** A push message's activity_name: a class of the app's activity package, or a full name. */
    public static Class getActivityClass(String name) {
        try {
            // A name with no dot is looked up in the app's activity package; for example
            // "StoreActivity" resolves to com.synolix.psacademy.activity.StoreActivity.
            Class<?> type = Class.forName(name.contains(".") ? name : "com.synolix.psacademy.activity." + name);
            // Classes that exist but are not Activities give null, the same result as an unknown
            // name.
            return Activity.class.isAssignableFrom(type) ? type : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * A new message adds one to the unread count; a screen opened from a message takes one off.
     */
    public static void updateNotificationState(Context context, boolean isNew) {
        SessionPrefs prefs = SessionPrefs.getInstance(context);
        int unread = prefs.getInt("UNREAD_NOTIFICATION");
        prefs.set("NEW_NOTIFICATION", isNew ? "1" : "0");
        // For example, with 3 unread, a new message gives 4; with 0 unread, an opened message
        // stays at 0 rather than going negative.
        prefs.set("UNREAD_NOTIFICATION", isNew ? unread + 1 : Math.max(0, unread - 1));
    }

    // ---------------------------------------------------------------- dialogs and images

    /** The dialog's views exist once it is shown. */
    public static AlertDialog createAlertDialog(Context context, int layout) {
        return new AlertDialog.Builder(context).setView(layout).create();
    }

    /** Icon, title, message and a one-button bar (dialog_one_button, hidden until asked for). */
    public static AlertDialog createAlertBox(Context context) {
        return createAlertDialog(context, R.layout.alert_box);
    }

    /**
     * Synchronized so that two first callers cannot both configure the shared ImageLoader
     * singleton.
     */
    public static synchronized ImageLoader getImageLoader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
            // Disk cache files are named by FileNameExtractor, so each cached image file is named
            // after the last path segment of its URL.
            loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .diskCacheFileNameGenerator(new FileNameExtractor())
                    .defaultDisplayImageOptions(options)
                    .build());
        }
        return loader;
    }

    // ---------------------------------------------------------------- files and library

    /** The app's storage directory, ending with a separator. */
    public static String getStoragePath(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, and then the
        // internal files directory is used instead.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return base.getAbsolutePath() + File.separator;
    }

    /** Library cache files and downloaded books, ending with a separator. */
    public static String getLibraryDirectory(Context context) {
        File directory = new File(getStoragePath(context), "library");
        // Called on every lookup; when the directory already exists this changes nothing, and its
        // result is not checked.
        directory.mkdirs();
        return directory.getAbsolutePath() + File.separator;
    }

    /** Where the file behind a product link is kept on the device. */
    public static String getLocalFilePath(Context context, String productLink) {
        String name = Uri.parse(productLink).getLastPathSegment();
        // The hash prefix separates links that end in the same file name. For example, a link
        // ending in "/book.pdf" whose hashCode is 255 gives "ff_book.pdf"; a negative hashCode
        // gives an eight-digit hex prefix.
        return getLibraryDirectory(context) + Integer.toHexString(productLink.hashCode()) + "_" + (name == null ? "book" : name);
    }

    /** Reads a library cache file: Base64 of JSON text. */
    private static JSONObject readLibraryFile(Context context, String fileName) throws Exception {
        FileInputStream in = new FileInputStream(getLibraryDirectory(context) + fileName);
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            content.write(buffer, 0, read);
        }
        in.close();
        // The file bytes are Base64 text. They are decoded to raw bytes, read as UTF-8, and parsed
        // as one JSON object.
        return new JSONObject(new String(Base64.decode(content.toByteArray(), Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    /**
     * One name per page of the library (the "name" of each entry of its outer "products" list,
     * or of the bundle's pages); empty when the library has not been synced.
     */
    public static List<String> getLibraryTabNames(Context context, String productType, String comboProductId) {
        List<String> names = new ArrayList<>();
        try {
            JSONArray pages;
            if (comboProductId != null && !comboProductId.isEmpty()) {
                pages = readLibraryFile(context, "app_library_combo_products.json").getJSONArray(comboProductId);
            } else {
                // Runs of spaces and commas in the product type become one underscore, so "Exam
                // Papers, Notes" reads "Exam_Papers_Notes_app_library.json".
                pages = readLibraryFile(context, productType.replaceAll("(\\s|,)+", "_") + "_app_library.json").getJSONArray("products");
            }
            for (int i = 0; i < pages.length(); i++) {
                // optString gives "" for an entry without a name, so the list still has one
                // element per page.
                names.add(pages.getJSONObject(i).optString("name"));
            }
        } catch (Exception e) {
            // A missing file, bad Base64, bad JSON or a missing key all end here and return the
            // names gathered so far.
            Log.i(TAG, "No library pages for " + productType + ": " + e.getMessage());
        }
        return names;
    }

    public static boolean isComboProductSynced(Context context, String productId) {
        try {
            // The combo file maps product ids to their pages; any failure to read it counts as not
            // synced.
            return readLibraryFile(context, "app_library_combo_products.json").has(productId);
        } catch (Exception e) {
            return false;
        }
    }

    /** Removes an expired product's file and cached cover from the device. */
    public static void removeExpiredProduct(Context context, String productLink, String imageUrl, String productId) {
        if (productLink != null && !productLink.isEmpty()) {
            // The deletion result is ignored, so a file that is already gone is not an error.
            new File(getLocalFilePath(context, productLink)).delete();
        }
        ImageLoader loader = getImageLoader(context);
        // The cover is removed from both the memory and disk caches, so a later display does not
        // find it in either.
        MemoryCacheUtils.removeFromCache(imageUrl, loader.getMemoryCache());
        DiskCacheUtils.removeFromCache(imageUrl, loader.getDiskCache());
        Log.i(TAG, "Expired product removed: " + productId);
    }

    /**
     * Opens a downloaded book in the device's reader and starts its reading time.
     */
    public static void openBook(Context context, Session book) {
        File file = new File(getLocalFilePath(context, book.getProductLink()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Books whose default format is "flash" get the shockwave MIME type, and every other
        // format opens as a PDF.
        intent.setDataAndType(Uri.fromFile(file), "flash".equals(book.getDefaultFormat()) ? "application/x-shockwave-flash" : "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            start(context, intent);
            // The reading-time fields are set only after start returns, so a book that could not
            // be opened does not start a reading time.
            pdfProductId = book.getProductId();
            pdfStartReadTime = System.currentTimeMillis();
        } catch (RuntimeException e) {
            Toast.makeText(context, "No app found to open this book", Toast.LENGTH_LONG).show();
        }
    }

    // ---------------------------------------------------------------- saved state

    /** "GridView" or "ListView"; grid until the user picks list. */
    public static String getViewMode() {
        String mode = appContext == null ? "0" : SessionPrefs.getInstance(appContext).get("VIEW_MODE");
        // Any saved value other than exactly "ListView", including the "0" used when init has not
        // run, yields "GridView".
        return mode.equals("ListView") ? "ListView" : "GridView";
    }

    public static void saveViewMode(String viewMode) {
        // Requires init to have run: appContext is passed straight to SessionPrefs.getInstance.
        SessionPrefs.getInstance(appContext).set("VIEW_MODE", viewMode);
    }

    public static String getSearchQuery() {
        return searchQuery;
    }

    public static void setSearchQuery(String query) {
        searchQuery = query;
    }

    /** The drawer's library items (text, left_drawer_icon, product_type); null until set. */
    public static List<HashMap<String, String>> getDrawerMenuItems() {
        return menuItems;
    }

    /**
     * Also saved for the signed-in customer with the image base URL, which is how StoreActivity
     * finds them after a restart.
     */
    public static void setMenuItems(List<HashMap<String, String>> items) {
        menuItems = items;
        // A null list clears only the in-memory copy; the previously saved menu_items remain.
        if (appContext != null && items != null) {
            SessionPrefs prefs = SessionPrefs.getInstance(appContext);
            prefs.set("customerId", prefs.get("CUSTOMER_ID"));
            prefs.set("image_base_url", AppUtils.imageCacheUrl);
            // Stored as Gson JSON text, a list of string-to-string maps.
            prefs.set("menu_items", new Gson().toJson(items));
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            // Returns 0 when the package lookup fails; ForceUpdateChecker compares this number
            // with the configured version codes.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** This installation's id, made once and kept. */
    public static String getAppId(Context context) {
        SessionPrefs prefs = SessionPrefs.getInstance(context);
        String id = prefs.get("INSTALLATION_ID");
        // A saved "0" means no id yet; a random UUID is then stored once and returned on every
        // later call.
        if (id.equals("0")) {
            id = UUID.randomUUID().toString();
            prefs.set("INSTALLATION_ID", id);
        }
        return id;
    }
}
