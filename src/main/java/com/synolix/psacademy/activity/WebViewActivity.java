/*
 * Shows a web page in an embedded WebView and lets the page drive native screens through a
 * JavaScript bridge registered as "WebApp". onCreate does the work only when customerId is set: it
 * configures the WebView, picks the URL from the "web_url" extra or the intent data, and POSTs a
 * form body carrying the customer id and source to it. Three paths dismiss one shared progress
 * dialog: the chrome client at 100% progress, the page's pageLoaded call, and RefreshTask. When a
 * product is opened, startTime and productId are set so onBackPressed can report how long it
 * stayed open.
 */
package com.synolix.psacademy.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.synolix.psacademy.R;
import com.synolix.psacademy.support.AppUtils;
import com.synolix.psacademy.support.SessionPrefs;

import java.text.DecimalFormat;

import org.apache.commons.lang3.text.WordUtils;
import org.apache.http.util.EncodingUtils;

public class WebViewActivity extends MainFoundationActivity {

    private WebView webView;
    /**
     * Stays null when the intent has neither a "web_url" extra nor data, which makes onCreate
     * close the activity without loading anything.
     */
    private String url = null;
    private String screenName = "WebView";
    private ProgressDialog progressDialog;
    /**
     * Non-null only when opened with a "product_id" extra, which switches onBackPressed to timing
     * and closing instead of history navigation.
     */
    private String productId;
    private String productTypeLabel;
    /**
     * Bound to the main looper so bridge methods, which the WebView calls off the UI thread, can
     * post WebView calls back to it.
     */
    private Handler mHandler;
    /**
     * Open time in milliseconds; zeroed on back so the close event is tracked at most once.
     */
    private long startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // customerId comes from the base activity; when it is null nothing is set up, so no layout
        // or WebView exists for this activity.
        if (customerId!=null) {

            if(getIntent().hasExtra("BY_NOTIFICATION"))
            {
                AppUtils.updateNotificationState(this,false);
            }

            if (getIntent().hasExtra("web_url")) {
                url = getIntent().getStringExtra("web_url");
            } else if (getIntent().getData() != null) {
                url = getIntent().getData().toString();
            }
            setContentView(R.layout.web_view);

            mHandler = new Handler(Looper.getMainLooper());


            webView = findViewById(R.id.web_page_display);
            final WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
            webSettings.setSupportMultipleWindows(false);
            webSettings.setSupportZoom(false);
            webSettings.setSaveFormData(false);
            // Hardware layers on KitKat and newer, software layers below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setAppCacheEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSettings.setUseWideViewPort(true);
            webSettings.setEnableSmoothTransition(true);


            // Tags the user agent so the server can tell app traffic apart, e.g. "
            // [<package>/web_app/<versionName>]"; if the package lookup throws, the version part
            // is left out.
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                webSettings.setUserAgentString(webSettings.getUserAgentString() + " [" + pInfo.packageName + "/web_app/" + pInfo.versionName + "]");
            } catch (Exception e) {
                e.printStackTrace();
                webSettings.setUserAgentString(webSettings.getUserAgentString() + " [" + getPackageName() + "/web_app]");
            }



            // Clears the cache and history only when the "clear_web_view_cache" flag is "0", then
            // sets it to "1" so this runs once until something resets the flag.
            if(SessionPrefs.getInstance(this).get("clear_web_view_cache").equals("0"))
            {
                webView.clearCache(true);
                webView.clearHistory();
                SessionPrefs.getInstance(this).set("clear_web_view_cache","1");
            }

            // Registered before any load so the first page already sees window.WebApp.
            webView.addJavascriptInterface(new WebAppInterface(this), "WebApp");
            webView.requestFocus(View.FOCUS_DOWN);
            progressDialog = new ProgressDialog(this);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    try {
                        // Dismisses only at full progress and only while the activity is alive,
                        // since dismissing a dialog of a finishing activity can throw; any other
                        // exception is logged.
                        if (newProgress == 100 && progressDialog.isShowing() && !isFinishing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            if (getIntent().hasExtra("product_id")) {

                startTime = System.currentTimeMillis();
                productId = getIntent().getStringExtra("product_id");
                // Turns the type into a label, e.g. "video_course" → "video course" → "Video
                // Course", tracked as "Video_Course_Open".
                productTypeLabel = getIntent().getStringExtra("product_type").replace("_", " ");
                productTypeLabel = WordUtils.capitalize(productTypeLabel);

                AppUtils.trackEvent(this, productTypeLabel.replace(" ", "_") + "_Open", productId, customerId);

                progressDialog.setMessage("Preparing " + productTypeLabel + "... Please wait...");
            } else {
                progressDialog.setMessage("Opening Page... Please wait...");
            }
            progressDialog.setCancelable(false);
            if (url != null) {
                // The body starts with "&" and is built as key=value pairs, e.g. customerId "42"
                // with no extras gives "&customer_id=42&page_type=web_app&source=" plus the
                // default source tag.
                String sourcePostUrl = "&customer_id=" + customerId + "&page_type=web_app";

                if (getIntent().hasExtra("source")) {
                    sourcePostUrl = sourcePostUrl + "&source=" + getIntent().getStringExtra("source");
                } else {
                    sourcePostUrl = sourcePostUrl + "&source=" + "android_app_DEMO_SCHOOL";
                }
                // The "product_type[]" extra is appended as given, so it must already be a
                // key=value fragment.
                if (getIntent().hasExtra("product_type[]")) {
                    sourcePostUrl = sourcePostUrl + "&" + getIntent().getStringExtra("product_type[]");
                }

                webView.postUrl(url,EncodingUtils.getBytes(sourcePostUrl,"UTF-8"));


                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);

                        String myLibraryLink = "/mylibrary";

                        // Any navigation to a "/mylibrary" URL leaves the web view: it marks the
                        // library for refresh and reload, opens the native ebook library, destroys
                        // the WebView and finishes.
                        if(url.contains(myLibraryLink)) {
                            if (!isFinishing())
                                progressDialog.dismiss();
                            AppUtils.libraryRefreshPending=true;
                            AppUtils.libraryReloadPending=true;
                            AppUtils.openLibrary(WebViewActivity.this, "ebook");
                            webView.destroy();
                            finish();
                        }
                        else if (!progressDialog.isShowing() && !isFinishing()) {
                            progressDialog.show();
                        }
                    }
                });
            } else {
                // Without a URL there is nothing to show, so the activity closes at once.
                webView.destroy();
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackScreenView(this, screenName);
    }

    @Override
    protected void onRefreshRequested() {
        if (AppUtils.isNetworkAvailable(this)) {
            AppUtils.trackEvent(this, "REFRESH", customerId, "");
            new RefreshTask(this, true).execute();
        } else {
            AppUtils.showNoInternetMessage(this);
        }
    }

    @Override
    public void onBackPressed() {

        // For a product view, back always closes the screen and logs the time open instead of
        // stepping back through the page history.
        if (productId != null) {

            if(startTime>0) {
                // Minutes with up to five decimals, e.g. 12,345 ms → 0.20575 → "0.20575"; 90,000
                // ms → "1.5".
                double diff = (System.currentTimeMillis() - startTime) / 60000.0;
                DecimalFormat df = new DecimalFormat("#.#####");
                String duration = df.format(diff);

                Log.i(productTypeLabel.replace(" ", "_") + "_Close", productId + " (Time : " + duration + " Minutes)");
                AppUtils.trackEvent(this, productTypeLabel.replace(" ", "_") + "_Close", productId, customerId, duration);


            }
            startTime = 0;

            if (webView != null) {
                webView.destroy();
            }
        } else {
            // Outside product mode back steps through the WebView history first and only leaves
            // once there is nothing to go back to.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return;
            } else {
                super.onBackPressed();
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog does not outlive its window when the activity is torn down
        // while it is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Methods the page calls through window.WebApp; they run on the WebView's bridge thread, so
     * those that touch the WebView post to mHandler.
     */
    private class WebAppInterface {
        Context mContext;

        public WebAppInterface(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void backPressed() {
            // onBackPressed touches the WebView and finishes the activity, so it is posted to the
            // main thread rather than run on the bridge thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }

        @JavascriptInterface
        public void showRecommendations() {
            AppUtils.openRecommendations(mContext);
        }

        @JavascriptInterface
        public void showWishlist() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("https://www.store.example/index.php?route=account/wishlist");
                }
            });
            AppUtils.trackEvent(mContext, "WISHLIST", customerId, "");
        }

        @JavascriptInterface
        public void showWhatsnew() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("https://www.store.example/index.php?route=information/whatsnew");
                }
            });
            AppUtils.trackEvent(mContext, "WHAT'S NEW", customerId, "");
        }

        @JavascriptInterface
        public void showInviteFriend() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("https://www.store.example/index.php?route=account/referral");
                }
            });
        }

        @JavascriptInterface
        public void showInviteFriend(String subject, String shareContent) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
            mContext.startActivity(Intent.createChooser(shareIntent, "Invite & Earn Via :"));
            AppUtils.trackEvent(mContext, "Invite_n_Earn", customerId, "");
        }

        @JavascriptInterface
        public void showCart() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("https://www.store.example/index.php?route=checkout/checkout");
                }
            });
            AppUtils.trackEvent(mContext, "CART", customerId, "");
        }

        @JavascriptInterface
        public void showMoreApps() {
            AppUtils.showMoreApps(mContext);
        }

        @JavascriptInterface
        public void syncData() {
            onRefreshRequested();
        }

        @JavascriptInterface
        public void showNotifications() {
            AppUtils.showNotifications(mContext);
        }

        @JavascriptInterface
        public void showFeedback() {
            AppUtils.showFeedback(mContext);
        }

        @JavascriptInterface
        public void showSettings() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("https://www.store.example/index.php?route=account/settings");
                }
            });
            AppUtils.trackEvent(mContext, "Settings", customerId, "");
        }

        @JavascriptInterface
        public void pageLoaded() {
            // Lets the page close the progress dialog itself when its own content is ready.
            progressDialog.dismiss();
        }

        @JavascriptInterface
        public void shareProduct(String ebookCode, String productName, String productUrl) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, productName);
            shareIntent.putExtra(Intent.EXTRA_TEXT, productUrl);
            mContext.startActivity(Intent.createChooser(shareIntent, "Share this Product Via :"));
            AppUtils.trackEvent(mContext, "Product_Share", ebookCode, customerId);
        }

        @JavascriptInterface
        public void showProfile() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("https://www.store.example/index.php?route=account/account");
                }
            });
            AppUtils.trackEvent(mContext, "Profile", customerId, "");
        }

        @JavascriptInterface
        public void showMyLibrary(final String myLibraryItem) {
            AppUtils.openLibrary(mContext, myLibraryItem);
        }

        @JavascriptInterface
        public void showAboutUs() {
            AppUtils.showAboutUs(mContext);
        }

        @JavascriptInterface
        public void logout() {
            AppUtils.logout(mContext);
        }
        @JavascriptInterface
        public void showStreamSelection() {
            AppUtils.showStreamSelection(mContext);
        }
        @JavascriptInterface
        public void showStore() {
            AppUtils.openStore(mContext);
        }


    }


    /**
     * Runs a product sync and then makes sure the shared progress dialog is gone once it ends,
     * whatever error string it reports.
     */
    private class RefreshTask extends ProductRefreshTask {

        public RefreshTask(Context context, boolean performSync) {
            super(context, performSync, null, false);
        }

        @Override
        protected void onPostExecute(String error) {
            super.onPostExecute(error);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
