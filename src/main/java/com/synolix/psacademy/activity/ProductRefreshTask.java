/*
 * Chooses between the copy on disk and the server. If the wanted data is present and no sync was
 * asked for, it only restores the saved menu. Otherwise it fetches either one bundle, merged into
 * the shared bundle file, or the whole library, one file per type, then saves and restores the
 * menu prefs. read and write are the only file access, so every cache file is Base64 of UTF-8
 * JSON.
 */
package com.synolix.psacademy.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synolix.psacademy.support.AppUtils;
import com.synolix.psacademy.support.SessionPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Syncs the customer's library from the store server and writes the cache files the library
 * screens read from AppUtils.getLibraryDirectory, each holding Base64 of its JSON text:
 * "<type>_app_library.json" per library type ({"products":[page, ...]}, a page being
 * {"name": tab name, "products": [product, ...]}), and for a bundle its pages under its id in
 * "app_library_combo_products.json". The sync also saves the drawer menu and the image base.
 * Without performSync, a library (or bundle) already on the device is used as it is. The result is
 * null when the library is ready, otherwise the error, which is shown as a toast.
 */
public class ProductRefreshTask extends AsyncTask<Void, Void, String> {
    private static final String LIBRARY_URL = "https://www.bookstore.example/index.php?route=account/applogin/getLibrary";
    private static final String COMBO_URL = "https://www.bookstore.example/index.php?route=account/applogin/getComboProducts";
    private static final String COMBO_FILE = "app_library_combo_products.json";

    private final Context context;
    /**
     * performSync forces a fetch, and isComboSynced tells whether the bundle named by
     * comboProductId is already stored.
     */
    private final boolean performSync, isComboSynced;
    private final String comboProductId;

    public ProductRefreshTask(Context context, boolean performSync, String comboProductId, boolean isComboSynced) {
        this.context = context;
        this.performSync = performSync;
        this.comboProductId = comboProductId;
        this.isComboSynced = isComboSynced;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String directory = AppUtils.getLibraryDirectory(context);
        // For the whole library, the ebook file alone counts as proof that it is on disk. For a
        // bundle, the caller's flag decides.
        boolean onDevice = comboProductId == null ? new File(directory + "ebook_app_library.json").exists() : isComboSynced;
        if (onDevice && !performSync) {
            restoreMenu();
            return null;
        }
        // The network is checked only after the disk case, so stored data works offline.
        if (!AppUtils.isNetworkAvailable(context)) {
            return "No internet connection. Please connect and sync your library.";
        }
        try {
            String customerId = SessionPrefs.getInstance(context).get("CUSTOMER_ID");
            String body = "customer_id=" + URLEncoder.encode(customerId, "UTF-8")
                    + "&login_source=" + URLEncoder.encode("android_app_PS_ACADEMY", "UTF-8");
            // File names are appended straight to directory, which therefore has to end with a
            // separator.
            new File(directory).mkdirs();
            if (comboProductId != null) {
                JSONObject reply = new JSONObject(AppUtils.postRequest(context, COMBO_URL, body + "&combo_product_id=" + URLEncoder.encode(comboProductId, "UTF-8")));
                if (!reply.optBoolean("status")) {
                    // The server's own message is shown when it sends one.
                    return reply.optString("messageStatus", "The bundle could not be loaded.");
                }
                File comboFile = new File(directory + COMBO_FILE);
                // The existing file is read and merged, so other bundles stay stored and only this
                // id's pages are replaced.
                JSONObject bundles = comboFile.exists() ? new JSONObject(read(comboFile)) : new JSONObject();
                bundles.put(comboProductId, reply.getJSONArray("products"));
                write(comboFile, bundles.toString());
            } else {
                JSONObject reply = new JSONObject(AppUtils.postRequest(context, LIBRARY_URL, body));
                if (!reply.optBoolean("status")) {
                    return reply.optString("messageStatus", "The library could not be loaded.");
                }
                JSONObject libraries = reply.getJSONObject("libraries");
                for (Iterator<String> types = libraries.keys(); types.hasNext(); ) {
                    String type = types.next();
                    JSONObject library = new JSONObject().put("products", libraries.getJSONArray(type));
                    // Runs of spaces or commas become one underscore, so the type "audio book,
                    // notes" is written as audio_book_notes_app_library.json.
                    write(new File(directory + type.replaceAll("(\\s|,)+", "_") + "_app_library.json"), library.toString());
                }
                JSONArray menuItems = reply.optJSONArray("menu_items");
                // The customer id is saved with the menu so restoreMenu can refuse a menu saved
                // for someone else.
                context.getSharedPreferences("kk_shared_prefs", Context.MODE_PRIVATE).edit()
                        .putString("customerId", customerId)
                        .putString("image_base_url", reply.optString("image_base_url", AppUtils.imageCacheUrl))
                        .putString("menu_items", menuItems == null ? "[]" : menuItems.toString())
                        .apply();
                // apply updates the in-memory prefs at once, so restoreMenu reads the values just
                // saved even before they reach disk.
                restoreMenu();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            // Any network, JSON or file error ends in this generic message.
            return "Library sync failed, please try again.";
        }
    }

    @Override
    protected void onPostExecute(String error) {
        // Runs on the main thread; a null result means success and shows nothing.
        if (error != null) {
            AppUtils.showToast(error, context);
        }
    }

    /**
     * Puts the saved drawer menu and image base in place, when they were saved for this customer.
     */
    private void restoreMenu() {
        android.content.SharedPreferences saved = context.getSharedPreferences("kk_shared_prefs", Context.MODE_PRIVATE);
        String menuItems = saved.getString("menu_items", null);
        // A menu saved under another customer id is ignored, and AppUtils keeps what it had.
        if (menuItems != null && SessionPrefs.getInstance(context).get("CUSTOMER_ID").equals(saved.getString("customerId", null))) {
            AppUtils.setImageCacheUrl(saved.getString("image_base_url", AppUtils.imageCacheUrl));
            // Gson reads the saved JSON array into a list of string maps.
            List<HashMap<String, String>> items = new Gson().fromJson(menuItems, new TypeToken<ArrayList<HashMap<String, String>>>() {
            }.getType());
            AppUtils.setMenuItems(items);
        }
    }

    private static String read(File file) throws Exception {
        // Decoding accepts the line breaks that Base64.DEFAULT puts in when writing.
        return new String(Base64.decode(Files.readAllBytes(file.toPath()), Base64.DEFAULT), "UTF-8");
    }

    private static void write(File file, String json) throws Exception {
        // The file is overwritten, not appended to.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.encode(json.getBytes("UTF-8"), Base64.DEFAULT));
        }
    }
}
