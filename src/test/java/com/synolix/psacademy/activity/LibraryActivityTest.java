/*
 * Runs LibraryActivity under Robolectric against the local StoreServer and checks the library
 * screen from end to end: tabs built from the customer's products, empty states, bundles,
 * downloads, long-press options, search, view mode, popups, rating, the first-run guide and
 * reading-time reporting. setUp resets the server, database, remote config and static flags, then
 * signs in one customer, so every test starts from the same state. Tests fill the store through
 * its State object, open the activity, then poll with waitFor, because network and database work
 * finishes on other threads.
 */
package com.synolix.psacademy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.provider.Settings;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alnero.GuideView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synolix.psacademy.R;
import com.synolix.psacademy.adapter.BookListAdapter;
import com.synolix.psacademy.dialogs.ProductRatingDialog;
import com.synolix.psacademy.model.DatabaseHelper;
import com.synolix.psacademy.model.Session;
import com.synolix.psacademy.services.DownloadFileService;
import com.synolix.psacademy.services.OnAppClearFromRecentService;
import com.synolix.psacademy.stub.StoreServer;
import com.synolix.psacademy.support.AppUtils;
import com.synolix.psacademy.support.SessionPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The library screen, started as the app starts it, against the store stand-in server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LibraryActivityTest {
  private Application app;
  /**
   * The live server state: tests add products, ownership and ratings through it and read recorded
   * calls and events back from it.
   */
  private StoreServer.State store;
  private StoreServer.Customer customer;

  @Before
  public void setUp() {
    StoreServer.start();
    // reset is expected to empty a server left running by an earlier test, so its products and
    // recorded calls do not leak into this one.
    StoreServer.reset();
    store = StoreServer.state();
    app = RuntimeEnvironment.getApplication();
    DatabaseHelper.resetDatabase(app);
    // null drops any remote values an earlier test set, such as the forced-update settings.
    FirebaseRemoteConfig.getInstance().setRemoteValues(null);
    // These are static and outlive a test, so they are reset here; with both guides off, no
    // GuideView covers the screen.
    AppUtils.showLibraryGuide = false;
    AppUtils.showDrawerGuide = false;
    LibraryActivity.listViewMode = false;
    customer = store.addCustomer("ann@example.com", "Ann", "Lee");
    // Saving the login makes the activity open as this customer, whose id the store then sees in
    // its requests.
    SessionPrefs.getInstance(app).saveLogin(customer.email, customer.id);
    shadowOf(app).grantPermissions(AppUtils.readStoragePermissions);
  }

  /**
   * Polls up to 500 times with 20 ms sleeps, about ten seconds in all, idling the main looper
   * before each check so callbacks posted by background work get to run; on timeout it throws with
   * the given description.
   */
  private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 500; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("timed out waiting for " + what);
  }

  /** The library of a type as the bottom bar and drawer open it; null type: as sign-in opens it. */
  private LibraryActivity open(String type) throws InterruptedException {
    Intent intent = new Intent(app, LibraryActivity.class);
    if (type != null) {
      AppUtils.openLibrary(app, type);
      intent = shadowOf(app).getNextStartedActivity();
    }
    return start(intent);
  }

  private LibraryActivity start(Intent intent) throws InterruptedException {
    LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
    // The progress bar turning GONE marks the end of the library load.
    waitFor("the library", () -> activity.findViewById(R.id.library_progressBar).getVisibility() == View.GONE);
    return activity;
  }

  private static RecyclerView tab(LibraryActivity activity, int index) throws InterruptedException {
    // Pages are added only after the pager loads, under the tag fragment: plus the index; the
    // page's root view is the list.
    waitFor("tab " + index, () -> activity.getSupportFragmentManager().findFragmentByTag("fragment:" + index) != null);
    return (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("fragment:" + index).getView();
  }

  private static View row(RecyclerView list, int position) throws InterruptedException {
    // Waits until the adapter holds more than position items, then lays the list out 4000 pixels
    // tall so the row has a view holder, since rows that were never laid out have none.
    waitFor("row " + position, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 4000);
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  /**
   * Joins the text of visible TextViews in depth-first order, each followed by |; the children of
   * a hidden group are still visited.
   */
  private static String texts(View view) {
    StringBuilder all = new StringBuilder();
    if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
      all.append(((TextView) view).getText()).append('|');
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        all.append(texts(((ViewGroup) view).getChildAt(i)));
      }
    }
    return all.toString();
  }

  private static String dialogTexts() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    // Empty when no dialog has been shown or the latest one is dismissed, so contains checks fail
    // rather than throw.
    return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
  }

  private Intent service(Class<?> type) {
    // Consumes started-service intents in order until one for the given class turns up; the
    // intents skipped on the way are lost.
    for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
      if (next.getComponent().getClassName().equals(type.getName())) {
        return next;
      }
    }
    throw new AssertionError(type.getSimpleName() + " was not started");
  }

  private void putFile(String productId, String content) throws Exception {
    // Writes the file where the app expects the download of that product's link, so the book looks
    // already downloaded.
    try (FileOutputStream out = new FileOutputStream(AppUtils.getLocalFilePath(app, store.products.get(productId).get("product_link")))) {
      out.write(content.getBytes(StandardCharsets.UTF_8));
    }
  }

  @Test
  public void opensTheCustomersLibraryInTabsFromTheStore() throws Exception {
    store.addProduct("1", "ebook", "Mechanics");
    store.addProduct("2", "ebook", "Optics");
    store.addProduct("3", "ebook", "Expired Book");
    store.addProduct("4", "ebook", "Algebra");
    // Only product 2 keeps a recent added date, so only it shows NEW; product 3 has -1 days left
    // and is not listed, which is why the Physics tab has two rows.
    store.own(customer.id, "1", "Physics").dateAdded = "2020-01-01 10:00:00";
    store.own(customer.id, "2", "Physics");
    store.own(customer.id, "3", "Physics").leftDays = "-1";
    store.own(customer.id, "4", "Maths");
    // The HTML in the offer is expected to appear as plain text in the store tab.
    SessionPrefs.getInstance(app).set("offers", "[\"<b>Half price</b> this week\"]");

    LibraryActivity activity = open(null);

    ViewPager pager = activity.findViewById(R.id.view_pager);
    // The pages are Physics, Maths and Store, with the categories taken from the category names of
    // owned products.
    assertEquals(3, pager.getAdapter().getCount());
    assertEquals("Maths", pager.getAdapter().getPageTitle(1));
    assertEquals("Store", pager.getAdapter().getPageTitle(2));
    RecyclerView physics = tab(activity, 0);
    View mechanics = row(physics, 0);
    assertTrue(texts(row(physics, 1)).contains("NEW"));
    assertFalse(texts(mechanics).contains("NEW"));
    assertEquals(2, physics.getAdapter().getItemCount());
    // A book not yet on the device shows the cloud icon.
    assertEquals(R.drawable.cloud_icon, shadowOf(((ImageView) mechanics.findViewById(R.id.book_depiction)).getDrawable()).getCreatedFromResId());
    // The fetched library is also cached in a file named after the product type.
    assertTrue(new File(AppUtils.getLibraryDirectory(app) + "ebook_app_library.json").exists());
    assertTrue(texts(activity.getSupportFragmentManager().findFragmentByTag("fragment:2").getView()).contains("Half price this week"));
    ExpandableListView drawer = activity.findViewById(R.id.menu_list_view);
    assertEquals("E-books", ((Map<?, ?>) drawer.getExpandableListAdapter().getChild(0, 0)).get("text"));
  }

  @Test
  public void aSectionWithoutProductsShowsItsEmptyState() throws Exception {
    LibraryActivity activity = open("video");
    // Child 1 of the flipper is the empty state.
    assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.library_flipper)).getDisplayedChild());
    assertEquals("No Videos in your Account Yet.", ((TextView) activity.findViewById(R.id.no_product_text)).getText().toString());
    activity.findViewById(R.id.no_product_button).performClick();
    Intent shop = shadowOf(app).getNextStartedActivity();
    assertEquals(WebViewActivity.class.getName(), shop.getComponent().getClassName());
    // The shop button opens the web store filtered to this section's type.
    assertEquals("product_type[]=video", shop.getStringExtra("product_type[]"));
  }

  @Test
  public void aBundleOpensANestedLibraryOfItsContents() throws Exception {
    store.addProduct("10", "combo", "Science Combo");
    store.addProduct("11", "ebook", "Chemistry");
    // Bundle 10 holds product 11 under category Chem, which becomes the nested library's only tab.
    store.bundle("10", "11", "Chem");
    store.own(customer.id, "10", "Combos");
    LibraryActivity activity = open("combo");

    row(tab(activity, 0), 0).performClick();

    Intent nested = shadowOf(app).getNextStartedActivity();
    assertEquals("10", nested.getStringExtra("combo_product_id"));
    assertTrue(nested.getBooleanExtra("isProductFilterApplied", false));
    LibraryActivity bundle = start(nested);
    ViewPager pager = bundle.findViewById(R.id.view_pager);
    assertEquals(1, pager.getAdapter().getCount());
    assertEquals("Chem", pager.getAdapter().getPageTitle(0));
    row(tab(bundle, 0), 0);
    assertEquals(1, tab(bundle, 0).getAdapter().getItemCount());
  }

  @Test
  public void anEbookDownloadsRecordsItselfAndOpens() throws Exception {
    store.addProduct("1", "ebook", "Mechanics").content = "%PDF-1.4 mechanics".getBytes(StandardCharsets.UTF_8);
    store.own(customer.id, "1", "Physics");
    LibraryActivity activity = open(null);

    View book = row(tab(activity, 0), 0);
    book.performClick();

    // Tapping a book that is not on the device shows a progress dialog naming it and starts
    // DownloadFileService; handleIntent then runs that service synchronously.
    assertTrue(dialogTexts().contains("Mechanics"));
    Robolectric.buildIntentService(DownloadFileService.class, service(DownloadFileService.class)).handleIntent();
    // Once the file is written, the app is expected to open it with ACTION_VIEW on the local path.
    waitFor("the reader", () -> {
      Intent next = shadowOf(app).peekNextStartedActivity();
      return next != null && Intent.ACTION_VIEW.equals(next.getAction());
    });
    String local = AppUtils.getLocalFilePath(app, store.products.get("1").get("product_link"));
    assertEquals(new File(local).getAbsolutePath(), shadowOf(app).getNextStartedActivity().getData().getPath());
    assertEquals("%PDF-1.4 mechanics", new String(java.nio.file.Files.readAllBytes(new File(local).toPath()), StandardCharsets.UTF_8));
    // The download is recorded in downloaded_books; after that the icon shows success, and a
    // second tap opens the file with no new download.
    waitFor("the downloaded_books row", () -> DatabaseHelper.getInstance(app).query("downloaded_books", null, null, -1).size() == 1);
    assertEquals(R.drawable.success_icon, shadowOf(((ImageView) book.findViewById(R.id.book_depiction)).getDrawable()).getCreatedFromResId());

    book.performClick();
    assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
  }

  @Test
  public void downloadErrorsEpubsEmptyLinksAndVideos() throws Exception {
    // Product 1 has no content on the server, so its download fails; product 2 is an ePub, product
    // 3 has an empty link and product 5 is a video.
    store.addProduct("1", "ebook", "Missing File");
    store.addProduct("2", "ebook", "An ePub").fields.put("default_format_text", "epub");
    store.addProduct("3", "ebook", "No Link").fields.put("product_link", "");
    store.addProduct("5", "video", "Lecture");
    for (String id : new String[]{"1", "2", "3", "5"}) {
      store.own(customer.id, id, "All");
    }
    RecyclerView list = tab(open(null), 0);
    row(list, 0).performClick();
    Robolectric.buildIntentService(DownloadFileService.class, service(DownloadFileService.class)).handleIntent();
    // The progress dialog closing marks the failed download, and no file may remain afterwards.
    waitFor("the download error", () -> !ShadowDialog.getLatestDialog().isShowing());
    assertEquals("Download error: File not found", ShadowToast.getTextOfLatestToast());
    assertFalse(new File(AppUtils.getLocalFilePath(app, store.products.get("1").get("product_link"))).exists());
    row(list, 1).performClick();
    assertTrue(dialogTexts().contains("ePub Support"));
    row(list, 2).performClick();
    assertTrue(dialogTexts().contains("Opps! something went wrong"));

    row(tab(open("video"), 0), 0).performClick();
    Intent play = shadowOf(app).getNextStartedActivity();
    VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, play).setup().get();
    // A video plays its product link directly in VideoViewActivity.
    assertEquals(store.products.get("5").get("product_link"), shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
  }

  @Test
  public void longPressOptionsReadRemoveAndDownload() throws Exception {
    store.addProduct("1", "ebook", "Mechanics");
    store.own(customer.id, "1", "Physics");
    store.addProduct("2", "ebook", "Gone Book");
    // Product 1 has a local file, while product 2 has a downloaded_books row but no file and is
    // not owned.
    putFile("1", "%PDF");
    ContentValues row = new ContentValues();
    row.put("product_id", "2");
    row.put("name", "Gone Book");
    row.put("product_link", store.products.get("2").get("product_link"));
    DatabaseHelper.getInstance(app).insert("downloaded_books", row);
    row.put("product_id", "1");
    row.put("name", "Mechanics");
    row.put("product_link", store.products.get("1").get("product_link"));
    DatabaseHelper.getInstance(app).insert("downloaded_books", row);

    LibraryActivity activity = open(null);

    // The row whose file is gone is listed and dropped.
    waitFor("the deleted books", () -> dialogTexts().contains("List of Deleted Books"));
    assertTrue(dialogTexts().contains("Gone Book"));
    // Only the row whose file exists remains.
    assertEquals(1, DatabaseHelper.getInstance(app).query("downloaded_books", null, null, -1).size());

    View book = row(tab(activity, 0), 0);
    book.performLongClick();
    AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Read|Remove from device|Cancel", String.join("|", labels(options)));
    // Item 1, Remove from device, deletes the file and the database row and turns the icon back
    // into the cloud.
    shadowOf(options).clickOnItem(1);
    assertFalse(new File(AppUtils.getLocalFilePath(app, store.products.get("1").get("product_link"))).exists());
    assertTrue(DatabaseHelper.getInstance(app).query("downloaded_books", null, null, -1).isEmpty());
    assertEquals(R.drawable.cloud_icon, shadowOf(((ImageView) book.findViewById(R.id.book_depiction)).getDrawable()).getCreatedFromResId());

    book.performLongClick();
    assertEquals("Download on device|Cancel", String.join("|", labels(ShadowAlertDialog.getLatestAlertDialog())));
  }

  @Test
  public void theDownloadsViewListsBooksOnTheDeviceUntilTheLastIsRemoved() throws Exception {
    store.addProduct("1", "ebook", "Mechanics");
    store.addProduct("2", "ebook", "Optics");
    store.own(customer.id, "1", "Physics");
    store.own(customer.id, "2", "Physics");
    // A first open syncs the library, so the downloads view knows the owned books; only product 1
    // then gets a local file.
    open(null);
    putFile("1", "%PDF");
    LibraryActivity downloads = open("downloaded_ebook");
    RecyclerView list = downloads.findViewById(R.id.libraryBookView);
    row(list, 0).performLongClick();
    assertEquals(1, list.getAdapter().getItemCount());
    // Removing the last downloaded book empties the list and shows the empty text for downloads.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    assertEquals(0, list.getAdapter().getItemCount());
    assertEquals("No Downloads Yet", ((TextView) downloads.findViewById(R.id.no_product_text)).getText().toString());
  }

  @Test
  public void theDownloadsViewKeepsItsTypeWhenResumed() throws Exception {
    store.addProduct("1", "ebook", "Mechanics");
    store.own(customer.id, "1", "Physics");
    open(null);
    putFile("1", "%PDF");
    AppUtils.openLibrary(app, "downloaded_ebook");
    ActivityController<LibraryActivity> downloads = Robolectric.buildActivity(LibraryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    waitFor("the downloads", () -> downloads.get().findViewById(R.id.library_progressBar).getVisibility() == View.GONE);
    row(downloads.get().findViewById(R.id.libraryBookView), 0);
    // Pausing and resuming must keep the view's product type, so the e-book bottom button still
    // opens the ebook library.
    downloads.pause().resume();
    downloads.get().findViewById(R.id.ebook_bottom_navigation_button).performClick();
    assertEquals("ebook", shadowOf(app).getNextStartedActivity().getStringExtra("product_type"));
  }

  @Test
  public void aTabWhoseViewIsMadeAgainListsEachBookOnce() throws Exception {
    store.addProduct("1", "ebook", "Mechanics");
    store.addProduct("2", "ebook", "Optics");
    store.own(customer.id, "1", "Physics");
    store.own(customer.id, "2", "Physics");
    LibraryActivity activity = open(null);
    row(tab(activity, 0), 1);
    Fragment physics = activity.getSupportFragmentManager().findFragmentByTag("fragment:0");
    // Detaching and reattaching the fragment builds its view again; the list must not add its
    // books a second time, even after the view mode is switched.
    activity.getSupportFragmentManager().beginTransaction().detach(physics).commitNow();
    activity.getSupportFragmentManager().beginTransaction().attach(physics).commitNow();
    row((RecyclerView) physics.getView(), 1);
    activity.findViewById(R.id.library_view_change).performClick();
    assertEquals(2, ((RecyclerView) physics.getView()).getAdapter().getItemCount());
  }

  @Test
  public void aBookListSearchesTheBooksAddedToItAndForgetsRemovedOnes() throws Exception {
    LibraryActivity activity = open("video");
    // Built directly, outside any tab; filtering publishes its results through the looper, so the
    // counts are polled.
    BookListAdapter books = new BookListAdapter(activity, R.layout.library_list, "ListView", null);
    Session mechanics = new Session("1", "Mechanics", "", "ebook", "Forces", "", "", "", "", "", "");
    books.addBook(mechanics);
    books.addBook(new Session("2", "Optics", "", "ebook", "Light", "", "", "", "", "", ""));
    books.getFilter().filter("");
    waitFor("the whole list", () -> books.getItemCount() == 2);
    books.getFilter().filter("mech");
    waitFor("the match", () -> books.getItemCount() == 1);
    // A removed book must also leave the list that the filter searches, so an empty query then
    // gives one book.
    books.removeBook(mechanics);
    books.getFilter().filter("");
    waitFor("the list without the removed book", () -> books.getItemCount() == 1);
  }

  /**
   * The item labels of a list dialog as strings, in order.
   */
  private static List<String> labels(AlertDialog dialog) {
    List<String> labels = new ArrayList<>();
    for (CharSequence item : shadowOf(dialog).getItems()) {
      labels.add(item.toString());
    }
    return labels;
  }

  @Test
  public void openingAProductAsksForItsRatingAndSharesIt() throws Exception {
    store.addProduct("4", "test_preparation", "Mock Physics");
    store.own(customer.id, "4", "Tests");
    // The type argument is passed to openLibrary exactly as written, comma and space included.
    LibraryActivity activity = open("test_preparation, mock_test");

    row(tab(activity, 0), 0).performClick();
    Intent test = shadowOf(app).getNextStartedActivity();
    assertEquals(WebViewActivity.class.getName(), test.getComponent().getClassName());
    assertEquals(store.products.get("4").get("product_link"), test.getStringExtra("web_url"));

    waitFor("the rating dialog", () -> dialogTexts().contains("Mock Physics"));
    // The rating lookup is sent with the customer's id.
    assertEquals(customer.id, store.calls("product/product/getRating").get(0).get("customer_id"));
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((RatingBar) dialog.findViewById(R.id.product_rating_bar)).setRating(4);
    // Setting the rating bar saves it at once; the store keys ratings by customer id and product
    // id joined with |, and the first element is the rating as text.
    waitFor("the rating to be saved", () -> store.ratings.containsKey(customer.id + "|4"));
    assertEquals("4.0", store.ratings.get(customer.id + "|4")[0]);

    dialog.findViewById(R.id.share_and_earn_on_whatsApp).performClick();
    Intent share = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Mock Physics"));

    // Shown without an earlier rating lookup, the dialog still saves the rating of its product.
    store.addProduct("5", "ebook", "Optics");
    new ProductRatingDialog(activity).showRatingDialog(customer.id, new Session("5", "Optics", "", "ebook", "Light", "", "", "", "", "", ""), null);
    ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.product_rating_bar)).setRating(3);
    waitFor("the second rating to be saved", () -> store.ratings.containsKey(customer.id + "|5"));
  }

  @Test
  public void searchViewModeBottomBarAndDrawerRefresh() throws Exception {
    store.addProduct("1", "ebook", "Mechanics");
    store.addProduct("2", "ebook", "Optics");
    store.addProduct("3", "ebook", "Algebra");
    store.own(customer.id, "1", "Physics");
    store.own(customer.id, "2", "Physics");
    store.own(customer.id, "3", "Maths");
    LibraryActivity activity = open(null);
    row(tab(activity, 0), 1);

    // The search item swaps the tabs for one list of all three books across categories.
    shadowOf(activity).clickMenuItem(R.id.search_icon);
    RecyclerView results = activity.findViewById(R.id.libraryBookView);
    waitFor("all books", () -> results.getAdapter().getItemCount() == 3);
    SearchView search = (SearchView) ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.library_search_toolbar)).getMenu().findItem(R.id.action_filter_search).getActionView();
    // Matching ignores case, so MECH finds Mechanics.
    search.setQuery("MECH", false);
    waitFor("the match", () -> results.getAdapter().getItemCount() == 1);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.search_find_more_books_layout).getVisibility());
    ((ViewGroup) activity.findViewById(R.id.search_find_more_books_layout)).getChildAt(0).performClick();
    // The find-more link searches the web store with the query as typed.
    assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("web_url").endsWith("product/search&filter_name=MECH"));
    search.setQuery("zzz", false);
    waitFor("no match", () -> results.getAdapter().getItemCount() == 0);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.search_results_no_books_found).getVisibility());

    // The view change reaches every tab, including pages not on screen, and is stored so AppUtils
    // reports ListView.
    activity.findViewById(R.id.library_view_change).performClick();
    RecyclerView maths = tab(activity, 1);
    waitFor("the list mode on every tab", () -> !(maths.getLayoutManager() instanceof GridLayoutManager));
    assertEquals("ListView", AppUtils.getViewMode());
    assertEquals("Algebra", ((TextView) row(maths, 0).findViewById(R.id.name)).getText().toString());
    // The static flag is cleared before reopening; the new activity still lists Mechanics first in
    // the Physics tab.
    LibraryActivity.listViewMode = false;
    LibraryActivity again = open(null);
    assertEquals("Mechanics", ((TextView) row(tab(again, 0), 0).findViewById(R.id.name)).getText().toString());

    activity.findViewById(R.id.video_bottom_navigation_button).performClick();
    assertEquals("video", shadowOf(app).getNextStartedActivity().getStringExtra("product_type"));

    ExpandableListView drawer = activity.findViewById(R.id.menu_list_view);
    int[] changes = {0};
    drawer.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
      @Override
      public void onChanged() {
        changes[0]++;
      }
    });
    // A REQUEST_ACCEPT local broadcast is expected to refresh the drawer exactly once, counted by
    // the observer after the looper idles.
    LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("REQUEST_ACCEPT"));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, changes[0]);
  }

  @Test
  public void onOpenSettingsNewFeaturesAndForcedUpdate() throws Exception {
    store.addProduct("1", "ebook", "Mechanics");
    store.own(customer.id, "1", "Physics");
    store.offers.add("<b>New offer</b>");
    store.features.add(new String[]{"Night reading", "Read in the dark", "ic_ebook"});
    Map<String, String> remote = new HashMap<>();
    remote.put("force_update_required", "true");
    remote.put("force_update_application_login_source", "android_app_PS_ACADEMY");
    // These remote values are expected to make the forced-update dialog appear for this build.
    remote.put("force_update_targeted_version_code", "500");
    remote.put("force_update_live_version_code_in_play_store", "1500");
    remote.put("force_update_message_title", "Update needed");
    FirebaseRemoteConfig.getInstance().setRemoteValues(remote);

    LibraryActivity activity = open(null);

    waitFor("the offers", () -> SessionPrefs.getInstance(app).get("offers").contains("New offer"));
    // The new-features popup and the update dialog both show; the update dialog is the one that
    // has a second button.
    waitFor("both popups", () -> ShadowDialog.getShownDialogs().size() >= 2);
    String shown = "";
    Dialog update = null;
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      shown += texts(dialog.getWindow().getDecorView());
      if (dialog.findViewById(R.id.button_two_view) != null) {
        update = dialog;
      }
    }
    assertTrue(shown, shown.contains("Night reading") && shown.contains("Update needed"));
    // The update dialog's second button finishes the activity.
    update.findViewById(R.id.button_two_view).performClick();
    assertTrue(activity.isFinishing());

    // The popup waits for its interval; the settings come again with every new screen.
    open(null);
    waitFor("the second settings call", () -> store.calls("account/applogin/getAppSettings").size() == 2);
    assertEquals(1, store.calls("account/applogin/getNewFeatures").size());
  }

  @Test
  public void backAsksForAnAppRatingOnceTheWaitHasPassed() throws Exception {
    // A remind_later time four days back (4 × 86,400,000 ms) has passed its wait, so back shows
    // the rating dialog instead of finishing.
    SessionPrefs.getInstance(app).set("RateApp", "remind_later|" + (System.currentTimeMillis() - 4 * 86_400_000L));
    LibraryActivity activity = open(null);
    activity.onBackPressed();
    AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(rate.isShowing());
    assertFalse(activity.isFinishing());
    // The neutral button finishes the activity and writes a fresh remind_later time, so the next
    // back finishes at once with no dialog.
    rate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
    assertTrue(SessionPrefs.getInstance(app).get("RateApp").startsWith("remind_later|"));

    LibraryActivity again = open(null);
    again.onBackPressed();
    assertTrue(again.isFinishing());
    assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
  }

  /**
   * The guide is a direct child of the decor view; null when no guide is showing.
   */
  private static GuideView guide(LibraryActivity activity) {
    ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
    for (int i = 0; i < decor.getChildCount(); i++) {
      if (decor.getChildAt(i) instanceof GuideView) {
        return (GuideView) decor.getChildAt(i);
      }
    }
    return null;
  }

  /** Walks the guide with Next; the texts of its steps. */
  private List<String> walkGuide(LibraryActivity activity) throws Exception {
    // Rows must exist and two seconds of looper time must pass before the guide appears; each
    // step's first text is recorded and its Next view clicked, with a cap of 10 steps in case a
    // guide never goes away.
    row(tab(activity, 0), 0);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    List<String> steps = new ArrayList<>();
    for (GuideView step; (step = guide(activity)) != null && steps.size() < 10; ) {
      steps.add(texts(step).split("\\|")[0]);
      ArrayList<View> next = new ArrayList<>();
      step.findViewsWithText(next, "Next", View.FIND_VIEWS_WITH_TEXT);
      next.get(0).performClick();
      shadowOf(Looper.getMainLooper()).idle();
    }
    return steps;
  }

  @Test
  public void theFirstRunGuideWalksTheLibraryThenTheDrawerOnce() throws Exception {
    store.addProduct("1", "ebook", "Mechanics");
    store.own(customer.id, "1", "Physics");
    String[] library = {app.getString(R.string.ebook_tab_des), app.getString(R.string.first_prod_des),
        app.getString(R.string.test_prep_des), app.getString(R.string.video_des), app.getString(R.string.store_des)};
    for (int run = 0; run < 3; run++) {
      // Both flags are set on every run to act as a new app start.
      AppUtils.showLibraryGuide = AppUtils.showDrawerGuide = true; // a new start of the app
      List<String> steps = walkGuide(open(null));
      if (run == 0) {
        assertEquals(Arrays.asList(library), steps);
      } else if (run == 1) {
        // The second run adds the sync step after the first-product step.
        assertEquals(Arrays.asList(library[0], library[1], app.getString(R.string.sync_des), library[2], library[3], library[4]), steps);
      } else {
        // By the third start no guide shows even with both flags set, so what has been seen is
        // remembered beyond those flags.
        assertTrue(steps.isEmpty());
      }
    }
  }

  @Test
  public void readingTimeIsSavedWhenTheTaskIsRemovedAndReportedOnTheNextStart() throws Exception {
    store.addProduct("1", "ebook", "Mechanics");
    store.own(customer.id, "1", "Physics");
    putFile("1", "%PDF");
    LibraryActivity activity = open(null);
    // Opening the library starts OnAppClearFromRecentService, and its intent is reused below.
    Intent start = service(OnAppClearFromRecentService.class);
    long before = System.currentTimeMillis();
    row(tab(activity, 0), 0).performClick();
    // Moving the read start 61 seconds back makes the saved duration at least 61; the upper bound
    // allows for the seconds the test itself took, plus one for rounding.
    AppUtils.pdfStartReadTime -= 61_000;

    // onTaskRemoved saves the duration; a new start command then reports it as a
    // Pdf_Close_Right_Swipe event labelled with the product id and resets the saved value to 0.
    Robolectric.buildService(OnAppClearFromRecentService.class, start).create().get().onTaskRemoved(start);
    int read = SessionPrefs.getInstance(app).getInt("lastDurationInSeconds");
    String seconds = String.valueOf(read);
    assertTrue(seconds, read >= 61 && read <= 62 + (System.currentTimeMillis() - before) / 1000);
    Robolectric.buildService(OnAppClearFromRecentService.class, start).create().startCommand(0, 1);

    waitFor("the reading time event", () -> {
      // store.events is filled on the server's threads, so it is read under the store's lock.
      synchronized (store) {
        return store.events.stream().anyMatch(e -> e.get("event").equals("Pdf_Close_Right_Swipe") && e.get("label").equals("1") && e.get("duration").equals(seconds));
      }
    });
    assertEquals(0, SessionPrefs.getInstance(app).getInt("lastDurationInSeconds"));
  }

  @Test
  public void exploreRefreshAndSettingsButtons() throws Exception {
    LibraryActivity activity = open("combo");
    // For a combo library with no products, the flipper shows child 2, whose children 1 to 3 are
    // the explore, refresh and settings buttons.
    ViewGroup page = (ViewGroup) ((ViewFlipper) activity.findViewById(R.id.library_flipper)).getChildAt(2);
    assertEquals(2, ((ViewFlipper) activity.findViewById(R.id.library_flipper)).getDisplayedChild());
    page.getChildAt(1).performClick();
    assertEquals(StoreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    page.getChildAt(2).performClick();
    // Refresh syncs again, giving two getLibrary calls in total.
    waitFor("a new sync", () -> store.calls("account/applogin/getLibrary").size() == 2);
    page.getChildAt(3).performClick();
    assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
  }
}
