/*
 * Shows the user's purchased products (e-books, test preparations, videos and bundled packages) as
 * a tabbed library or as a single list, and opens, downloads or removes them. onCreate wires the
 * views and asks for storage permission. A grant starts LibraryRefreshTask, whose onPostExecute
 * builds the pager tabs, the empty states and the drawer, or starts LoadDownloadedProductsTask for
 * "downloaded_" types. Item taps arrive through onItemClick and onItemLongClick and end in
 * openProduct, which opens a local file, starts DownloadFileService with a DownloadFileReceiver,
 * or launches a web or video screen. The tasks, the pager adapter and the click handlers share
 * productType, the static listViewMode, tabCount and showStoreTab.
 */
package com.synolix.psacademy.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synolix.psacademy.R;
import com.synolix.psacademy.adapter.BookListAdapter;
import com.synolix.psacademy.adapter.DrawerMenuAdapter;
import com.synolix.psacademy.components.Button;
import com.synolix.psacademy.components.LibraryAutofitRecyclerView;
import com.synolix.psacademy.components.LibrarySlidingTabStrip;
import com.synolix.psacademy.components.RateAppConfig;
import com.synolix.psacademy.dialogs.PermissionDialog;
import com.synolix.psacademy.dialogs.PermissionRequester;
import com.synolix.psacademy.dialogs.ProductRatingDialog;
import com.synolix.psacademy.library.LibraryFragment;
import com.synolix.psacademy.library.LibraryStoreOfferFragment;
import com.synolix.psacademy.listeners.ItemListener;
import com.synolix.psacademy.model.DatabaseHelper;
import com.synolix.psacademy.model.Session;
import com.synolix.psacademy.services.DownloadFileService;
import com.synolix.psacademy.services.OnAppClearFromRecentService;
import com.synolix.psacademy.support.AppUtils;
import com.synolix.psacademy.support.ForceUpdateChecker;
import com.synolix.psacademy.support.SessionPrefs;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Item taps come back through the ItemListener methods, because this activity is handed as
 * bookClickListener to every BookListAdapter, LibraryFragment and DrawerMenuAdapter it creates.
 * The permission callbacks decide when the library is first loaded, and onForceUpdateRequired
 * shows the blocking update dialog.
 */
public class LibraryActivity extends MainFoundationActivity implements PermissionRequester.Callback, ItemListener, ForceUpdateChecker.UpdateListener {
    private final String TAG = LibraryActivity.class.getName();

    /**
     * Holds the search results and the "downloaded_" lists. The normal tabbed library lives in
     * viewPager, and the search and back handlers switch visibility between the two.
     */
    private LibraryAutofitRecyclerView bookRecyclerView;
    private LinearLayout bottomNavigationLayout;
    private ProgressBar progressBar, downloadProgressBar;
    private ImageView viewModeToggle;
    private ImageView emptyImageView;
    /**
     * emptyActionButton sits on the empty-state page of viewFlipper. Its label comes from
     * showEmptyState, and OnNoProductButtonClick decides what a tap does from productType. The
     * bottom navigation buttons are restyled by highlightActiveTab, resetTabStyles and
     * disableAllTabs.
     */
    private Button emptyActionButton, ebookButton, testPreparationButton, studyPackagesButton, videoButton, storeButton, recommendationButton;
    private TextView emptyTitleText, emptySubText, downloadPercentText;
    /**
     * Child 0 holds the library content and child 1 the empty state filled by showEmptyState.
     * Child 2 is shown when LibraryRefreshTask finds no tabs for a product type that has no
     * empty-state text of its own.
     */
    private ViewFlipper viewFlipper;

    private ActionBarDrawerToggle drawerToggle;
    /**
     * Static, so whichever LibraryActivity instance ran onCreate last owns it. A filtered package
     * view is a second instance of this class and overwrites the value of the first.
     */
    public static DrawerLayout drawerLayout;
    private Toolbar mToolbar, searchToolbar;
    private DrawerMenuAdapter drawerAdapter;
    private ExpandableListView drawerMenuList;
    private ViewPager viewPager;
    protected LibrarySlidingTabStrip tabStrip;

    private LinearLayout promotionalWidget;
    private TextView promotionalNameText;

    /**
     * Stays null until LibraryRefreshTask.onPostExecute builds the tabs. The view-mode toggle and
     * ViewModeSwitchTask read its fragments array, and any null access in the toggle handler is
     * caught.
     */
    private LibraryPagerAdapter pagerAdapter;

    private PermissionRequester mPermissionHandler;
    private PermissionDialog mDialogHandler;

    /**
     * Each download start replaces downloadDialog. DownloadFileReceiver dismisses whatever dialog
     * the field holds when the service reports back. updateDialog is set by onForceUpdateRequired
     * and checked again in onResume.
     */
    private Dialog downloadDialog, updateDialog;

    private ItemListener bookClickListener;
    private BookListAdapter libraryAdapter;
    /**
     * Filled by LoadProductsTask from a background thread and never cleared here. The search
     * action loads it only when it is empty, so a second search reuses the same list.
     */
    private List<Session> products = new ArrayList<>();
    private BookListAdapter downloadedAdapter;

    private BroadcastReceiver syncReceiver;

    private MenuItem filterSearchItem;
    private Menu menu;

    /**
     * versionPopupPending lets onOpen's sync, popup and update check run once per instance.
     * isSearchMode tells the toggle and the search-close handlers which view is showing.
     * isProductFiltered marks an instance opened for one combo or package.
     */
    private boolean isSearchMode = false, isProductFiltered = false, isComboSynced = false, versionPopupPending = true, storeTabAdded = false, isSearchPending = false;
    /**
     * showStoreTab is false for "combo", "goUnlimited" and filtered instances. When true, a
     * "Store" tab is appended and occupies the last pager slot, which the tab-count logic
     * everywhere subtracts.
     */
    private boolean showStoreTab = true, isSyncRequested = false;
    /**
     * productType comes from the "product_type" extra and defaults to "ebook". Values handled
     * include "ebook", "video", "test_preparation, mock_test", "combo", "goUnlimited" and anything
     * prefixed "downloaded_" or "live_stream". Several handlers reassign it from the intent before
     * use.
     */
    private String productType, screenName = "Library", analyticsScreenName = "Library", comboProductId;
    /**
     * Set to the number of tab names, including "Store" when it is added. The store page is
     * therefore at index tabCount - 1.
     */
    private int tabCount;

    /**
     * Static so adapters and fragments can read it through isListViewMode. onCreate seeds it from
     * the saved view mode, and the view-mode toggle flips it.
     */
    public static boolean listViewMode;

    private List<String> tabNames;
    /**
     * Read by the promotional widget click, which uses its "href" and "product_id" entries. While
     * it is null the click does nothing.
     */
    private HashMap<String, String> topSoldProduct;

    /**
     * Opens a product according to its own product type. An e-book is read locally, downloaded or
     * refused, with a notice for formats other than pdf and flash. Tests open a web page and
     * videos open the video player. Other types fall through without any action. bookView is the
     * tapped cell, which the download receiver updates.
     */
    private void openProduct(final Context mContext, final Session session, final View bookView) {
        String productType = session.getProductType();
        String productId = session.getProductId();

        // The session's product type must not be null, because equals is called on it directly.
        if (productType.equals("ebook")) {
            String filePath = session.getProductLink();

            // A product with no link cannot be downloaded or located on disk, so the user only
            // gets an error dialog with a support contact.
            if (filePath == null || filePath.isEmpty()) {
                final Dialog dialog = AppUtils.createAlertDialog(this, R.layout.update_app_dialog_box);
                dialog.show();

                TextView titleText = dialog.findViewById(R.id.title_text_view);
                TextView messageText = dialog.findViewById(R.id.message_text_view);
                Button okButton = dialog.findViewById(R.id.button_one_view);

                titleText.setText("Opps! something went wrong");

                messageText.setText(Html.fromHtml("Looks like the book you are trying to open has some error. Please get in touch with us at <a href=support@bookstore.example>support@bookstore.example</a> to resolve this issue."));
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
                messageText.setLinkTextColor(getResources().getColor(R.color.link_color));

                okButton.setText("OK");

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                // Only "pdf" and "flash" formats are opened or downloaded. Any other default
                // format reaches the ePub notice in the else branch.
                String fileType = session.getDefaultFormat();

                if (fileType.equals("pdf") || fileType.equals("flash")) {
                    // The local path is derived from the remote product link. The file's presence
                    // decides between opening at once and downloading first.
                    File file = new File(AppUtils.getLocalFilePath(mContext, filePath));
                    if (file.exists()) {
                        AppUtils.openBook(mContext, session);

                        // The rating check runs only when online, after the book has already been
                        // handed to the reader.
                        if (AppUtils.isNetworkAvailable(mContext)) {
                            fetchProductRating(session);
                        }
                    } else {
                        // Downloading needs a connection. When offline, only the no-internet
                        // message is shown and no dialog is created.
                        if (AppUtils.isNetworkAvailable(mContext)) {
                            downloadDialog = new Dialog(mContext);
                            // The dialog can't be cancelled by back or outside taps. Only the
                            // cancel button or a result delivered to DownloadFileReceiver
                            // dismisses it.
                            downloadDialog.setCancelable(false);
                            downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            LayoutInflater layoutInflater = ((Activity) mContext).getLayoutInflater();
                            View view = layoutInflater.inflate(R.layout.download_progress, null);
                            downloadDialog.setContentView(view);
                            downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            final ImageView bookImage = view.findViewById(R.id.download_book_image);
                            final TextView bookName = view.findViewById(R.id.download_book_name);
                            bookName.setText(session.getName());
                            downloadProgressBar = view.findViewById(R.id.download_bar);
                            ImageButton cancelButton = view.findViewById(R.id.download_cancel);
                            downloadPercentText = view.findViewById(R.id.download_bar_completed);
                            downloadDialog.show();

                            // The cover loads asynchronously. On success the bitmap replaces the
                            // placeholder and the name text is hidden. On failure the book name
                            // stays as the only label.
                            AppUtils.getImageLoader(mContext).loadImage(session.getImageUrl(), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    bookImage.setImageBitmap(loadedImage);
                                    bookName.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (downloadDialog.isShowing()) {
                                        downloadDialog.dismiss();
                                    }

                                    // The cancel flag is a static field shared with the service.
                                    // It is reset to false just before each new start, so a cancel
                                    // from an earlier download does not carry over.
                                    DownloadFileService.isCancelled = true;
                                }
                            });

                            DownloadFileService.isCancelled = false;
                            Intent intent = new Intent(LibraryActivity.this, DownloadFileService.class);
                            intent.putExtra("productId", session.getProductId());
                            intent.putExtra("customerId", customerId);
                            intent.putExtra("url", filePath);
                            // Handler() binds to the calling thread's looper. Because openProduct
                            // runs from a UI click, progress and completion callbacks reach the
                            // dialog views on the UI thread.
                            intent.putExtra("receiver", new DownloadFileReceiver(new Handler(), session, bookView));
                            startService(intent);
                        } else {
                            AppUtils.showNoInternetMessage(mContext);
                        }
                    }
                } else {
                    // Reached for e-books whose format is neither pdf nor flash. The user is told
                    // to use a separate reader app.
                    AlertDialog alertDialog = AppUtils.createAlertBox(this);
                    alertDialog.show();

                    TextView dialogTitle = alertDialog.findViewById(R.id.dialog_title);
                    TextView dialogMessage = alertDialog.findViewById(R.id.dialog_message);
                    LinearLayout buttonHolder = alertDialog.findViewById(R.id.dialog_one_button);
                    Button button = alertDialog.findViewById(R.id.dialog_one_button_button);

                    dialogTitle.setText("ePub Support");

                    dialogMessage.setText(Html.fromHtml("Thank you for using " + getResources().getString(R.string.app_name) + " app.<br/>" +
                            "Please install our Bookstore Main App to access ePub(s).<br/>" +
                            "<br/><a href=https://play.google.com/store/apps/details?id=com.example.ereader>https://play.google.com/store/apps/details?id=com.example.ereader</a>"));

                    dialogMessage.setMovementMethod(LinkMovementMethod.getInstance());
                    dialogMessage.setLinkTextColor(getResources().getColor(R.color.link_color));

                    buttonHolder.setVisibility(View.VISIBLE);
                    button.setText("OK");

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                        }
                    });
                }
            }
        } else if (productType.equals("test_preparation") || productType.equals("mock_test")) {
            // Tests are served as web pages, so without a connection nothing opens.
            if (AppUtils.isNetworkAvailable(mContext)) {
                Intent webPageIntent = new Intent(mContext, WebViewActivity.class);
                webPageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                webPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                webPageIntent.putExtra("product_id", productId);
                webPageIntent.putExtra("product_type", productType);
                webPageIntent.putExtra("web_url", session.getProductLink());
                startActivity(webPageIntent);

                ((Activity) mContext).getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                fetchProductRating(session);

                return;
            } else {
                AppUtils.showNoInternetMessage(mContext);
            }
        } else if (productType.equals("video")) {
            // Devices below Jelly Bean only get a toast and never reach the video screen.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                AppUtils.showToast("Your device doesn't support video features", mContext);
            } else {
                if (AppUtils.isNetworkAvailable(mContext)) {
                    Intent videoPlayerIntent = new Intent(mContext, VideoViewActivity.class);
                    videoPlayerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    videoPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The video screen gets the product fields as a single serializable HashMap
                    // extra named "product_detail", not as separate extras.
                    HashMap<String, String> productDetail = new HashMap<>();

                    productDetail.put("name", session.getName());
                    productDetail.put("image_url", session.getImageUrl());
                    productDetail.put("description", session.getDescription());
                    productDetail.put("product_id", session.getProductId());
                    productDetail.put("product_type", session.getProductType());
                    productDetail.put("product_link", session.getProductLink());

                    videoPlayerIntent.putExtra("product_detail", productDetail);
                    startActivity(videoPlayerIntent);

                    getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    fetchProductRating(session);

                    return;
                } else {
                    AppUtils.showNoInternetMessage(mContext);
                }
            }
        }
    }

    /**
     * Builds the long-press menu for one product. The choices depend on the session's type and,
     * for e-books, on whether the file is already on the device. Every "open", "play" or
     * "download" choice delegates to openProduct, so the rules there still apply.
     */
    private void showProductOptions(final Context mContext, final Session session, final View bookView) {
        // The type is re-read from the intent. The delete branch below needs its "downloaded_"
        // prefix.
        productType = getIntent().getStringExtra("product_type");
        if (productType == null || productType.equals("") || productType.isEmpty()) {
            productType = "ebook";
        }

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        String productName = session.getName();
        alertDialogBuilder.setTitle(productName);

        // Titles longer than 50 characters are cut to their first 47 characters plus "...". For
        // example, a 60-character name becomes a 50-character title.
        if (productName.length() > 50) {
            productName = productName.substring(0, 47) + "...";

            alertDialogBuilder.setTitle(productName);
        }

        // This local shadows the field. The menu is chosen from the session's own type, while the
        // field (the intent's type) still decides whether a removal also updates the downloaded
        // list.
        String productType = session.getProductType();
        if (productType.equals("test_preparation") || productType.equals("mock_test")) {
            String[] items = new String[]{"Start Test Now", "Cancel"};
            alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:
                            openProduct(mContext, session, bookView);
                            break;

                        case 1:
                            dialog.cancel();
                            break;
                    }
                }
            });
        } else if (productType.equals("video")) {
            String[] items = new String[]{"Play", "Cancel"};
            alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:
                            openProduct(mContext, session, bookView);
                            break;

                        case 1:
                            dialog.cancel();
                            break;
                    }
                }
            });
        } else if (productType.equals("ebook")) {
            String productId = session.getProductId();
            String filePath = session.getProductLink();

            // The local file's presence decides between the Read and Remove menu and the Download
            // menu.
            final File file = new File(AppUtils.getLocalFilePath(mContext, filePath));
            if (file.exists()) {
                String[] items = new String[]{"Read", "Remove from device", "Cancel"};
                alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                openProduct(mContext, session, bookView);
                                break;

                            case 1:
                                // Removal deletes the file, records an analytics event, deletes
                                // the downloaded_books row and resets the cell's badge to the
                                // cloud icon. RemoveMissingBooksTask later relies on that table to
                                // match the files on disk.
                                file.delete();
                                AppUtils.trackEvent(mContext, "Pdf_Delete", productId, customerId);
                                // sqlEscapeString wraps the id in quotes and escapes it, so the id
                                // is compared as a quoted SQL string literal.
                                String deleteQuery = "DELETE FROM downloaded_books WHERE product_id = "
                                        + DatabaseUtils.sqlEscapeString(String.valueOf(productId));
                                DatabaseHelper.getInstance(LibraryActivity.this).execute(deleteQuery);

                                ImageView bookImageView = bookView.findViewById(R.id.book_depiction);
                                if (bookImageView != null) {
                                    bookImageView.setImageResource(R.drawable.cloud_icon);
                                }

                                // Only the downloaded-items screen drops the book from its list.
                                // When the last one goes, the screen switches to the empty state,
                                // and invalidateOptionsMenu re-runs onCreateOptionsMenu so the
                                // search icon hides because hasItems is now false.
                                if (LibraryActivity.this.productType.startsWith("downloaded_")) {
                                    downloadedAdapter.removeBook(session);
                                    if (downloadedAdapter.getItemCount() == 0) {
                                        hasItems = false;

                                        viewModeToggle.setVisibility(View.INVISIBLE);
                                        viewFlipper.setDisplayedChild(1);

                                        Drawable noDownloadedBookImage = getResources().getDrawable(R.drawable.no_download_ebooks);
                                        String noDownloadedBookText = "No Downloads Yet";
                                        String noDownloadedBookSubText = "Download your eBooks by Clicking on it\nTo Read without Internet Connection.";
                                        String noDownloadedBookButtonText = "My Books";

                                        showEmptyState(noDownloadedBookImage, noDownloadedBookText, noDownloadedBookSubText, noDownloadedBookButtonText);

                                        LibraryActivity.this.invalidateOptionsMenu();
                                    }
                                }
                                break;

                            case 2:
                                dialog.cancel();
                                break;
                        }
                    }
                });
            } else {
                String[] items = new String[]{"Download on device", "Cancel"};
                alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                openProduct(mContext, session, bookView);
                                break;

                            case 1:
                                dialog.cancel();
                                break;
                        }
                    }
                });
            }
        }

        AlertDialog alertDialog = alertDialogBuilder.create();
        // A tap outside the dialog cancels it, the same as choosing Cancel.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Tries the store app through the market: scheme first. If no activity can handle it,
     * ActivityNotFoundException falls back to the web listing for the same package name.
     */
    private void openAppStoreListing() {
        String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Used by filtered package instances. The drawer is locked shut and the hamburger becomes an
     * up arrow that calls onBackPressed, which in filtered mode goes straight to the default back
     * behaviour. drawerToggle must already exist before this is called.
     */
    private void enableBackNavigation() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerToggle.setDrawerIndicatorEnabled(false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Lets adapters and fragments read the current layout mode without holding a reference to this
     * activity.
     */
    public static boolean isListViewMode() {
        return listViewMode;
    }

    /**
     * Drives the search icon in onCreateOptionsMenu. LibraryRefreshTask sets it true, and the
     * empty-state paths set it false before invalidating the menu.
     */
    private boolean hasItems = false;

    /**
     * Slides the widget down by the bottom bar's current height over 500 ms. Only the translation
     * changes, so the widget's visibility is untouched. showPromotionalWidget undoes it by
     * animating back to zero.
     */
    private void hidePromotionalWidget() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(promotionalWidget, "translationY", bottomNavigationLayout.getHeight());
        animator.setDuration(500);
        animator.start();
    }

    private void showPromotionalWidget() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(promotionalWidget, "translationY", 0);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * The bar turns GONE as soon as the slide starts, so the layout below reflows while it
     * animates away.
     */
    private void hideBottomNavigation() {
        bottomNavigationLayout.setAnimation(AnimationUtils.loadAnimation(LibraryActivity.this, R.anim.slide_down));

        // Moves from its resting place down by its own height. A bar with zero measured height has
        // nothing to slide.
        Animation animation = new TranslateAnimation(0f, 0f, 0f, bottomNavigationLayout.getHeight());
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                bottomNavigationLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        bottomNavigationLayout.startAnimation(animation);
    }

    /**
     * The bar is made VISIBLE at the start so it can be seen sliding up from its height offset
     * back to zero.
     */
    private void showBottomNavigation() {
        bottomNavigationLayout.setAnimation(AnimationUtils.loadAnimation(LibraryActivity.this, R.anim.slide_up));

        Animation animation = new TranslateAnimation(0f, 0f, bottomNavigationLayout.getHeight(), 0f);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                bottomNavigationLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        bottomNavigationLayout.startAnimation(animation);
    }

    /**
     * Opens a store web page with the query fragment passed under the "product_type[]" key, a
     * different key from the "product_type" extra that openProduct sends. Offline, only the
     * no-internet message appears.
     */
    public void openWebPage(String productType, String webUrl) {
        if (AppUtils.isNetworkAvailable(this)) {
            Intent webPageIntent = new Intent(this, WebViewActivity.class);
            webPageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            webPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            webPageIntent.putExtra("web_url", webUrl);
            webPageIntent.putExtra("product_type[]", productType);
            startActivity(webPageIntent);

            getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        } else {
            AppUtils.showNoInternetMessage(this);
        }
    }

    /**
     * Sends the user to the store and records a "Library_To_Store" event, but only when online.
     */
    public void OnExploreButtonClick(View v) {
        if (AppUtils.isNetworkAvailable(this)) {
            AppUtils.openStore(this);
            AppUtils.trackEvent("Library_To_Store", customerId, "");
        } else {
            AppUtils.showNoInternetMessage(this);
        }
    }

    /**
     * Handles the empty-state button. On a "downloaded_" screen it opens the e-book library. Other
     * known types map to a store query, for example "test_preparation, mock_test" becomes
     * "product_type[]=mock_test&product_type[]=test_preparation". "ebook", whose button is hidden,
     * and unknown types return without doing anything.
     */
    public void OnNoProductButtonClick(View v) {
        productType = getIntent().getStringExtra("product_type");
        if (productType == null || productType.equals("") || productType.isEmpty()) {
            productType = "ebook";
        }

        if (productType.startsWith("downloaded_")) {
            AppUtils.openLibrary(this, "ebook");
        } else {
            String productTypeParam = "";
            if (productType.equals("test_preparation, mock_test")) {
                productTypeParam = "product_type[]=mock_test&product_type[]=test_preparation";
            } else if (productType.equals("video")) {
                productTypeParam = "product_type[]=video";
            } else if (productType.equals("goUnlimited")) {
                productTypeParam = "product_type[]=goUnlimited";
            } else {
                return;
            }

            openWebPage(productTypeParam, "https://www.bookstore.example/index.php?route=account/account/store");
        }
    }

    /**
     * Offline taps are ignored silently. When online, a sync refresh starts, which first shows the
     * progress bar and hides the bottom bar.
     */
    public void OnRefreshButtonClick(View v) {
        if (AppUtils.isNetworkAvailable(this)) {
            new LibraryRefreshTask(this, true).execute();
        }
    }

    /**
     * A null or empty stored query returns early, so the store search never opens with a blank
     * term.
     */
    public void OnSearchToStoreButtonClick(View v) {
        String searchQuery = AppUtils.getSearchQuery();
        if (searchQuery == null || searchQuery.equals("") || searchQuery.isEmpty()) {
            return;
        }

        if (AppUtils.isNetworkAvailable(this)) {
            AppUtils.openSearchResult(this, searchQuery);

            AppUtils.trackEvent("Library_Search_To_Store", customerId, "");
        } else {
            AppUtils.showNoInternetMessage(this);
        }
    }

    /**
     * Opens the system settings screen. The permission re-check on return happens in onResume.
     */
    public void OnSettingsButtonClick(View v) {
        this.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
    }

    /**
     * Circular reveal or hide of the search toolbar, centred at the right edge minus the action
     * buttons. For example, with width 1080, one item of a 144 px minimum width and a 108 px
     * overflow: 1080 - (144 - 72) = 1008, then 1008 - 108 = 900. That gives cX 900 and a radius of
     * 900.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void animateSearchReveal(final int viewRootId, final int numberItems, boolean hasOverflowItem, final boolean reveal) {
        final View myView = findViewById(viewRootId);

        int width = myView.getWidth();

        // Precedence makes the whole expression numberItems * w - w / 2 the amount subtracted, so
        // half of one button's width is given back.
        if (numberItems > 0) {
            width -= numberItems * getResources()
                    .getDimensionPixelSize(
                            R.dimen.abc_action_button_min_width_material) -
                    (getResources()
                            .getDimensionPixelSize(
                                    R.dimen.abc_action_button_min_width_material) / 2);
        }

        if (hasOverflowItem) {
            width -= getResources()
                    .getDimensionPixelSize(
                            R.dimen.abc_action_button_min_width_overflow_material);
        }

        int cX = width;
        int cY = myView.getHeight() / 2;

        Animator anim;
        // A reveal grows from radius 0 to width. A hide shrinks from width to 0, and its end
        // listener sets the view INVISIBLE.
        if (reveal) {
            anim = ViewAnimationUtils.createCircularReveal(myView, cX, cY, 0, width);
        } else {
            anim = ViewAnimationUtils.createCircularReveal(myView, cX, cY, width, 0);
        }

        anim.setDuration(220);

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!reveal) {
                    super.onAnimationEnd(animation);
                    myView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The view must be visible before the reveal starts, or the growing circle would draw
        // nothing.
        if (reveal) {
            myView.setVisibility(View.VISIBLE);
        }

        anim.start();
    }

    /**
     * Only fills the empty-state page. Callers also switch viewFlipper to child 1 and hide the
     * view-mode toggle.
     */
    public void showEmptyState(Drawable emptyImage, String emptyMessage, String emptyDescription, String emptyButtonText) {
        emptyImageView.setImageDrawable(emptyImage);

        emptyTitleText.setText(emptyMessage);
        emptySubText.setText(emptyDescription);
        emptyActionButton.setText(emptyButtonText);
    }

    /**
     * Runs RatingFetchTask only for products with a non-empty URL. It uses the thread pool, so it
     * doesn't queue behind tasks started with execute(). Any exception is printed and ignored.
     */
    public void fetchProductRating(Session product) {
        try {
            String productUrl = product.getUrl();
            if (productUrl != null && !productUrl.isEmpty()) {
                new RatingFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, product);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In the top-level combo or package library, a tap opens a new filtered LibraryActivity for
     * that package. This needs the package's contents to be synced already or a connection. Inside
     * a filtered instance, and for every other library type, the product opens directly.
     */
    @Override
    public void onItemClick(Session product, View bookView) {
        if (!isProductFiltered) {
            if (productType.equals("goUnlimited")) {
                String productId = product.getProductId();
                boolean comboProductsSynced = AppUtils.isComboProductSynced(this, productId);
                if (comboProductsSynced || AppUtils.isNetworkAvailable(this)) {
                    Intent intent = new Intent(this, LibraryActivity.class);
                    intent.putExtra("combo_product_id", productId);
                    intent.putExtra("product_type", productType);
                    intent.putExtra("isProductFilterApplied", true);
                    intent.putExtra("isComboProductsSynced", comboProductsSynced);
                    startActivity(intent);
                    // Zero animation resources make the filtered instance appear without a
                    // transition.
                    overridePendingTransition(0, 0);
                } else {
                    AppUtils.showNoInternetMessage(this);
                }
            } else if (productType.equals("combo")) {
                String productId = product.getProductId();
                boolean comboProductsSynced = AppUtils.isComboProductSynced(this, productId);
                if (comboProductsSynced || AppUtils.isNetworkAvailable(this)) {
                    Intent intent = new Intent(this, LibraryActivity.class);
                    intent.putExtra("combo_product_id", productId);
                    intent.putExtra("product_type", productType);
                    intent.putExtra("isProductFilterApplied", true);
                    intent.putExtra("isComboProductsSynced", comboProductsSynced);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } else {
                    AppUtils.showNoInternetMessage(this);
                }
            } else {
                openProduct(this, product, bookView);
            }
        } else {
            openProduct(this, product, bookView);
        }
    }

    /**
     * The options menu is withheld for package entries in the top-level combo and goUnlimited
     * libraries, where a tap opens the package instead.
     */
    @Override
    public void onItemLongClick(Session product, View bookView) {
        if (isProductFiltered || (!productType.equals("goUnlimited") && !productType.equals("combo"))) {
            showProductOptions(this, product, bookView);
        }
    }

    /**
     * Inflates the search menu into its own toolbar and keeps that menu in the menu field, which
     * setupSearchView needs, so the order of these calls matters. Both the navigation icon and
     * collapsing the search item leave search mode the same way.
     */
    public void setupSearchToolbar() {
        searchToolbar = findViewById(R.id.library_search_toolbar);
        if (searchToolbar != null) {
            searchToolbar.inflateMenu(R.menu.library_menu_search);
            menu = searchToolbar.getMenu();

            searchToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        animateSearchReveal(R.id.library_search_toolbar, 1, true, false);
                    } else {
                        searchToolbar.setVisibility(View.GONE);
                    }

                    isSearchMode = false;

                    // tabStrip stays null until LibraryRefreshTask builds tabs. On a screen
                    // without tabs the recycler stays visible. Otherwise the pager comes back and
                    // the recycler hides.
                    if (tabStrip == null) {
                        bookRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        bookRecyclerView.setVisibility(View.GONE);

                        // The strip returns only for two or more tabs, the same rule used when the
                        // tabs are built.
                        if (tabNames.size() >= 2) {
                            tabStrip.setVisibility(View.VISIBLE);
                        }

                        viewPager.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Returning true from both callbacks lets the item expand and collapse. Collapse also
            // hides the toolbar and restores the library views.
            filterSearchItem = menu.findItem(R.id.action_filter_search);
            MenuItemCompat.setOnActionExpandListener(filterSearchItem,
                    new MenuItemCompat.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                animateSearchReveal(R.id.library_search_toolbar, 1, true, false);
                            } else {
                                searchToolbar.setVisibility(View.GONE);
                            }

                            isSearchMode = false;

                            if (tabStrip == null) {
                                bookRecyclerView.setVisibility(View.VISIBLE);
                            } else {
                                bookRecyclerView.setVisibility(View.GONE);

                                if (tabNames.size() >= 2) {
                                    tabStrip.setVisibility(View.VISIBLE);
                                }

                                viewPager.setVisibility(View.VISIBLE);
                            }

                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            return true;
                        }
                    });

            setupSearchView();
        }
    }

    /**
     * Must run after setupSearchToolbar has set menu. Every keystroke and submit filters
     * libraryAdapter, and a submit also drops focus from the field.
     */
    public void setupSearchView() {
        MenuItem searchItem = menu.findItem(R.id.action_filter_search);

        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setSubmitButtonEnabled(false);

        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.ic_action_navigation_close);

        EditText searchEditText = searchView.findViewById(R.id.search_src_text);

        searchEditText.setHint(getResources().getString(R.string.search_books_hint));
        searchEditText.setHintTextColor(Color.DKGRAY);
        searchEditText.setTextColor(getResources().getColor(R.color.black));

        AutoCompleteTextView searchTextView = searchView.findViewById(R.id.search_src_text);
        try {
            // Sets TextView's private cursor-drawable field by reflection to use the library
            // cursor. Any failure is caught and printed, and the default cursor stays.
            Field cursorDrawableField = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorDrawableField.setAccessible(true);
            cursorDrawableField.set(searchTextView, R.drawable.library_search_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String partialProductName) {
                // A search typed before LoadProductsTask has installed libraryAdapter, or a null
                // query, is ignored.
                if (libraryAdapter != null && partialProductName != null) {
                    libraryAdapter.getFilter().filter(partialProductName);
                }

                return true;
            }

            public boolean onQueryTextSubmit(String productName) {
                if (libraryAdapter != null && productName != null) {
                    libraryAdapter.getFilter().filter(productName);
                }

                searchView.clearFocus();
                return true;
            }
        });
    }

    /**
     * On the first call where the store tab is allowed and a connection exists, the flag is
     * cleared first so the block runs once per instance. It starts a config sync, shows the
     * version popup only when the stored expiry in milliseconds has passed or is unset, and starts
     * the force-update check.
     */
    @Override
    public void onOpen() {
        if (versionPopupPending && showStoreTab && AppUtils.isNetworkAvailable(this)) {
            versionPopupPending = false;

            new ConfigSyncTask().executeOnExecutor(ConfigSyncTask.THREAD_POOL_EXECUTOR);

            String popupTime = SessionPrefs.getInstance(this).get("version_popup_expiry_time");
            if (popupTime == null || popupTime.equals("") || popupTime.isEmpty() || System.currentTimeMillis() > Long.parseLong(popupTime)) {
                new VersionPopupTask(this).executeOnExecutor(VersionPopupTask.THREAD_POOL_EXECUTOR);
            }

            ForceUpdateChecker.builder(this).setListener(this).buildAndStart();
        }
    }

    /**
     * Treated exactly like the back button, including the rating prompt.
     */
    @Override
    public void onClose() {
        onBackPressed();
    }

    /**
     * Styles the button that matches the stored login source as active. In combo and goUnlimited
     * modes onResume relabels ebookButton as the package tab and testPreparationButton as "My
     * Library", so those two get package and disabled e-book icons.
     */
    protected void highlightActiveTab() {
        String loginSource = AppUtils.getLoginSource();
        if (loginSource.equals("E-books")) {
            ebookButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ebook, 0, 0);
            ebookButton.setTypeface(null, Typeface.BOLD);
            ebookButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_enable_color));
        } else if (loginSource.equals("Test Preparation")) {
            testPreparationButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_test_preparation, 0, 0);
            testPreparationButton.setTypeface(null, Typeface.BOLD);
            testPreparationButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_enable_color));
        } else if (loginSource.equals("Video")) {
            videoButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_video, 0, 0);
            videoButton.setTypeface(null, Typeface.BOLD);
            videoButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_enable_color));
        } else if (loginSource.equals("Store")) {
            storeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_store, 0, 0);
            storeButton.setTypeface(null, Typeface.BOLD);
            storeButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_enable_color));
        } else if (loginSource.equals("Recommendation")) {
            recommendationButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_recommendation, 0, 0);
            recommendationButton.setTypeface(null, Typeface.BOLD);
            recommendationButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_enable_color));
        } else if (loginSource.equals("combo")) {
            this.ebookButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_combo, 0, 0);
            this.ebookButton.setTypeface(null, Typeface.BOLD);
            this.ebookButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_enable_color));

            testPreparationButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ebook_disabled, 0, 0);
        } else if (loginSource.equals("goUnlimited")) {
            this.ebookButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_go_unlimited, 0, 0);
            this.ebookButton.setTypeface(null, Typeface.BOLD);
            this.ebookButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_enable_color));

            testPreparationButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ebook_disabled, 0, 0);
        }
    }

    /**
     * Turns only the current source's button back to its disabled look, before a different button
     * is highlighted and a new library is opened.
     */
    protected void resetTabStyles() {
        String loginSource = AppUtils.getLoginSource();
        if (loginSource.equals("E-books")) {
            ebookButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ebook_disabled, 0, 0);
            ebookButton.setTypeface(null, Typeface.NORMAL);
            ebookButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_disable_color));
        } else if (loginSource.equals("Test Preparation")) {
            testPreparationButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_test_preparation_disabled, 0, 0);
            testPreparationButton.setTypeface(null, Typeface.NORMAL);
            testPreparationButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_disable_color));
        } else if (loginSource.equals("Video")) {
            videoButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_video_disabled, 0, 0);
            videoButton.setTypeface(null, Typeface.NORMAL);
            videoButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_disable_color));
        } else if (loginSource.equals("Store")) {
            storeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_store_disabled, 0, 0);
            storeButton.setTypeface(null, Typeface.NORMAL);
            storeButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_disable_color));
        } else if (loginSource.equals("Recommendation")) {
            recommendationButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_recommendation_disabled, 0, 0);
            recommendationButton.setTypeface(null, Typeface.NORMAL);
            recommendationButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_disable_color));
        } else if (loginSource.equals("goUnlimited")) {
            this.ebookButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_go_unlimited_disabled, 0, 0);
            this.ebookButton.setTypeface(null, Typeface.NORMAL);
            this.ebookButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_disable_color));
        }
    }

    /**
     * Resets five buttons to the disabled look. studyPackagesButton is not touched. onResume calls
     * this first, then highlights the one that matches productType.
     */
    protected void disableAllTabs() {
        ebookButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ebook_disabled, 0, 0);
        ebookButton.setTypeface(null, Typeface.NORMAL);
        ebookButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_disable_color));

        testPreparationButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_test_preparation_disabled, 0, 0);
        testPreparationButton.setTypeface(null, Typeface.NORMAL);
        testPreparationButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_disable_color));

        videoButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_video_disabled, 0, 0);
        videoButton.setTypeface(null, Typeface.NORMAL);
        videoButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_disable_color));

        storeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_store_disabled, 0, 0);
        storeButton.setTypeface(null, Typeface.NORMAL);
        storeButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_disable_color));

        recommendationButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_recommendation_disabled, 0, 0);
        recommendationButton.setTypeface(null, Typeface.NORMAL);
        recommendationButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_disable_color));
    }

    /**
     * Records the refresh and forces a sync refresh when online. Offline it only shows the
     * no-internet message.
     */
    @Override
    protected void onRefreshRequested() {
        if (AppUtils.isNetworkAvailable(this)) {
            AppUtils.trackEvent(this, "REFRESH", customerId, "");

            new LibraryRefreshTask(this, true).execute();
        } else {
            AppUtils.showNoInternetMessage(this);
        }
    }

    /**
     * Opening from a notification clears the stored notification state. The receiver only
     * refreshes the drawer menu. onStart registers it for "REQUEST_ACCEPT" through
     * LocalBroadcastManager and onStop removes it, so it must be built here in onCreate first.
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
     * A filtered instance returns with the default back behaviour. Otherwise the app-rating dialog
     * may appear instead of leaving, and when it doesn't the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (isProductFiltered) {
            super.onBackPressed();
        } else {
            boolean showRatingDialog = AppUtils.isNetworkAvailable(this);

            // While online, ask for a rating unless the waiting period of the last prompt is still running
            if (showRatingDialog) {
                String rateAppData = SessionPrefs.getInstance(this).get("RateApp");
                if (rateAppData == null || rateAppData.equals("") || rateAppData.isEmpty()) {
                    showRatingDialog = true;
                } else {
                    // "RateApp" is stored as "stage|millis". For example, a second-stage entry
                    // saved at time T with secondStageDays of 7 prompts again only once T + 7 ×
                    // 86,400,000 is earlier than now. An unknown stage leaves -1 and prompts at
                    // once.
                    String[] rateAppDataArray = rateAppData.split("\\|");
                    int rateAppDays = -1;
                    if (rateAppDataArray[0].equals(RateAppConfig.firstStage)) {
                        rateAppDays = RateAppConfig.firstStageDays;
                    } else if (rateAppDataArray[0].equals(RateAppConfig.secondStage)) {
                        rateAppDays = RateAppConfig.secondStageDays;
                    } else if (rateAppDataArray[0].equals(RateAppConfig.thirdStage)) {
                        rateAppDays = RateAppConfig.thirdStageDays;
                    }

                    if (rateAppDays <= 0) {
                        showRatingDialog = true;
                    } else {
                        showRatingDialog = Long.parseLong(rateAppDataArray[1]) + rateAppDays * DateUtils.DAY_IN_MILLIS < System.currentTimeMillis();
                    }
                }
            }

            if (showRatingDialog) {
                RateAppConfig.showRateAppDialog(this);
            } else {
                super.onBackPressed();
                // finish() follows the default back handling so the activity is closed.
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The drawer toggle has to learn about the new configuration to redraw its indicator.
        drawerToggle.onConfigurationChanged(newConfig);

        String eventName;

        // The analytics label combines the orientation and the layout mode, for example
        // "Grid_View_Landscape". An undefined orientation returns without an event.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (listViewMode) {
                    eventName = "List_View_Portrait";
                } else {
                    eventName = "Grid_View_Portrait";
                }
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                if (listViewMode) {
                    eventName = "List_View_Landscape";
                } else {
                    eventName = "Grid_View_Landscape";
                }
                break;

            default:
                return;
        }

        AppUtils.trackEvent(this, "My_Library_View", eventName, customerId);
    }

    /**
     * Order matters here. productType and the filter flags are read before any view work. Views
     * are found before listeners use them. The drawer toggle is built before enableBackNavigation.
     * Storage permission is requested early because its grant starts the first library load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_activity);

        // Started with the base context so the app-cleared-from-recents service runs alongside the
        // library.
        startService(new Intent(getBaseContext(), OnAppClearFromRecentService.class));

        productType = getIntent().getStringExtra("product_type");
        if (productType == null || productType.equals("") || productType.isEmpty()) {
            productType = "ebook";
        }

        // Package libraries and filtered instances never get a Store tab, and a filtered instance
        // also reads the package id and whether its contents were already synced.
        if (productType.equals("combo") || productType.equals("goUnlimited")) {
            showStoreTab = false;
        }

        if (getIntent().hasExtra("isProductFilterApplied")) {
            comboProductId = getIntent().getStringExtra("combo_product_id");
            isProductFiltered = getIntent().getBooleanExtra("isProductFilterApplied", false);
            isComboSynced = getIntent().getBooleanExtra("isComboProductsSynced", false);

            showStoreTab = false;
        }

        isSyncRequested = getIntent().getBooleanExtra("is_sync", false);
        // Runs of spaces and commas become one underscore. For example, "test_preparation,
        // mock_test" gives "Library_test_preparation_mock_test".
        analyticsScreenName = screenName + "_" + productType.replaceAll("(\\s|,)+", "_");

        // Stream selection appears only on unfiltered screens, and only while "STREAMS_CONFIGURED"
        // is unset, empty or "0".
        if (!isProductFiltered && AppUtils.streamsEnabled) {
            String streamsConfigured = SessionPrefs.getInstance(this).get("STREAMS_CONFIGURED");
            if (streamsConfigured == null || streamsConfigured.equals("") || streamsConfigured.isEmpty() || streamsConfigured.equals("0")) {
                AppUtils.showStreamSelection(this);
            }
        }

        // The status bar is coloured directly only on Lollipop and later, where the window can
        // draw its own system-bar background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.action_bar_background_dark));
        }

        viewFlipper = findViewById(R.id.library_flipper);

        emptyImageView = viewFlipper.findViewById(R.id.no_product_image_view);
        emptyTitleText = viewFlipper.findViewById(R.id.no_product_text);
        emptySubText = viewFlipper.findViewById(R.id.no_product_sub_text);
        emptyActionButton = viewFlipper.findViewById(R.id.no_product_button);

        bottomNavigationLayout = findViewById(R.id.bottom_navigation_widget);
        // The bar stays invisible until LibraryRefreshTask.onPostExecute shows it, so the buttons
        // cannot be tapped before the library has loaded.
        bottomNavigationLayout.setVisibility(View.INVISIBLE);

        ebookButton = bottomNavigationLayout.findViewById(R.id.ebook_bottom_navigation_button);
        studyPackagesButton = bottomNavigationLayout.findViewById(R.id.study_packages_bottom_navigation_button);
        testPreparationButton = bottomNavigationLayout.findViewById(R.id.test_preparation_bottom_navigation_button);
        videoButton = bottomNavigationLayout.findViewById(R.id.video_bottom_navigation_button);
        storeButton = bottomNavigationLayout.findViewById(R.id.store_bottom_navigation_button);
        recommendationButton = bottomNavigationLayout.findViewById(R.id.recommendation_bottom_navigation_button);

        viewModeToggle = findViewById(R.id.library_view_change);

        promotionalWidget = findViewById(R.id.bottom_promotional_product_widget);
        promotionalNameText = findViewById(R.id.promotional_product_name_text_view);

        mPermissionHandler = new PermissionRequester();
        // Request code 101. The answer comes back through onRequestPermissionsResult to
        // mPermissionHandler and then to one of the three callbacks. Only a grant starts
        // LibraryRefreshTask.
        mPermissionHandler.request(LibraryActivity.this, AppUtils.readStoragePermissions, 101, LibraryActivity.this);

        mDialogHandler = new PermissionDialog(this);

        bookClickListener = this;
        drawerLayout = findViewById(R.id.library_drawer_layout);

        mToolbar = findViewById(R.id.library_toolbar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        LinearLayout drawerContent = findViewById(R.id.dashboard_menu_container);
        // A null listener still makes the container clickable, so taps on empty drawer space stay
        // in the drawer instead of reaching the views behind it.
        drawerContent.setOnClickListener(null);
        drawerMenuList = findViewById(R.id.menu_list_view);

        // The toggle's tag holds the icon shown, which is the mode a tap will switch to. For
        // example, in GridView the list icon is shown and tagged. The toggle handler compares
        // against this tag.
        String viewMode = AppUtils.getViewMode();
        listViewMode = viewMode.equals("ListView");
        if (viewMode.equals("GridView")) {
            viewModeToggle.setTag(R.drawable.list_view_icon);
            viewModeToggle.setImageResource(R.drawable.list_view_icon);
        } else if (viewMode.equals("ListView")) {
            viewModeToggle.setTag(R.drawable.grid_view_icon);
            viewModeToggle.setImageResource(R.drawable.grid_view_icon);
        }

        promotionalWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until topSoldProduct is set. Offline taps get the no-internet
                // message and nothing is tracked.
                if (topSoldProduct != null) {
                    if (AppUtils.isNetworkAvailable(LibraryActivity.this)) {
                        AppUtils.openUrl(LibraryActivity.this, topSoldProduct.get("href"));

                        AppUtils.trackEvent("Library_Top_Sold_Product", topSoldProduct.get("product_id"), customerId);
                    } else {
                        AppUtils.showNoInternetMessage(LibraryActivity.this);
                    }
                }
            }
        });

        // Hide the promotional widget after 20 seconds and bring back the view mode toggle on library tabs
        new Handler().postDelayed(new Runnable() {
                                                 // Runs once, 20 000 ms after onCreate, on the UI
                                                 // thread. The widget is removed from the layout for
                                                 // good, while later page changes only swap between
                                                 // VISIBLE and INVISIBLE.
                                                 @Override
                                                 public void run() {
                                                     promotionalWidget.setVisibility(View.GONE);

                                                     if (viewPager != null) {
                                                         // With the store tab shown, the count is reduced by
                                                         // one before the current page is compared with it.
                                                         int tabCount = LibraryActivity.this.tabCount;
                                                         if (showStoreTab) {
                                                             tabCount -= 1;
                                                         }

                                                         // For example, with four tab names including
                                                         // "Store", tabCount is 4 and is reduced to 3. Pages
                                                         // 0 to 2 get the toggle back, while the store page
                                                         // at index 3 leaves it hidden.
                                                         if (viewPager.getCurrentItem() < tabCount) {
                                                             viewModeToggle.setVisibility(View.VISIBLE);
                                                         }
                                                     }
                                                 }
                                             }, 20000
        );


        // Switches between list and grid. productType is re-read from the intent first because the
        // downloaded screen and the tabbed screen keep their books in different places.
        viewModeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                productType = getIntent().getStringExtra("product_type");
                if (productType == null || productType.equals("") || productType.isEmpty()) {
                    productType = "ebook";
                }

                // On the downloaded screen there are no fragments. The recycler's adapter is
                // rebuilt with the same books in the new layout, and the mode is saved right away
                // on the UI thread.
                if (productType.startsWith("downloaded_")) {
                    if (viewModeToggle.getTag().equals(R.drawable.list_view_icon)) {
                        viewModeToggle.setTag(R.drawable.grid_view_icon);
                        viewModeToggle.setImageResource(R.drawable.grid_view_icon);

                        LibraryActivity.listViewMode = true;
                        AppUtils.saveViewMode("ListView");

                        AppUtils.trackEvent(LibraryActivity.this, "My_Library_View", "List_View", customerId);

                        if (!isSearchMode) {
                            bookRecyclerView.useListLayout();
                            downloadedAdapter = new BookListAdapter(LibraryActivity.this, downloadedAdapter.getBooks(), R.layout.library_list, "ListView", bookClickListener);
                            bookRecyclerView.setAdapter(downloadedAdapter);
                        } else {
                            bookRecyclerView.useListLayout();
                            // In search mode the rebuilt adapter gets both its current (filtered)
                            // books and the full products list.
                            libraryAdapter = new BookListAdapter(LibraryActivity.this, libraryAdapter.getBooks(), products, R.layout.library_list, "ListView", bookClickListener);
                            bookRecyclerView.setAdapter(libraryAdapter);
                        }
                    } else if (viewModeToggle.getTag().equals(R.drawable.grid_view_icon)) {
                        viewModeToggle.setTag(R.drawable.list_view_icon);
                        viewModeToggle.setImageResource(R.drawable.list_view_icon);

                        LibraryActivity.listViewMode = false;
                        AppUtils.saveViewMode("GridView");

                        AppUtils.trackEvent(LibraryActivity.this, "My_Library_View", "Grid_View", customerId);

                        if (!isSearchMode) {
                            bookRecyclerView.useGridLayout();
                            downloadedAdapter = new BookListAdapter(LibraryActivity.this, downloadedAdapter.getBooks(), R.layout.library_grid, "GridView", bookClickListener);
                            bookRecyclerView.setAdapter(downloadedAdapter);
                        } else {
                            bookRecyclerView.useGridLayout();
                            libraryAdapter = new BookListAdapter(LibraryActivity.this, libraryAdapter.getBooks(), products, R.layout.library_grid, "GridView", bookClickListener);
                            bookRecyclerView.setAdapter(libraryAdapter);
                        }
                    }
                } else {
                    // On tabbed screens the visible fragment switches immediately, the search
                    // recycler is rebuilt, and ViewModeSwitchTask saves the mode and updates the
                    // other tabs. Before the pager exists, or on the store page where the cast
                    // fails, the exception is caught before anything changes.
                    try {
                        int selectedTab = viewPager.getCurrentItem();
                        LibraryFragment fragment = (LibraryFragment) pagerAdapter.fragments[selectedTab];

                        if (viewModeToggle.getTag().equals(R.drawable.list_view_icon)) {
                            viewModeToggle.setTag(R.drawable.grid_view_icon);
                            viewModeToggle.setImageResource(R.drawable.grid_view_icon);

                            fragment.showListView();

                            LibraryActivity.listViewMode = true;
                            AppUtils.trackEvent(LibraryActivity.this, "My_Library_View", "List_View", customerId);

                            if (isSearchMode) {
                                bookRecyclerView.useListLayout();
                                libraryAdapter = new BookListAdapter(LibraryActivity.this, libraryAdapter.getBooks(), products, R.layout.library_list, "ListView", bookClickListener);
                                bookRecyclerView.setAdapter(libraryAdapter);
                            } else {
                                bookRecyclerView.useListLayout();
                                libraryAdapter = new BookListAdapter(LibraryActivity.this, products, R.layout.library_list, "ListView", bookClickListener);
                                bookRecyclerView.setAdapter(libraryAdapter);
                            }

                            new ViewModeSwitchTask(selectedTab).execute("ListView");
                        } else if (viewModeToggle.getTag().equals(R.drawable.grid_view_icon)) {
                            viewModeToggle.setTag(R.drawable.list_view_icon);
                            viewModeToggle.setImageResource(R.drawable.list_view_icon);

                            fragment.showGridView();

                            LibraryActivity.listViewMode = false;
                            AppUtils.trackEvent(LibraryActivity.this, "My_Library_View", "Grid_View", customerId);

                            if (isSearchMode) {
                                bookRecyclerView.useGridLayout();
                                libraryAdapter = new BookListAdapter(LibraryActivity.this, libraryAdapter.getBooks(), products, R.layout.library_grid, "GridView", bookClickListener);
                                bookRecyclerView.setAdapter(libraryAdapter);
                            } else {
                                bookRecyclerView.useGridLayout();
                                libraryAdapter = new BookListAdapter(LibraryActivity.this, products, R.layout.library_grid, "GridView", bookClickListener);
                                bookRecyclerView.setAdapter(libraryAdapter);
                            }

                            new ViewModeSwitchTask(selectedTab).execute("GridView");
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Both drawer strings reuse the app name. Opening or closing the drawer invalidates the
        // menu so onCreateOptionsMenu runs again.
        drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, mToolbar,
                R.string.app_name,
                R.string.app_name
        ) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);

        // Must come after drawerToggle is created, because enableBackNavigation changes its
        // indicator and click listener.
        if (isProductFiltered) {
            enableBackNavigation();
        }

        View menuBackButton = drawerContent.findViewById(R.id.menu_list_header_back_button);
        menuBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });

        bookRecyclerView = findViewById(R.id.libraryBookView);
        bookRecyclerView.setHasFixedSize(true);

        // Ignored while the e-book library or a package library is already the source. Otherwise
        // the old highlight is cleared, this button is highlighted and the e-book library opens.
        ebookButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String loginSource = AppUtils.getLoginSource();
                if (!loginSource.equals("E-books") && !loginSource.equals("combo") && !loginSource.equals("goUnlimited")) {
                    resetTabStyles();
                    ebookButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ebook, 0, 0);
                    ebookButton.setTypeface(null, Typeface.BOLD);
                    ebookButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_enable_color));

                    AppUtils.openLibrary(LibraryActivity.this, "ebook");
                    AppUtils.trackEvent(LibraryActivity.this, "BottomNavigation", "E-books", customerId);
                }
            }
        });

        // Opens the study-package library unless it is already the source. The button highlights
        // itself even though the other style methods never touch it.
        studyPackagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String loginSource = AppUtils.getLoginSource();
                if (!loginSource.equals("goUnlimited")) {
                    resetTabStyles();
                    studyPackagesButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_go_unlimited, 0, 0);
                    studyPackagesButton.setTypeface(null, Typeface.BOLD);
                    studyPackagesButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_enable_color));

                    AppUtils.openLibrary(LibraryActivity.this, "goUnlimited");
                    AppUtils.trackEvent(LibraryActivity.this, "BottomNavigation", "StudyPackages", customerId);
                }
            }
        });

        // In combo and goUnlimited modes this button is labelled "My Library" and opens the e-book
        // library. Elsewhere it opens the test library with the combined type "test_preparation,
        // mock_test", the same string that onResume, OnNoProductButtonClick and the empty states
        // check for.
        testPreparationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String loginSource = AppUtils.getLoginSource();
                if (!loginSource.equals("Test Preparation")) {
                    resetTabStyles();
                    if (productType.equals("combo") || productType.equals("goUnlimited")) {
                        testPreparationButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ebook, 0, 0);
                        testPreparationButton.setTypeface(null, Typeface.BOLD);
                        testPreparationButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_enable_color));

                        AppUtils.openLibrary(LibraryActivity.this, "ebook");
                        AppUtils.trackEvent(LibraryActivity.this, "BottomNavigation", "E-books", customerId);
                    } else {
                        testPreparationButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_test_preparation, 0, 0);
                        testPreparationButton.setTypeface(null, Typeface.BOLD);
                        testPreparationButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_enable_color));

                        AppUtils.openLibrary(LibraryActivity.this, "test_preparation, mock_test");
                        AppUtils.trackEvent(LibraryActivity.this, "BottomNavigation", "Test Preparation", customerId);
                    }
                }
            }
        });

        videoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String loginSource = AppUtils.getLoginSource();
                if (!loginSource.equals("Video")) {
                    resetTabStyles();
                    videoButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_video, 0, 0);
                    videoButton.setTypeface(null, Typeface.BOLD);
                    videoButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_enable_color));

                    AppUtils.openLibrary(LibraryActivity.this, "video");
                    AppUtils.trackEvent(LibraryActivity.this, "BottomNavigation", "Video", customerId);
                }
            }
        });

        storeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String loginSource = AppUtils.getLoginSource();
                if (!loginSource.equals("Store")) {
                    resetTabStyles();
                    storeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_store, 0, 0);
                    storeButton.setTypeface(null, Typeface.BOLD);
                    storeButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_enable_color));

                    AppUtils.openStore(LibraryActivity.this);
                    AppUtils.trackEvent(LibraryActivity.this, "BottomNavigation", "Store", customerId);
                }
            }
        });

        // The style changes and recommendations open only when online, but the event is recorded
        // either way.
        recommendationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String loginSource = AppUtils.getLoginSource();
                if (!loginSource.equals("Recommendation")) {
                    if (AppUtils.isNetworkAvailable(LibraryActivity.this)) {
                        resetTabStyles();
                        recommendationButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_recommendation, 0, 0);
                        recommendationButton.setTypeface(null, Typeface.BOLD);
                        recommendationButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_enable_color));

                        AppUtils.openRecommendations(LibraryActivity.this);
                    } else {
                        AppUtils.showNoInternetMessage(LibraryActivity.this);
                    }

                    AppUtils.trackEvent(LibraryActivity.this, "BottomNavigation", "Recommendation", customerId);
                }
            }
        });

        // Scrolling down hides the bottom bar and widget only while the bar is shown. Any upward
        // scroll shows both again.
        bookRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && bottomNavigationLayout.isShown()) {
                    hideBottomNavigation();
                    hidePromotionalWidget();
                } else if (dy < 0) {
                    showBottomNavigation();
                    showPromotionalWidget();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Both setups need views found above. The receiver must exist before onStart registers it.
        setupSearchToolbar();
        registerSyncReceiver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search icon follows hasItems, so every invalidateOptionsMenu after a load or removal
        // updates it.
        getMenuInflater().inflate(R.menu.library_menu, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.search_icon);
        if (hasItems) {
            searchMenuItem.setVisible(true);
        } else {
            searchMenuItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first look so the home button opens or closes the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.search_icon:
                productType = getIntent().getStringExtra("product_type");
                if (productType == null || productType.equals("") || productType.isEmpty()) {
                    productType = "ebook";
                }

                // Products are loaded once per activity. Later searches filter the list already
                // held.
                if (products.size() <= 0) {
                    new LoadProductsTask().execute();
                }

                // Enters search mode: the toolbar is revealed, assuming one action item and an
                // overflow button, the filter item expands, and the tabs and pager give way to the
                // recycler.
                this.isSearchMode = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    animateSearchReveal(R.id.library_search_toolbar, 1, true, true);
                } else {
                    searchToolbar.setVisibility(View.VISIBLE);
                }

                filterSearchItem.expandActionView();

                if (tabStrip != null) {
                    tabStrip.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                }

                bookRecyclerView.setVisibility(View.VISIBLE);

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * No library load is started. If the user grants the permission in settings, onResume notices,
     * closes the dialog and calls onPermissionGranted.
     */
    @Override
    public void onPermissionDenied() {
        mDialogHandler.showPermissionDialog();

        if (AppUtils.isNetworkAvailable(this)) {
            AppUtils.trackEvent("Permission_Denied_" + analyticsScreenName, "Logged_In", customerId);
        }
    }

    /**
     * Starts the library load. Whether it syncs comes from the "is_sync" extra read in onCreate.
     */
    @Override
    public void onPermissionGranted() {
        new LibraryRefreshTask(this, isSyncRequested).execute();

        if (AppUtils.isNetworkAvailable(this)) {
            AppUtils.trackEvent("Permission_Allow_" + analyticsScreenName, "Logged_In", customerId);
        }
    }

    @Override
    public void onPermissionPermanentlyDenied() {
        mDialogHandler.showPermissionDialog();

        if (AppUtils.isNetworkAvailable(this)) {
            AppUtils.trackEvent("Permission_Permanently_Denied_" + analyticsScreenName, "Logged_In", customerId);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after state restore so the toolbar icon matches whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so PermissionRequester can turn the raw result into one of the three
        // callbacks.
        mPermissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Every return to the screen resets all button styles, then marks the source that matches
     * productType. For example, "video" sets "Video" and bolds videoButton. "downloaded_" and
     * "live_stream" types set a source but highlight nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();

        disableAllTabs();
        String loginSource;

        if (this.productType.equals("test_preparation, mock_test")) {
            studyPackagesButton.setVisibility(View.VISIBLE);
            recommendationButton.setVisibility(View.GONE);

            loginSource = "Test Preparation";
            AppUtils.setLoginSource(loginSource);
            highlightActiveTab();
        } else if (this.productType.equals("ebook")) {
            studyPackagesButton.setVisibility(View.VISIBLE);
            recommendationButton.setVisibility(View.GONE);

            loginSource = "E-books";
            AppUtils.setLoginSource(loginSource);
            highlightActiveTab();
        } else if (this.productType.equals("video")) {
            studyPackagesButton.setVisibility(View.VISIBLE);
            recommendationButton.setVisibility(View.GONE);

            loginSource = "Video";
            AppUtils.setLoginSource(loginSource);
            highlightActiveTab();
        } else if (this.productType.equals("combo")) {
            this.ebookButton.setText("Combos");
            testPreparationButton.setText("My Library");
            videoButton.setVisibility(View.GONE);

            AppUtils.setLoginSource("combo");

            // Inside a filtered package both buttons show disabled icons, because neither
            // top-level library is the one on screen.
            if (!isProductFiltered) {
                highlightActiveTab();
            } else {
                this.ebookButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_combo_disabled, 0, 0);
                testPreparationButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ebook_disabled, 0, 0);
            }
        } else if (this.productType.equals("goUnlimited")) {
            this.ebookButton.setText("Study Packages");
            testPreparationButton.setText("My Library");
            videoButton.setVisibility(View.GONE);

            AppUtils.setLoginSource("goUnlimited");

            if (!isProductFiltered) {
                highlightActiveTab();
            } else {
                this.ebookButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_go_unlimited_disabled, 0, 0);
                testPreparationButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ebook_disabled, 0, 0);
            }
        } else if (this.productType.startsWith("downloaded_")) {
            studyPackagesButton.setVisibility(View.VISIBLE);
            recommendationButton.setVisibility(View.GONE);

            loginSource = "NONE";
            AppUtils.setLoginSource(loginSource);
        } else if (this.productType.startsWith("live_stream")) {
            studyPackagesButton.setVisibility(View.VISIBLE);
            recommendationButton.setVisibility(View.GONE);

            loginSource = "live_stream";
            AppUtils.setLoginSource(loginSource);
        }

        // The label gets "_Detailed" for filtered instances, for example "Library_combo_Detailed".
        String analyticsLabel = this.screenName + "_" + productType.replaceAll("(\\s|,)+", "_");
        if (this.isProductFiltered) {
            analyticsLabel = analyticsLabel + "_Detailed";
        }

        AppUtils.trackScreenView(this, analyticsLabel);

        // Covers the return from system settings after a denial: the dialog closes and loading
        // starts as if the grant had just arrived.
        if (mDialogHandler.isShowing() && AppUtils.hasPermissions(this, AppUtils.readStoragePermissions)) {
            mDialogHandler.dismiss();

            onPermissionGranted();
        }

        // The update dialog closes on its own once the installed version code equals the latest
        // known one, for example 42 and 42. A latest value of 0 or less means unknown, and the
        // dialog stays.
        if (updateDialog != null && updateDialog.isShowing()) {
            int latestVersionCode = ForceUpdateChecker.latestVersionCode;
            if (latestVersionCode > 0) {
                int appVersionCode = AppUtils.getAppVersionCode(this);
                if (appVersionCode > 0 && latestVersionCode == appVersionCode) {
                    updateDialog.dismiss();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (syncReceiver != null) {
            // Registered only while started, matching the unregister in onStop.
            LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, new IntentFilter("REQUEST_ACCEPT"));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (syncReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        }
    }

    /**
     * Builds a non-cancellable update prompt. Empty title or message fall back to default HTML
     * text. "Update" opens the store listing and leaves the dialog up. "No, Thanks" dismisses it
     * and finishes the activity.
     */
    @Override
    public void onForceUpdateRequired(String title, String message) {
        updateDialog = AppUtils.createAlertDialog(this, R.layout.update_app_dialog_box);
        updateDialog.setCancelable(false);
        updateDialog.show();

        TextView titleText = updateDialog.findViewById(R.id.title_text_view);
        TextView messageText = updateDialog.findViewById(R.id.message_text_view);
        Button noButton = updateDialog.findViewById(R.id.button_two_view);
        Button yesButton = updateDialog.findViewById(R.id.button_one_view);

        if (title == null || title.isEmpty()) {
            title = "Important Updates";
        }

        if (message == null || message.isEmpty()) {
            message = "You need to update the app to continue using it.<br/><br/>" +
                    "We have made the app faster, easier to use and loaded with amazing new features. Update app now";
        }

        titleText.setText(Html.fromHtml(title));
        messageText.setText(Html.fromHtml(message));

        noButton.setText("No, Thanks");
        yesButton.setText("Update");

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(LibraryActivity.this)) {
                    openAppStoreListing();
                    AppUtils.trackEvent("Force_Update_App", customerId, "");
                } else {
                    AppUtils.showNoInternetMessage(LibraryActivity.this);
                }
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateDialog != null && updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }

                if (AppUtils.isNetworkAvailable(LibraryActivity.this)) {
                    AppUtils.trackEvent("Force_Update_No_Thanks", customerId, "");
                }

                finish();
            }
        });

        if (AppUtils.isNetworkAvailable(this)) {
            AppUtils.trackEvent("Force_Update_App_Appeared", customerId, "");
        }
    }

    /**
     * Finds downloaded_books rows whose files no longer exist, on a background thread. It then
     * lists their names for the user and deletes those rows on the UI thread.
     */
    public class RemoveMissingBooksTask extends AsyncTask<Void, Void, List<String>> {
        /**
         * Filled in doInBackground and read in onPostExecute, which runs after the background work
         * has finished.
         */
        private List<String> removedProductIds = new ArrayList<>();

        @Override
        protected List<String> doInBackground(Void... voids) {
            List<String> removedProductNames = new ArrayList<>();

            List<HashMap<String, String>> downloadedBooks = DatabaseHelper.getInstance(LibraryActivity.this).query("downloaded_books", null, null, -1);
            for (HashMap<String, String> bookDetail : downloadedBooks) {
                File file = new File(AppUtils.getLocalFilePath(LibraryActivity.this, bookDetail.get("product_link")));
                if (!file.exists()) {
                    removedProductNames.add(bookDetail.get("name"));
                    removedProductIds.add(bookDetail.get("product_id"));
                }
            }

            return removedProductNames;
        }

        @Override
        protected void onPostExecute(List<String> removedProductNames) {
            super.onPostExecute(removedProductNames);

            // Nothing is shown or deleted when the activity is finishing or when every file is
            // still present.
            if (!isFinishing() && removedProductNames.size() > 0) {
                final AlertDialog dialog = AppUtils.createAlertDialog(LibraryActivity.this, R.layout.library_dialog_box);
                dialog.show();

                TextView dialogTitle = dialog.findViewById(R.id.dialog_title_text);
                ListView dialogList = dialog.findViewById(R.id.dialog_list_view);
                TextView dialogMessage = dialog.findViewById(R.id.dialog_info_text);
                Button dialogButton = dialog.findViewById(R.id.dialog_bottom_button);

                dialogTitle.setText("List of Deleted Books");
                dialogMessage.setText("Click on individual books again to Re-download");
                dialogButton.setText("Continue");

                dialogList.setAdapter(new ArrayAdapter(LibraryActivity.this, R.layout.library_textview, removedProductNames.toArray(new String[0])));

                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // Builds a comma-separated list of quoted ids. For example, ids 12 and 15 give
                // IN('12','15').
                StringBuilder idList = new StringBuilder();
                for (String removedProductId : this.removedProductIds) {
                    if (idList.length() > 0) {
                        idList.append(",");
                    }
                    idList.append(DatabaseUtils.sqlEscapeString(String.valueOf(removedProductId)));
                }

                String deleteQuery = "DELETE FROM downloaded_books WHERE product_id IN(" +
                        idList +
                        ")";

                DatabaseHelper.getInstance(LibraryActivity.this).execute(deleteQuery);
            }
        }
    }

    /**
     * Records a finished download in downloaded_books. RemoveMissingBooksTask and the remove
     * option in showProductOptions later rely on these rows.
     */
    public class SaveDownloadedBookTask extends AsyncTask<Void, Void, Void> {
        private Session product;

        public SaveDownloadedBookTask(Session product) {
            this.product = product;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ContentValues downloadedProductData = new ContentValues();

            downloadedProductData.put("customer_id", customerId);
            downloadedProductData.put("product_id", product.getProductId());
            downloadedProductData.put("name", product.getName());
            downloadedProductData.put("image_url", product.getImageUrl());
            downloadedProductData.put("description", product.getDescription());
            downloadedProductData.put("product_type", product.getProductType());
            downloadedProductData.put("product_link", product.getProductLink());

            DatabaseHelper.getInstance(LibraryActivity.this).insert("downloaded_books", downloadedProductData);

            return null;
        }
    }

    /**
     * Posts the customer id, product id and a fixed login source, each URL-encoded. A response
     * whose "status" is false opens the product rating dialog with the raw response. A failed
     * request returns null and shows nothing.
     */
    public class RatingFetchTask extends AsyncTask<Session, Void, String> {
        private Session product;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Session... products) {
            try {
                product = products[0];

                String ratingPost = AppUtils.postRequest(LibraryActivity.this, "https://www.bookstore.example/index.php?route=product/product/getRating",
                        "customer_id=" + URLEncoder.encode(customerId, "UTF-8") +
                                "&product_id=" + URLEncoder.encode(product.getProductId(), "UTF-8") +
                                "&login_source=" + URLEncoder.encode("android_app_PS_ACADEMY", "UTF-8"));

                Log.e(TAG, "Get Product Rating: " + ratingPost);

                return ratingPost;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String ratingPost) {
            super.onPostExecute(ratingPost);
            if (ratingPost != null) {
                try {
                    JSONObject ratingJSON = new JSONObject(ratingPost);

                    if (!ratingJSON.getBoolean("status")) {
                        new ProductRatingDialog(LibraryActivity.this).showRatingDialog(customerId, product, ratingPost);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills products and libraryAdapter for search. onPreExecute installs an empty adapter in the
     * current layout. doInBackground reads one Base64 JSON library file, and each product is added
     * to the adapter on the UI thread through publishProgress.
     */
    public class LoadProductsTask extends AsyncTask<Void, Session, List<Session>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (listViewMode) {
                libraryAdapter = new BookListAdapter(LibraryActivity.this, new ArrayList<Session>(), R.layout.library_list, "ListView", bookClickListener);
            } else {
                libraryAdapter = new BookListAdapter(LibraryActivity.this, new ArrayList<Session>(), R.layout.library_grid, "GridView", bookClickListener);
            }

            bookRecyclerView.setAdapter(libraryAdapter);
        }

        @Override
        protected List<Session> doInBackground(Void... voids) {
            Set<HashMap<String, String>> libraryProductsSet = new HashSet<>();
            String productType = "";

            try {
                // The local copy keeps the "downloaded_" prefix so the file-existence filter below
                // still applies. The library file name is built from the base type, and the field
                // keeps the prefix for the UI code that reads it afterwards.
                productType = LibraryActivity.this.productType;

                // A filtered instance reads only the combo file, and only the pages listed under
                // its own comboProductId. A missing id leaves the set empty.
                if (isProductFiltered) {
                    File comboLibraryFile = new File(AppUtils.getLibraryDirectory(LibraryActivity.this) + "app_library_combo_products.json");

                    FileInputStream comboFileInputStream = new FileInputStream(comboLibraryFile);
                    byte[] buffer = new byte[comboFileInputStream.available()];
                    comboFileInputStream.read(buffer);
                    comboFileInputStream.close();

                    // The file holds Base64 text. Decoding it gives the JSON with the library
                    // pages.
                    String comboLibraryJsonData = new String(Base64.decode(buffer, Base64.DEFAULT));
                    JSONObject comboObject = new JSONObject(comboLibraryJsonData);
                    if (comboObject.has(comboProductId)) {
                        JSONArray comboLibraryArray = comboObject.getJSONArray(comboProductId);

                        int comboLibraryArrayLength = comboLibraryArray.length();
                        if (comboLibraryArrayLength > 0) {
                            for (int index = 0; index < comboLibraryArrayLength; index++) {
                                JSONObject comboLibraryPage = comboLibraryArray.getJSONObject(index);
                                JSONArray libraryProducts = comboLibraryPage.getJSONArray("products");

                                Gson gson = new Gson();
                                List<HashMap<String, String>> libraryProductList = gson.fromJson(libraryProducts.toString(), new TypeToken<ArrayList<HashMap<String, String>>>() {
                                }.getType());
                                // A HashSet of maps drops entries whose fields are all equal. For
                                // example, a product listed on two pages with identical details is
                                // added once.
                                libraryProductsSet.addAll(libraryProductList);
                            }
                        }
                    }
                } else {
                    // For example, "downloaded_ebook" reads "ebook_app_library.json", and
                    // "test_preparation, mock_test" reads
                    // "test_preparation_mock_test_app_library.json".
                    String libraryFileName = productType.replace("downloaded_", "").replaceAll("(\\s|,)+", "_") + "_app_library.json";
                    File appLibraryFile = new File(AppUtils.getLibraryDirectory(LibraryActivity.this) + libraryFileName);

                    FileInputStream appLibraryInputStream = new FileInputStream(appLibraryFile);
                    byte[] appLibraryBuffer = new byte[appLibraryInputStream.available()];
                    appLibraryInputStream.read(appLibraryBuffer);
                    appLibraryInputStream.close();

                    String appLibraryJsonData = new String(Base64.decode(appLibraryBuffer, Base64.DEFAULT));
                    JSONObject appLibraryObject = new JSONObject(appLibraryJsonData);

                    JSONArray appLibraryContents = appLibraryObject.getJSONArray("products");
                    for (int index = 0; index < appLibraryContents.length(); index++) {
                        JSONObject appLibraryRoot = appLibraryContents.getJSONObject(index);
                        JSONArray appLibraryContent = appLibraryRoot.getJSONArray("products");

                        Gson gson = new Gson();
                        List<HashMap<String, String>> appLibraryProducts = gson.fromJson(appLibraryContent.toString(), new TypeToken<ArrayList<HashMap<String, String>>>() {
                        }.getType());
                        libraryProductsSet.addAll(appLibraryProducts);
                    }
                }

                if (libraryProductsSet.size() > 0) {
                    for (HashMap<String, String> productDetail : libraryProductsSet) {
                        boolean isOkay = true;
                        // Only "downloaded_" screens drop products whose local file is missing.
                        if (productType.startsWith("downloaded_")) {
                            File file = new File(AppUtils.getLocalFilePath(LibraryActivity.this, productDetail.get("product_link")));
                            if (!file.exists()) {
                                isOkay = false;
                            }
                        }

                        if (isOkay) {
                            // The stored map itself is changed to carry the full image URL built
                            // from the cache prefix.
                            productDetail.put("image_url", AppUtils.imageCacheUrl + productDetail.get("image_url"));

                            Session product;
                            // Live streams carry extra meeting fields and use the longer Session
                            // constructor. All other types use the shorter one.
                            if (productDetail.get("product_type").equals("live_stream")) {
                                product = new Session(productDetail.get("product_id"), productDetail.get("name"),
                                        productDetail.get("image_url"), productDetail.get("product_type"),
                                        productDetail.get("description"), productDetail.get("option_name"),
                                        productDetail.get("option_value"), productDetail.get("url"),
                                        productDetail.get("product_link"), productDetail.get("default_format_text"),
                                        productDetail.get("date_added"), productDetail.get("api_key"),
                                        productDetail.get("api_secret"), productDetail.get("sdk_key"),
                                        productDetail.get("sdk_secret"), productDetail.get("meeting_id"),
                                        productDetail.get("meeting_email"), productDetail.get("meeting_password"));
                            } else {
                                product = new Session(productDetail.get("product_id"), productDetail.get("name"),
                                        productDetail.get("image_url"), productDetail.get("product_type"),
                                        productDetail.get("description"), productDetail.get("option_name"),
                                        productDetail.get("option_value"), productDetail.get("url"),
                                        productDetail.get("product_link"), productDetail.get("default_format_text"),
                                        productDetail.get("date_added"));
                            }

                            products.add(product);
                            publishProgress(product);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return products;
        }

        @Override
        protected void onProgressUpdate(Session... values) {
            super.onProgressUpdate(values);

            libraryAdapter.addBook(values[0]);
        }

        @Override
        protected void onPostExecute(List<Session> products) {
            super.onPostExecute(products);
        }
    }

    /**
     * The constructor runs on the calling UI thread. It hides the bottom bar and shows the
     * progress bar before the parent task starts. onPostExecute then builds the tabbed library,
     * the downloaded list or an empty state, plus the drawer.
     */
    public class LibraryRefreshTask extends ProductRefreshTask {
        private Context mContext;

        public LibraryRefreshTask(Context context, boolean performSync) {
            // The package id and its synced flag are passed on, so filtered instances refresh only
            // their own package.
            super(context, performSync, comboProductId, isComboSynced);
            bottomNavigationLayout.setVisibility(View.INVISIBLE);
            progressBar = LibraryActivity.this.findViewById(R.id.library_progressBar);
            progressBar.incrementProgressBy(1);

            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();

            // Before Lollipop both progress drawables are tinted with a fixed colour here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                int color = Color.parseColor("#383838");

                progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }

            mContext = context;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Starts by assuming content. The empty branches below switch to another page, hide
            // the toggle and set hasItems back to false.
            viewFlipper.setDisplayedChild(0);
            bottomNavigationLayout.setVisibility(View.VISIBLE);

            viewModeToggle.setVisibility(View.VISIBLE);
            hasItems = true;

            // "downloaded_" screens skip tabs and fill the recycler from
            // LoadDownloadedProductsTask.
            if (productType.startsWith("downloaded_")) {
                bookRecyclerView.setVisibility(View.VISIBLE);
                new LoadDownloadedProductsTask().execute();
            } else {
                tabNames = AppUtils.getLibraryTabNames(mContext, productType, comboProductId);
                if (tabNames != null && tabNames.size() > 0) {
                    // "Store" is appended to the same list the adapter and strip use, so tabCount
                    // and the fragment array include it.
                    if (showStoreTab) {
                        storeTabAdded = true;
                        tabNames.add("Store");
                    }

                    int tabCount = tabNames.size();
                    LibraryActivity.this.tabCount = tabCount;

                    pagerAdapter = new LibraryPagerAdapter(getSupportFragmentManager(), mContext, tabNames);

                    viewPager = findViewById(R.id.view_pager);

                    // Keeps every page alive for up to four tabs, and three neighbours beyond
                    // that. For example, 4 tabs give a limit of 4 and 5 tabs give 3.
                    int tabItemPageLimit = 3;
                    if (tabCount <= 4) {
                        tabItemPageLimit = tabCount;
                    }

                    viewPager.setOffscreenPageLimit(tabItemPageLimit);
                    viewPager.setAdapter(pagerAdapter);

                    tabStrip = findViewById(R.id.library_tab);
                    // A single tab hides the strip, but the pager still holds that tab.
                    if (tabNames.size() >= 2) {
                        tabStrip.setVisibility(View.VISIBLE);
                    }

                    tabStrip.setTabNames(tabNames);
                    tabStrip.setViewPager(viewPager);

                    tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            showPromotionalWidget();

                            if (showStoreTab) {
                                if (position == LibraryActivity.this.tabCount - 1) {
                                    bottomNavigationLayout.setVisibility(View.INVISIBLE);

                                    if (viewModeToggle.getVisibility() == View.VISIBLE) {
                                        viewModeToggle.setVisibility(View.INVISIBLE);
                                    }

                                    if (promotionalWidget.getVisibility() == View.VISIBLE) {
                                        promotionalWidget.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    bottomNavigationLayout.setVisibility(View.VISIBLE);

                                    if (promotionalWidget.getVisibility() == View.VISIBLE) {
                                        viewModeToggle.setVisibility(View.INVISIBLE);
                                    } else if (promotionalWidget.getVisibility() == View.INVISIBLE) {
                                        promotionalWidget.setVisibility(View.VISIBLE);
                                    } else if (viewModeToggle.getVisibility() == View.INVISIBLE) {
                                        viewModeToggle.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            // Brings the bar back after a scroll hid it, which matters mostly when
                            // there is no store tab.
                            if (bottomNavigationLayout.getVisibility() == View.GONE) {
                                bottomNavigationLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                }  else {
                    // No tabs: each known type gets its own empty-state text. "ebook" hides the
                    // sub text and button. Any other type shows viewFlipper child 2.
                    hasItems = false;
                    if (productType.equals("ebook")) {
                        viewModeToggle.setVisibility(View.INVISIBLE);
                        viewFlipper.setDisplayedChild(1);

                        Drawable noProductImage = getResources().getDrawable(R.drawable.no_download_ebooks);
                        String noProductText = "No E-books\nin your Account Yet.";
                        String noProductSubText = "";

                        emptySubText.setVisibility(View.INVISIBLE);
                        emptyActionButton.setVisibility(View.INVISIBLE);

                        showEmptyState(noProductImage, noProductText, noProductSubText, "");
                    } else if (productType.equals("test_preparation, mock_test")) {
                        viewModeToggle.setVisibility(View.INVISIBLE);
                        viewFlipper.setDisplayedChild(1);

                        Drawable noProductImage = getResources().getDrawable(R.drawable.no_test_preparations);
                        String noProductText = "No Mock Test / Test Preparation\nin your Account Yet.";
                        String noProductSubText = "Browse your Subject related Mock Test or\nTest Preparation";
                        String noProductButton = "Shop Now";

                        showEmptyState(noProductImage, noProductText, noProductSubText, noProductButton);
                    } else if (productType.equals("video")) {
                        viewModeToggle.setVisibility(View.INVISIBLE);
                        viewFlipper.setDisplayedChild(1);

                        Drawable noProductImage = getResources().getDrawable(R.drawable.no_video);
                        String noProductText = "No Videos in your Account Yet.";
                        String noProductSubText = "Click here to browse Videos";
                        String noProductButton = "Shop Now";

                        showEmptyState(noProductImage, noProductText, noProductSubText, noProductButton);
                    } else if (productType.equals("goUnlimited")) {
                        viewModeToggle.setVisibility(View.INVISIBLE);
                        viewFlipper.setDisplayedChild(1);

                        Drawable noProductImage = getResources().getDrawable(R.drawable.no_download_ebooks);
                        String noProductText = "No Study Packages in your Account Yet.";
                        String noProductSubText = "Click here to browse Study Packages";
                        String noProductButton = "Shop Now";

                        showEmptyState(noProductImage, noProductText, noProductSubText, noProductButton);
                    } else {
                        viewModeToggle.setVisibility(View.INVISIBLE);
                        viewFlipper.setDisplayedChild(2);
                    }
                }
            }

            // Re-runs onCreateOptionsMenu so the search icon follows hasItems.
            invalidateOptionsMenu();

            progressBar.setVisibility(View.GONE);

            // Only unfiltered screens build the drawer: one "My Library" group from the static
            // menu items, with the adapter handling child clicks.
            if (!isProductFiltered) {
                drawerAdapter = new DrawerMenuAdapter(mContext, "Preparing Library, Please wait...", drawerLayout, bookClickListener);

                List<HashMap<String, String>> menuItems = new ArrayList<>();
                List<HashMap<String, String>> staticMenuItems = AppUtils.getDrawerMenuItems();
                if (staticMenuItems != null) {
                    for (HashMap<String, String> listItem : staticMenuItems) {
                        menuItems.add(drawerAdapter.createMenuItem(listItem.get("text"), listItem.get("left_drawer_icon"), listItem.get("product_type")));
                    }

                    drawerAdapter.addMenuGroup("My Library", menuItems);
                }

                drawerMenuList.setAdapter(drawerAdapter);
                drawerMenuList.setOnChildClickListener(drawerAdapter);

                // The missing-file check runs only for the e-book library, on the thread pool.
                if (productType.equals("ebook")) {
                    new RemoveMissingBooksTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Lists every downloaded product with a local file. It merges the type's library file, with
     * the prefix stripped, and every package in the combo file. Each source has its own try block,
     * so a missing or broken file skips only that source.
     */
    public class LoadDownloadedProductsTask extends AsyncTask<Void, Session, List<Session>> {
        private List<Session> loadedProducts = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (listViewMode) {
                downloadedAdapter = new BookListAdapter(LibraryActivity.this, R.layout.library_list, "ListView", bookClickListener);
            } else {
                downloadedAdapter = new BookListAdapter(LibraryActivity.this, R.layout.library_grid, "GridView", bookClickListener);
            }

            bookRecyclerView.setAdapter(downloadedAdapter);
        }

        @Override
        protected List<Session> doInBackground(Void... voids) {
            Set<HashMap<String, String>> downloadedProductsSet = new HashSet<>();

            try {
                // A local copy is stripped, so the activity field keeps the prefix for onResume.
                String productType = LibraryActivity.this.productType.replace("downloaded_", "");
                String libraryFileName = productType.replaceAll("(\\s|,)+", "_") + "_app_library.json";

                File file = new File(AppUtils.getLibraryDirectory(LibraryActivity.this) + libraryFileName);
                FileInputStream fileInputStream = new FileInputStream(file);
                byte[] buffer = new byte[fileInputStream.available()];
                fileInputStream.read(buffer);
                fileInputStream.close();

                String jsonData = new String(Base64.decode(buffer, Base64.DEFAULT));
                JSONObject object = new JSONObject(jsonData);

                JSONArray products = object.getJSONArray("products");
                for (int i = 0; i < products.length(); i++) {
                    JSONObject root = products.getJSONObject(i);
                    JSONArray items = root.getJSONArray("products");

                    Gson gson = new Gson();
                    List<HashMap<String, String>> downloadedProducts = gson.fromJson(items.toString(), new TypeToken<ArrayList<HashMap<String, String>>>() {
                    }.getType());
                    downloadedProductsSet.addAll(downloadedProducts);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                File file = new File(AppUtils.getLibraryDirectory(LibraryActivity.this) + "app_library_combo_products.json");
                if (file.exists()) {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    byte[] buffer = new byte[fileInputStream.available()];
                    fileInputStream.read(buffer);
                    fileInputStream.close();

                    String comboLibraryJsonData = new String(Base64.decode(buffer, Base64.DEFAULT));
                    JSONObject comboObject = new JSONObject(comboLibraryJsonData);

                    // Every key of the combo object is a package id, so all packages' products
                    // join the set, not just one.
                    JSONArray names = comboObject.names();
                    for (int index = 0; index < names.length(); index++) {
                        JSONArray comboLibraryArray = comboObject.getJSONArray(names.getString(index));
                        if (comboLibraryArray != null) {
                            int comboLibraryArrayLength = comboLibraryArray.length();
                            if (comboLibraryArrayLength > 0) {
                                for (int comboLibraryArrayIndex = 0; comboLibraryArrayIndex < comboLibraryArrayLength; comboLibraryArrayIndex++) {
                                    JSONObject comboLibraryPage = comboLibraryArray.getJSONObject(comboLibraryArrayIndex);
                                    JSONArray libraryProducts = comboLibraryPage.getJSONArray("products");

                                    Gson gson = new Gson();
                                    List<HashMap<String, String>> libraryProductList = gson.fromJson(libraryProducts.toString(), new TypeToken<ArrayList<HashMap<String, String>>>() {
                                    }.getType());
                                    downloadedProductsSet.addAll(libraryProductList);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                for (HashMap<String, String> product : downloadedProductsSet) {
                    String productLink = product.get("product_link");
                    // Entries without a product link are dropped before any file check.
                    boolean isOkay = productLink != null && !productLink.isEmpty();

                    if (isOkay) {
                        File file = new File(AppUtils.getLocalFilePath(LibraryActivity.this, productLink));
                        if (!file.exists()) {
                            isOkay = false;
                        }
                    }

                    if (isOkay) {
                        product.put("image_url", AppUtils.imageCacheUrl + product.get("image_url"));

                        Session session;
                        if (product.get("product_type").equals("live_stream")) {
                            session = new Session(product.get("product_id"), product.get("name"),
                                    product.get("image_url"), product.get("product_type"),
                                    product.get("description"), product.get("option_name"),
                                    product.get("option_value"), product.get("url"),
                                    product.get("product_link"), product.get("default_format_text"),
                                    product.get("date_added"), product.get("api_key"),
                                    product.get("api_secret"), product.get("sdk_key"),
                                    product.get("sdk_secret"), product.get("meeting_id"),
                                    product.get("meeting_email"), product.get("meeting_password"));
                        } else {
                            session = new Session(product.get("product_id"), product.get("name"),
                                    product.get("image_url"), product.get("product_type"),
                                    product.get("description"), product.get("option_name"),
                                    product.get("option_value"), product.get("url"),
                                    product.get("product_link"), product.get("default_format_text"),
                                    product.get("date_added"));
                        }

                        loadedProducts.add(session);
                        publishProgress(session);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return loadedProducts;
        }

        @Override
        protected void onProgressUpdate(Session... values) {
            super.onProgressUpdate(values);
            downloadedAdapter.addBook(values[0]);
        }

        @Override
        protected void onPostExecute(List<Session> products) {
            super.onPostExecute(products);
            // An empty result shows the "No Downloads Yet" state, whose "My Books" button
            // OnNoProductButtonClick maps to the e-book library.
            if (products.size() <= 0) {
                hasItems = false;
                viewModeToggle.setVisibility(View.INVISIBLE);

                viewFlipper.setDisplayedChild(1);
                Drawable noDownloadedBookImage = getResources().getDrawable(R.drawable.no_download_ebooks);
                String noDownloadedBookText = "No Downloads Yet";
                String noDownloadedBookSubText = "Download your eBooks by Clicking on it\nTo Read without Internet Connection.";
                String noDownloadedBookButtonText = "My Books";

                showEmptyState(noDownloadedBookImage, noDownloadedBookText, noDownloadedBookSubText, noDownloadedBookButtonText);

                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Receives DownloadFileService results for one product and its cell view, on the handler given
     * at creation. Progress updates the dialog. Completion dismisses it, opens the book and
     * records the download. Failure deletes the partial file.
     */
    private class DownloadFileReceiver extends ResultReceiver {
        private Session product;
        private View bookView;

        public DownloadFileReceiver(Handler handler, Session product, View bookView) {
            super(handler);
            this.product = product;
            this.bookView = bookView;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            try {
                // The bundle's "progress" value drives the bar and the label, for example 37 shows
                // "37%".
                if (resultCode == 8340) {
                    int downloadPercent = resultData.getInt("progress");
                    downloadProgressBar.setProgress(downloadPercent);
                    downloadPercentText.setText(downloadPercent + "%");
                } else if (resultCode == 8342) {
                    downloadDialog.dismiss();

                    AppUtils.trackEvent(LibraryActivity.this, "Pdf_Download_Completed", product.getProductId(), customerId);

                    // When online the completion event is sent at once. Otherwise it is stored as
                    // an offline event.
                    if (AppUtils.isNetworkAvailable(LibraryActivity.this)) {
                        AppUtils.trackEvent("Pdf_Download_Completed", product.getProductId(), customerId);
                    } else {
                        AppUtils.saveOfflineEvent("Pdf_Download_Completed_Offline", product.getProductId(), customerId);
                    }

                    ImageView bookImageView = bookView.findViewById(R.id.book_depiction);
                    if (bookImageView != null) {
                        bookImageView.setImageResource(R.drawable.success_icon);
                    }

                    AppUtils.openBook(LibraryActivity.this, product);

                    if (AppUtils.isNetworkAvailable(LibraryActivity.this)) {
                        fetchProductRating(product);
                    }

                    // The row is saved after the book has been opened, in the background.
                    new SaveDownloadedBookTask(product).execute();
                } else if (resultCode == 8344) {
                    downloadDialog.dismiss();

                    String error = resultData.getString("response");
                    String url = resultData.getString("pdfUrl");

                    AppUtils.showToast("Download error: " + error, LibraryActivity.this);
                    // Any partial file at the local path for "pdfUrl" is deleted, so the next tap
                    // downloads again instead of opening it.
                    File file = new File(AppUtils.getLocalFilePath(LibraryActivity.this, url));

                    if (file.exists()) {
                        file.delete();
                    }
                } else if (resultCode == 8348) {
                    downloadDialog.dismiss();
                } else if (resultCode == 8346) {
                    downloadDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps its own Fragment array, index-aligned with the tab names. It overrides instantiateItem
     * and destroyItem to add and remove fragments directly with commitAllowingStateLoss. When the
     * store tab is shown, the last slot holds the store page.
     */
    public class LibraryPagerAdapter extends FragmentStatePagerAdapter {
        private Context mContext;
        private List<String> tabItems;
        private FragmentManager fragmentManager;
        private Fragment[] fragments;

        public LibraryPagerAdapter(FragmentManager fm, Context context, List<String> tabItems) {
            super(fm);
            this.mContext = context;
            this.tabItems = tabItems;
            this.fragmentManager = fm;
            // Sized once from the tab list, so the names must be final, including "Store", before
            // construction.
            this.fragments = new Fragment[tabItems.size()];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The slot is cleared, so the next instantiateItem for that position builds a fresh
            // fragment through getItem.
            transaction.remove(fragments[position]);
            transaction.commitAllowingStateLoss();
            fragments[position] = null;
        }

        @Override
        public int getCount() {
            return tabItems.size();
        }

        @Override
        public Fragment getItem(int position) {
            if (fragments[position] == null) {
                // Uses the activity's tabCount, which LibraryRefreshTask sets before constructing
                // this adapter.
                if (showStoreTab && position == tabCount - 1) {
                    LibraryStoreOfferFragment fragment = new LibraryStoreOfferFragment();
                    fragments[position] = fragment;
                    return fragment;
                } else {
                    // Each library page gets the activity's type, the package id and its own
                    // position, so it can load the matching library page.
                    LibraryFragment fragment = new LibraryFragment(mContext, LibraryActivity.this.productType, LibraryActivity.this.comboProductId, position, bookClickListener);
                    fragments[position] = fragment;

                    return fragment;
                }
            } else {
                return fragments[position];
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabItems.get(position);
        }

        @Override
        public Fragment instantiateItem(ViewGroup container, int position) {
            Fragment fragment = getItem(position);

            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            // Tagged by position. The fragment is added to the pager's container itself.
            transaction.add(container.getId(), fragment, "fragment:" + position);
            transaction.commitAllowingStateLoss();

            return fragment;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches when the fragment's root view is the pager child being asked about.
            return ((Fragment) object).getView() == view;
        }
    }

    /**
     * Saves the chosen mode in the background, then switches every other existing library fragment
     * to match. The selected tab was already switched by the toggle handler.
     */
    private class ViewModeSwitchTask extends AsyncTask<String, Void, Void> {
        private String viewMode;
        private int selectedTab;

        public ViewModeSwitchTask(int selectedTab) {
            this.selectedTab = selectedTab;
        }

        @Override
        protected Void doInBackground(String... mode) {
            viewMode = mode[0];
            AppUtils.saveViewMode(viewMode);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // With the store tab shown, the loop stops before the store page, the last slot of the
            // fragment array.
            int relativeTabCount = pagerAdapter.fragments.length;
            // For example, five slots including the store give 4, so indices 0 to 3 are visited,
            // apart from the selected one.
            if (showStoreTab) {
                relativeTabCount = relativeTabCount - 1;
            }

            if (viewMode.equals("ListView")) {
                for (int tabIndex = 0; tabIndex < relativeTabCount; tabIndex++) {
                    if (tabIndex != selectedTab) {
                        LibraryFragment fragment = (LibraryFragment) pagerAdapter.fragments[tabIndex];
                        // Slots freed by destroyItem are null and are skipped.
                        if (fragment != null) {
                            fragment.showListView();
                        }
                    }
                }
            } else if (viewMode.equals("GridView")) {
                for (int tabIndex = 0; tabIndex < relativeTabCount; tabIndex++) {
                    if (tabIndex != selectedTab) {
                        LibraryFragment fragment = (LibraryFragment) pagerAdapter.fragments[tabIndex];
                        if (fragment != null) {
                            fragment.showGridView();
                        }
                    }
                }
            }
        }
    }
}
