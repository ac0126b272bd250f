/*
 * Shows one page of a product library as a scrolling list or grid, and drives the bottom
 * navigation bar and a first-run tooltip guide that belong to the hosting activity's layout.
 * onCreateView inflates the list, starts LibraryLoadTask, attaches scroll handlers that slide the
 * navigation bar and promotional widget together, and binds the navigation buttons.
 * LibraryLoadTask reads a Base64-encoded JSON file off the UI thread, drops expired products, and
 * hands each Session to the adapter through progress updates; when it finishes it notifies the
 * listener and may schedule the guide. The guide walks from step to step by rebuilding one shared
 * GuideView.Builder, with static flags on AppUtils recording which step is showing. The products
 * list is filled on the background thread and reused by showListView and showGridView when the
 * layout mode changes.
 */
package com.synolix.psacademy.library;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synolix.psacademy.R;
import com.synolix.psacademy.activity.LibraryActivity;
import com.synolix.psacademy.adapter.BookListAdapter;
import com.synolix.psacademy.adapter.DrawerMenuAdapter;
import com.synolix.psacademy.components.Button;
import com.synolix.psacademy.components.LibraryAutofitRecyclerView;
import com.synolix.psacademy.listeners.ItemListener;
import com.synolix.psacademy.model.Session;
import com.synolix.psacademy.support.AppUtils;
import com.synolix.psacademy.support.SessionPrefs;
import com.alnero.GuideHelper;
import com.alnero.GuideView;
import com.alnero.callback.GuideCallback;
import com.alnero.layout.ClickArea;
import com.alnero.layout.Placement;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Silences the lint check on fragments with argument-taking constructors, since the five-argument
 * constructor below is how this fragment receives its library type, combo key, page and listener.
 */
@SuppressLint("ValidFragment")
public class LibraryFragment extends Fragment
{
    /**
     * Null until LibraryLoadTask.onPreExecute creates the first adapter; showListView and
     * showGridView do nothing while it is null.
     */
    private BookListAdapter adapter;
    /**
     * The RecyclerView that switches between list and grid layouts; it is assigned before the load
     * task starts because onPreExecute sets its adapter.
     */
    private LibraryAutofitRecyclerView bookList;
    /**
     * Read once from SessionPrefs at construction and passed to every analytics event this
     * fragment sends.
     */
    private String customerId;
    private Context mContext;
    /**
     * When non-empty, loading reads the shared combo file under this key instead of the per-type
     * library file, and the e-book button closes the view through the listener instead of opening
     * a library.
     */
    private String comboKey;
    /**
     * Index into the outer array of the library JSON; the products of that one entry are what this
     * fragment lists, and only page 0 reports onOpen.
     */
    private int pageIndex;
    /**
     * Taken from the list's first child when a guide starts, so it is null if no row is laid out
     * at that moment.
     */
    View firstProductView;
    /**
     * Created in onCreateView; it records whether the library and drawer guides have already been
     * shown.
     */
    GuideHelper guideHelper;
    private GuideView guideView;
    /**
     * One builder serves every step of a guide: each step changes its text and target, then the
     * callback builds and shows it again.
     */
    private GuideView.Builder guideBuilder;
    /**
     * Category passed with the skip, previous and next actions below to every tooltip analytics
     * event.
     */
    String tooltipEvent = "Library_Tooltip";
    String skipEvent = "Library_Tooltip_skip";
    String previousEvent = "Library_Tooltip_previous";
    String nextEvent = "Library_Tooltip_next";

    /**
     * Shared between the background loader, which appends to it, and the layout-switch methods,
     * which hand it to a new adapter.
     */
    private List<Session> products = new ArrayList<>();

    /**
     * Looked up in the activity's layout, not this fragment's view, so it is shared with whatever
     * else the activity shows.
     */
    private LinearLayout promotionalProductWidget;
    private LinearLayout bottomNavigationWidget;
    private Button ebookButton;
    private Button studyPackagesButton;
    private Button testPreparationButton;
    private Button videoButton;
    private Button storeButton;
    private Button recommendationButton;

    /**
     * Names the library file to read and, for "combo" and "goUnlimited", changes which icon and
     * action the e-book and test-preparation buttons use.
     */
    private String libraryType;
    /**
     * Passed into every adapter and told when page 0 finishes loading (onOpen) or when a combo
     * view is left (onClose).
     */
    private ItemListener listener;

    /**
     * Needed for the system to recreate the fragment; it leaves every field unset.
     */
    public LibraryFragment()
    {
        // Do nothing
    }

    /**
     * Only this constructor sets the fields. An instance made with the empty constructor has null
     * context, libraryType, comboKey and listener, and pageIndex 0.
     */
    public LibraryFragment(Context context,String libraryType, String comboKey, int pageIndex, ItemListener listener)
    {
        mContext = context;
        this.libraryType = libraryType;
        this.comboKey = comboKey;
        this.pageIndex  = pageIndex;
        this.listener = listener;

        // Stored once here, so a change of customer in SessionPrefs later is not seen by this
        // instance.
        customerId = SessionPrefs.getInstance(context).get("CUSTOMER_ID");
    }

    /**
     * Switches the navigation button that stands for the current login source back to its disabled
     * icon, normal weight and disabled color, so a click handler can then highlight its own
     * button. An unknown source matches no branch and changes nothing.
     */
    private void resetNavigationButtonState()
    {
        try
        {
            // getResources throws IllegalStateException when the fragment is detached, so the
            // method returns early instead.
            if(getActivity() == null || !isAdded())
            {
                return;
            }
            String loginSource = AppUtils.getLoginSource();

            if(loginSource.equals("E-books"))
            {
                this.ebookButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ebook_disabled, 0, 0);
                this.ebookButton.setTypeface(null, Typeface.NORMAL);
                this.ebookButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_disable_color));
            }
            else if(loginSource.equals("Test Preparation"))
            {
                this.testPreparationButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_test_preparation_disabled, 0, 0);
                this.testPreparationButton.setTypeface(null, Typeface.NORMAL);
                this.testPreparationButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_disable_color));
            }
            else if(loginSource.equals("Video"))
            {
                this.videoButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_video_disabled, 0, 0);
                this.videoButton.setTypeface(null, Typeface.NORMAL);
                this.videoButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_disable_color));
            }
            else if(loginSource.equals("Store"))
            {
                this.storeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_store_disabled, 0, 0);
                this.storeButton.setTypeface(null, Typeface.NORMAL);
                this.storeButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_disable_color));
            }
            else if(loginSource.equals("Recommendation"))
            {
                this.recommendationButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_recommendation_disabled, 0, 0);
                this.recommendationButton.setTypeface(null, Typeface.NORMAL);
                this.recommendationButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_disable_color));
            }
            else if(loginSource.equals("combo"))
            {
                // Combo and goUnlimited libraries show their icon in the e-book button's slot, so
                // that button is the one reset for these sources.
                this.ebookButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_combo_disabled, 0, 0);
                this.ebookButton.setTypeface(null, Typeface.NORMAL);
                this.ebookButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_disable_color));
            }
            else if(loginSource.equals("goUnlimited"))
            {
                this.ebookButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_go_unlimited_disabled, 0, 0);
                this.ebookButton.setTypeface(null, Typeface.NORMAL);
                this.ebookButton.setTextColor(getResources().getColor(R.color.bottom_navigation_widget_button_disable_color));
            }
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Slides the promotional widget down by the navigation bar's height, for example 56 px down
     * for a 56 px bar, over the same 500 ms the bar takes to hide.
     */
    private void hidePromotionalWidget()
    {
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(this.promotionalProductWidget, "translationY", this.bottomNavigationWidget.getHeight());
        slideAnimator.setDuration(500);
        slideAnimator.start();
    }

    /**
     * Returns the promotional widget to its laid-out position, undoing the offset set by
     * hidePromotionalWidget.
     */
    private void showPromotionalWidget()
    {
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(this.promotionalProductWidget, "translationY", 0.0f);
        slideAnimator.setDuration(500);
        slideAnimator.start();
    }

    /**
     * Slides the bar down by its own height; startAnimation replaces the slide_down animation set
     * on the line before.
     */
    private void hideBottomNavigation()
    {
        this.bottomNavigationWidget.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_down));
        Animation slideDown = new TranslateAnimation(0.0f, 0.0f, 0.0f, this.bottomNavigationWidget.getHeight());
        slideDown.setDuration(500);
        slideDown.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)
            {
                // Visibility goes to GONE at the start, not the end, so isShown() turns false at
                // once and the scroll handler does not start a second hide while this one runs.
                bottomNavigationWidget.setVisibility(View.GONE);
            }

            public void onAnimationEnd(Animation animation)
            {
            }

            public void onAnimationRepeat(Animation animation)
            {
            }
        });

        this.bottomNavigationWidget.startAnimation(slideDown);
    }

    /**
     * Mirror of hideBottomNavigation: the bar starts one bar-height below and slides back to its
     * laid-out position.
     */
    private void showBottomNavigation()
    {
        bottomNavigationWidget.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_up));
        TranslateAnimation slideUp = new TranslateAnimation(0.0f, 0.0f, bottomNavigationWidget.getHeight(), 0.0f);
        slideUp.setDuration(500);
        slideUp.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)
            {
                // Visible from the first frame, which also makes isShown() true at once so the
                // scroll handler does not restart the show.
                bottomNavigationWidget.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animation animation)
            {
            }

            public void onAnimationRepeat(Animation animation)
            {
            }
        });

        bottomNavigationWidget.startAnimation(slideUp);
    }


    /**
     * Runs the library guide once: ebook tab, first product, test preparation, video, then store,
     * where next ends it. If the library guide was already shown, it tries the drawer guide
     * instead.
     */
    private void showFirstTimeGuide(){
        firstProductView =  bookList.getChildAt(0);
        if(guideHelper.shouldShowLibraryGuide()) {
            // Marked as shown before it appears, so leaving part way through still keeps it from
            // showing again.
            guideHelper.markLibraryGuideShown();
            guideBuilder = new GuideView.Builder(mContext)
                    .setContentText(mContext.getString(R.string.ebook_tab_des))
                    .setPlacement(Placement.center)
                    .setClickArea(ClickArea.anywhere)
                    .setTargetView(ebookButton)
                    .setCallback(new GuideCallback() {
                        @Override
                        public void onDismiss(View view, boolean isPreviousClicked, boolean isCloseClicked) {
                            // The first-product step is tracked by flag because its target is a
                            // list row whose id matches none of the button cases below.
                            if(AppUtils.isFirstProductStep) {
                                if (isCloseClicked) {
                                    if(AppUtils.isNetworkAvailable(mContext))
                                        AppUtils.trackEvent(tooltipEvent, skipEvent, customerId);
                                    // Closing at any step logs a skip and returns before anything
                                    // is rebuilt, which ends the guide. The step flag is cleared
                                    // so a later guide does not start at this step.
                                    AppUtils.isFirstProductStep = false;
                                    return;
                                } else if (isPreviousClicked) {
                                    // The view returned by build() here is discarded; only the
                                    // builder's new text and target matter, since the build and
                                    // show at the end of the callback display the step.
                                    guideBuilder.setContentText(mContext.getString(R.string.ebook_tab_des))
                                            .setTargetView(ebookButton).build();
                                    if(AppUtils.isNetworkAvailable(mContext))
                                    AppUtils.trackEvent(tooltipEvent, previousEvent, customerId);
                                } else {
                                    guideBuilder.setContentText(mContext.getString(R.string.test_prep_des))
                                            .setTargetView(testPreparationButton).build();
                                    if(AppUtils.isNetworkAvailable(mContext))
                                    AppUtils.trackEvent(tooltipEvent, nextEvent, customerId);

                                }
                                // Cleared on leaving the product step in either direction, so the
                                // next dismissal is routed by the target's id.
                                AppUtils.isFirstProductStep = false;
                            }else {
                                // The dismissed view is the step's target, so its id tells which
                                // step just ended and which one comes next.
                                switch (view.getId()) {
                                    case R.id.store_bottom_navigation_button:
                                        if (isCloseClicked) {
                                            if(AppUtils.isNetworkAvailable(mContext))
                                                AppUtils.trackEvent(tooltipEvent, skipEvent, customerId);
                                            return;
                                        }  else if (isPreviousClicked) {
                                            guideBuilder.setContentText(mContext.getString(R.string.video_des))
                                                    .setTargetView(videoButton).build();
                                            if(AppUtils.isNetworkAvailable(mContext))
                                            AppUtils.trackEvent(tooltipEvent, previousEvent, customerId);


                                        } else {
                                            // Store is the last step: next is logged and the
                                            // callback returns without showing anything more.
                                            if(AppUtils.isNetworkAvailable(mContext))
                                                AppUtils.trackEvent(tooltipEvent, nextEvent, customerId);
                                            return;
                                        }
                                        break;
                                    case R.id.test_preparation_bottom_navigation_button:
                                        if (isCloseClicked) {
                                            if(AppUtils.isNetworkAvailable(mContext))
                                                AppUtils.trackEvent(tooltipEvent, skipEvent, customerId);
                                            return;
                                        } else if (isPreviousClicked) {
                                            guideBuilder.setContentText(mContext.getString(R.string.first_prod_des))
                                                    .setTargetView(firstProductView).build();
                                            // Going back onto the product step sets the flag so
                                            // the next dismissal is routed through the branch
                                            // above.
                                            AppUtils.isFirstProductStep = true;
                                            if(AppUtils.isNetworkAvailable(mContext))
                                            AppUtils.trackEvent(tooltipEvent, previousEvent, customerId);

                                        } else {
                                            guideBuilder.setContentText(mContext.getString(R.string.video_des))
                                                    .setTargetView(videoButton).build();
                                            if(AppUtils.isNetworkAvailable(mContext))
                                            AppUtils.trackEvent(tooltipEvent, nextEvent, customerId);

                                        }
                                        break;
                                    case R.id.video_bottom_navigation_button:
                                        if (isCloseClicked) {
                                            if(AppUtils.isNetworkAvailable(mContext))
                                                AppUtils.trackEvent(tooltipEvent, skipEvent, customerId);
                                            return;
                                        }  else if (isPreviousClicked) {
                                            guideBuilder.setContentText(mContext.getString(R.string.test_prep_des))
                                                    .setTargetView(testPreparationButton).build();
                                            if(AppUtils.isNetworkAvailable(mContext))
                                            AppUtils.trackEvent(tooltipEvent, previousEvent, customerId);

                                        } else {
                                            guideBuilder.setContentText(mContext.getString(R.string.store_des))
                                                    .setTargetView(storeButton).build();
                                            if(AppUtils.isNetworkAvailable(mContext))
                                            AppUtils.trackEvent(tooltipEvent, nextEvent, customerId);

                                        }
                                        break;
                                    case R.id.ebook_bottom_navigation_button:
                                        if (isCloseClicked) {
                                            if(AppUtils.isNetworkAvailable(mContext))
                                                AppUtils.trackEvent(tooltipEvent, skipEvent, customerId);
                                            return;
                                        } else if (!isPreviousClicked) {
                                            guideBuilder.setContentText(mContext.getString(R.string.first_prod_des))
                                                    .setTargetView(firstProductView).build();
                                            AppUtils.isFirstProductStep = true;
                                            if(AppUtils.isNetworkAvailable(mContext))
                                            AppUtils.trackEvent(tooltipEvent, nextEvent, customerId);

                                        }else {
                                            guideBuilder.setContentText(mContext.getString(R.string.ebook_tab_des))
                                                    .setTargetView(ebookButton).build();
                                            if(AppUtils.isNetworkAvailable(mContext))
                                            AppUtils.trackEvent(tooltipEvent, previousEvent, customerId);

                                        }
                                        break;
                                    // An unknown id leaves the builder unchanged, so the same step
                                    // is built and shown again.
                                    default:
                                        break;
                                }
                            }
                            // Shows the step the branches above just set; the close paths and the
                            // store's next never reach this because they return.
                            guideView = guideBuilder.build();
                            if(guideView != null)
                                guideView.show();
                        }
                    });
            // Shows the first step; later steps are shown from the callback above.
            guideView = guideBuilder.build();
            if(guideView != null)
                guideView.show();

        }else
            showGuideWithDrawer();
    }

    /**
     * Same walk as the library guide, with an extra step on the drawer's sync entry between the
     * first product and test preparation. It runs only when AppUtils.showDrawerGuide is set and
     * the drawer guide has not been shown before.
     */
    private void showGuideWithDrawer() {

        firstProductView = bookList.getChildAt(0);
        if(AppUtils.showDrawerGuide && guideHelper.shouldShowDrawerGuide()) {
            guideHelper.markDrawerGuideShown();
            guideBuilder = new GuideView.Builder(getContext())
                    .setContentText(mContext.getString(R.string.ebook_tab_des))
                    .setPlacement(Placement.center)
                    .setClickArea(ClickArea.anywhere)
                    .setTargetView(ebookButton)
                    .setCallback(new GuideCallback() {
                        @Override
                        public void onDismiss(View view, boolean isPreviousClicked, boolean isCloseClicked) {
                            // The two flags are checked before the id switch because neither the
                            // product row nor the drawer's sync view has a button id.
                            if (AppUtils.isFirstProductStep) {
                                if (isCloseClicked) {
                                    if(AppUtils.isNetworkAvailable(mContext))
                                        AppUtils.trackEvent(tooltipEvent, skipEvent, customerId);
                                    AppUtils.isFirstProductStep = false;
                                    return;
                                } else if (isPreviousClicked) {
                                    guideBuilder.setContentText(mContext.getString(R.string.ebook_tab_des))
                                            .setTargetView(ebookButton).build();
                                    if (AppUtils.isNetworkAvailable(mContext))
                                        AppUtils.trackEvent(tooltipEvent, previousEvent, customerId);
                                } else {
                                    // The drawer opens before the sync entry is targeted, since
                                    // that view sits inside the drawer.
                                    LibraryActivity.drawerLayout.openDrawer(Gravity.LEFT);
                                    guideBuilder.setContentText(mContext.getString(R.string.sync_des)).setTargetView(DrawerMenuAdapter.getSyncView()).build();
                                    // Marks the sync step so its dismissal is routed by the branch
                                    // below.
                                    AppUtils.isSyncStep = true;
                                    if(AppUtils.isNetworkAvailable(mContext))
                                    AppUtils.trackEvent(tooltipEvent, nextEvent, customerId);

                                }
                                AppUtils.isFirstProductStep = false;
                            } else if (AppUtils.isSyncStep) {
                                if (isCloseClicked) {
                                    // Every way out of the sync step closes the drawer first, so
                                    // it does not stay open behind the next step or after the
                                    // guide ends.
                                    LibraryActivity.drawerLayout.closeDrawer(Gravity.LEFT);
                                    if(AppUtils.isNetworkAvailable(mContext))
                                        AppUtils.trackEvent(tooltipEvent, skipEvent, customerId);
                                    AppUtils.isSyncStep = false;
                                    return;
                                } else if (isPreviousClicked) {
                                    LibraryActivity.drawerLayout.closeDrawer(Gravity.LEFT);
                                    guideBuilder.setContentText(mContext.getString(R.string.first_prod_des))
                                            .setTargetView(firstProductView).build();
                                    AppUtils.isFirstProductStep = true;
                                    if (AppUtils.isNetworkAvailable(mContext))
                                        AppUtils.trackEvent(tooltipEvent, previousEvent, customerId);
                                } else {
                                    LibraryActivity.drawerLayout.closeDrawer(Gravity.LEFT);
                                    guideBuilder.setContentText(mContext.getString(R.string.test_prep_des))
                                            .setTargetView(testPreparationButton).build();
                                    if (AppUtils.isNetworkAvailable(mContext))
                                        AppUtils.trackEvent(tooltipEvent, nextEvent, customerId);
                                }
                                // Cleared after leaving the sync step in either direction.
                                AppUtils.isSyncStep = false;
                            } else {
                                switch (view.getId()) {
                                    case R.id.store_bottom_navigation_button:
                                        if (isCloseClicked) {
                                            if(AppUtils.isNetworkAvailable(mContext))
                                                AppUtils.trackEvent(tooltipEvent, skipEvent, customerId);
                                            return;
                                        } else if (isPreviousClicked) {
                                            guideBuilder.setContentText(mContext.getString(R.string.video_des))
                                                    .setTargetView(videoButton).build();
                                            if(AppUtils.isNetworkAvailable(mContext))
                                            AppUtils.trackEvent(tooltipEvent, previousEvent, customerId);

                                        } else {
                                            if(AppUtils.isNetworkAvailable(mContext))
                                                AppUtils.trackEvent(tooltipEvent, nextEvent, customerId);
                                            return;
                                        }
                                        break;
                                    case R.id.test_preparation_bottom_navigation_button:
                                        if (isCloseClicked) {
                                            if(AppUtils.isNetworkAvailable(mContext))
                                                AppUtils.trackEvent(tooltipEvent, skipEvent, customerId);
                                            return;
                                        } else if (isPreviousClicked) {
                                            // Going back from test preparation lands on the sync
                                            // step, so the drawer reopens and the sync flag is set
                                            // again.
                                            LibraryActivity.drawerLayout.openDrawer(Gravity.LEFT);
                                            guideBuilder.setContentText(mContext.getString(R.string.sync_des)).setTargetView(DrawerMenuAdapter.getSyncView()).build();
                                            AppUtils.isSyncStep = true;
                                            if(AppUtils.isNetworkAvailable(mContext))
                                            AppUtils.trackEvent(tooltipEvent, previousEvent, customerId);

                                        } else {
                                            guideBuilder.setContentText(mContext.getString(R.string.video_des))
                                                    .setTargetView(videoButton).build();
                                            if(AppUtils.isNetworkAvailable(mContext))
                                            AppUtils.trackEvent(tooltipEvent, nextEvent, customerId);

                                        }
                                        break;
                                    case R.id.video_bottom_navigation_button:
                                        if (isCloseClicked) {
                                            if(AppUtils.isNetworkAvailable(mContext))
                                                AppUtils.trackEvent(tooltipEvent, skipEvent, customerId);
                                            return;
                                        } else if (isPreviousClicked) {
                                            guideBuilder.setContentText(mContext.getString(R.string.test_prep_des))
                                                    .setTargetView(testPreparationButton).build();
                                            if(AppUtils.isNetworkAvailable(mContext))
                                            AppUtils.trackEvent(tooltipEvent, previousEvent, customerId);

                                        } else {
                                            guideBuilder.setContentText(mContext.getString(R.string.store_des))
                                                    .setTargetView(storeButton).build();
                                            if(AppUtils.isNetworkAvailable(mContext))
                                            AppUtils.trackEvent(tooltipEvent, nextEvent, customerId);

                                        }
                                        break;
                                    case R.id.ebook_bottom_navigation_button:
                                        if (isCloseClicked) {
                                            if(AppUtils.isNetworkAvailable(mContext))
                                                AppUtils.trackEvent(tooltipEvent, skipEvent, customerId);
                                            return;
                                        } else if (!isPreviousClicked) {
                                            guideBuilder.setContentText(mContext.getString(R.string.first_prod_des))
                                                    .setTargetView(firstProductView).build();
                                            AppUtils.isFirstProductStep = true;
                                            if(AppUtils.isNetworkAvailable(mContext))
                                            AppUtils.trackEvent(tooltipEvent, nextEvent, customerId);

                                        } else {
                                            guideBuilder.setContentText(mContext.getString(R.string.ebook_tab_des))
                                                    .setTargetView(ebookButton).build();
                                            if(AppUtils.isNetworkAvailable(mContext))
                                            AppUtils.trackEvent(tooltipEvent, previousEvent, customerId);

                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            guideView = guideBuilder.build();
                            if(guideView != null)
                             guideView.show();
                        }
                    });
            guideView = guideBuilder.build();
            if(guideView != null)
            guideView.show();
            // Cleared right after the first step is shown, not when the guide ends, so a later
            // call in the same run does not start it again.
            AppUtils.showDrawerGuide = false;
        }
    }

    /**
     * Rebuilds the adapter from the already loaded products with the list row layout; before any
     * load has started (adapter null) it does nothing.
     */
    public void showListView() {
        if (this.adapter != null) {
            this.bookList.useListLayout();
            this.adapter = new BookListAdapter(this.mContext, products, R.layout.library_list, "ListView", listener);
            this.bookList.setAdapter(this.adapter);
        }
    }

    /**
     * Same as showListView but with the grid row layout.
     */
    public void showGridView() {
        if (this.adapter != null) {
            this.bookList.useGridLayout();
            this.adapter = new BookListAdapter(this.mContext, products, R.layout.library_grid, "GridView", listener);
            this.bookList.setAdapter(this.adapter);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The guide helper exists only after this runs, so a guide can start only after the view
        // has been created.
        guideHelper = new GuideHelper(getContext());
        View view = inflater.inflate(R.layout.library_main, container, false);
        bookList = view.findViewById(R.id.bookListView);
        bookList.setHasFixedSize(true);

        // execute runs onPreExecute on this thread before returning, so bookList must already be
        // assigned here.
        if (isAdded())
        {
            new LibraryLoadTask().execute();
        }

        // The handlers below read bottomNavigationWidget, which is assigned further down; that
        // works because scroll callbacks fire only after this method returns.
        bookList.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // When the list cannot scroll any further down, the bar and widget come back so
                // they are not left hidden at the end of the list.
                if (!recyclerView.canScrollVertically(1) && !bottomNavigationWidget.isShown())
                {
                    LibraryFragment.this.showPromotionalWidget();
                    LibraryFragment.this.showBottomNavigation();
                }
            }

            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // A positive dy (moving further down the list) hides the bar and a negative dy
                // shows it; the isShown checks keep each animation from restarting on every scroll
                // event.
                if (dy > 0 && LibraryFragment.this.bottomNavigationWidget.isShown())
                {
                    LibraryFragment.this.hideBottomNavigation();
                    LibraryFragment.this.hidePromotionalWidget();
                }
                else if (dy < 0 && !LibraryFragment.this.bottomNavigationWidget.isShown())
                {
                    LibraryFragment.this.showPromotionalWidget();
                    LibraryFragment.this.showBottomNavigation();
                }
            }
        });

        // These views live in the activity's layout, so the fragment must be attached to an
        // activity before this point.
        promotionalProductWidget = getActivity().findViewById(R.id.bottom_promotional_product_widget);
        bottomNavigationWidget = getActivity().findViewById(R.id.bottom_navigation_widget);
        ebookButton = getActivity().findViewById(R.id.ebook_bottom_navigation_button);
        // This button is looked up inside the navigation bar, while the others are looked up
        // across the whole activity layout.
        studyPackagesButton = bottomNavigationWidget.findViewById(R.id.study_packages_bottom_navigation_button);
        testPreparationButton = getActivity().findViewById(R.id.test_preparation_bottom_navigation_button);
        videoButton = getActivity().findViewById(R.id.video_bottom_navigation_button);
        storeButton = getActivity().findViewById(R.id.store_bottom_navigation_button);
        recommendationButton = getActivity().findViewById(R.id.recommendation_bottom_navigation_button);

        // Outside a combo view the button opens the e-book library; inside one it closes the combo
        // view through the listener.
        ebookButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (LibraryFragment.this.isAdded())
                {
                    String loginSource = AppUtils.getLoginSource();
                    if(comboKey==null|| comboKey.isEmpty()) {
                        // The e-book slot also stands for the combo and goUnlimited sources, so a
                        // click while any of those is current does nothing.
                        if (loginSource.equals("E-books") || loginSource.equals("combo") || loginSource.equals("goUnlimited"))
                        {
                            return;
                        }
                        // The old highlight is cleared before this button is highlighted, since
                        // the reset reads the current login source.
                        resetNavigationButtonState();
                        ebookButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ebook, 0, 0);
                        ebookButton.setTypeface(null, Typeface.BOLD);
                        ebookButton.setTextColor(getActivity().getResources().getColor(R.color.bottom_navigation_widget_button_enable_color));
                        AppUtils.openLibrary(mContext, "ebook");
                        AppUtils.trackEvent(mContext, "BottomNavigation", "E-books",customerId);
                    }else {
                        // Without a listener the click does nothing. For a libraryType other than
                        // combo or goUnlimited, the bold text and color are applied but the icon,
                        // event and onClose are skipped.
                        if (listener != null) {
                            resetNavigationButtonState();
                            ebookButton.setTypeface(null, Typeface.BOLD);
                            ebookButton.setTextColor(getActivity().getResources().getColor(R.color.bottom_navigation_widget_button_enable_color));
                            if(libraryType.equals("combo")) {
                                ebookButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_combo, 0, 0);
                                AppUtils.trackEvent(mContext, "BottomNavigation", "Combos",customerId);
                            }else if(libraryType.equals("goUnlimited")) {
                                ebookButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_go_unlimited, 0, 0);
                                AppUtils.trackEvent(mContext, "BottomNavigation", "StudyPackages",customerId);
                            }else return;

                            listener.onClose();
                        }
                    }
                }
            }
        });

        studyPackagesButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (LibraryFragment.this.isAdded())
                {
                    String loginSource = AppUtils.getLoginSource();
                    // A click while study packages are already the current source is ignored.
                    if (loginSource.equals("goUnlimited"))
                    {
                        return;
                    }

                    resetNavigationButtonState();
                    studyPackagesButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_go_unlimited, 0, 0);
                    studyPackagesButton.setTypeface(null, Typeface.BOLD);
                    studyPackagesButton.setTextColor(getActivity().getResources().getColor(R.color.bottom_navigation_widget_button_enable_color));
                    AppUtils.openLibrary(mContext, "goUnlimited");
                    AppUtils.trackEvent(mContext, "BottomNavigation", "StudyPackages",customerId);
                }
            }
        });

        testPreparationButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (LibraryFragment.this.isAdded())
                {
                    String loginSource = AppUtils.getLoginSource();
                    if (loginSource.equals("Test Preparation"))
                    {
                        return;
                    }

                    resetNavigationButtonState();
                    // In combo and goUnlimited libraries the test-preparation slot acts as the
                    // e-book entry, with the e-book icon, library and event.
                    if(libraryType.equals("combo") || libraryType.equals("goUnlimited")) {
                        testPreparationButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ebook, 0, 0);
                        testPreparationButton.setTypeface(null, Typeface.BOLD);
                        testPreparationButton.setTextColor(getActivity().getResources().getColor(R.color.bottom_navigation_widget_button_enable_color));
                        AppUtils.openLibrary(mContext, "ebook");
                        AppUtils.trackEvent(mContext, "BottomNavigation", "E-books",customerId);
                    }else {
                        testPreparationButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_test_preparation, 0, 0);
                        testPreparationButton.setTypeface(null, Typeface.BOLD);
                        testPreparationButton.setTextColor(getActivity().getResources().getColor(R.color.bottom_navigation_widget_button_enable_color));
                        // This type string becomes the file name
                        // "test_preparation_mock_test_app_library.json" in loadProducts, because
                        // each run of commas and spaces turns into one underscore.
                        AppUtils.openLibrary(mContext, "test_preparation, mock_test");
                        AppUtils.trackEvent(mContext, "BottomNavigation", "Test Preparation",customerId);

                    }
                }
            }
        });

        videoButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (LibraryFragment.this.isAdded())
                {
                    String loginSource = AppUtils.getLoginSource();
                    if (loginSource.equals("Video"))
                    {
                        return;
                    }

                    resetNavigationButtonState();
                    videoButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_video, 0, 0);
                    videoButton.setTypeface(null, Typeface.BOLD);
                    videoButton.setTextColor(getActivity().getResources().getColor(R.color.bottom_navigation_widget_button_enable_color));
                    AppUtils.openLibrary(mContext, "video");
                    AppUtils.trackEvent(mContext, "BottomNavigation", "Video",customerId);
                }
            }
        });

        storeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (LibraryFragment.this.isAdded())
                {
                    String loginSource = AppUtils.getLoginSource();
                    // A click while the store is already the current source is ignored.
                    if (loginSource.equals("Store"))
                    {
                        return;
                    }

                    resetNavigationButtonState();
                    storeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_store, 0, 0);
                    storeButton.setTypeface(null, Typeface.BOLD);
                    storeButton.setTextColor(getActivity().getResources().getColor(R.color.bottom_navigation_widget_button_enable_color));
                    AppUtils.openStore(mContext);
                    AppUtils.trackEvent(mContext, "BottomNavigation", "Store",customerId);
                }
            }
        });

        recommendationButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (LibraryFragment.this.isAdded())
                {
                    String loginSource = AppUtils.getLoginSource();
                    if (loginSource.equals("Recommendation"))
                    {
                        return;
                    }

                    // Without a network only a message is shown and the highlight stays where it
                    // was, but the event below is sent either way.
                    if(AppUtils.isNetworkAvailable(mContext)) {
                        resetNavigationButtonState();
                        recommendationButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_recommendation, 0, 0);
                        recommendationButton.setTypeface(null, Typeface.BOLD);
                        recommendationButton.setTextColor(getActivity().getResources().getColor(R.color.bottom_navigation_widget_button_enable_color));
                        AppUtils.openRecommendations(mContext);
                    }else {
                        AppUtils.showNoInternetMessage(mContext);
                    }
                    AppUtils.trackEvent(mContext, "BottomNavigation", "Recommendation",customerId);
                }
            }
        });

        return view;
    }

    /**
     * Loads this page's products off the UI thread, sending each Session as progress so rows
     * appear one by one, and ends with the whole list.
     */
    private class LibraryLoadTask extends AsyncTask<String, Session, List<Session>>
    {
        protected void onPreExecute() {
            super.onPreExecute();
            // A view made again loads again, so the books of an earlier load are dropped first.
            LibraryFragment.this.products.clear();
            BookListAdapter bookListAdapter;
            // The mode is read from the activity at load time, so the first adapter matches the
            // layout the user last chose.
            if (LibraryActivity.isListViewMode()) {
                // This adapter starts with no books; onProductProgress fills it one book at a
                // time.
                bookListAdapter = new BookListAdapter(LibraryFragment.this.getContext(), R.layout.library_list, "ListView", listener);
            } else {
                bookListAdapter = new BookListAdapter(LibraryFragment.this.getContext(), R.layout.library_grid, "GridView", listener);
            }
            LibraryFragment.this.adapter = bookListAdapter;
            LibraryFragment.this.bookList.setAdapter(LibraryFragment.this.adapter);
        }

        protected void onPostExecute(List<Session> bookList) {
            onProductsLoaded(bookList);
        }

        protected void onProgressUpdate(Session... books) {
            onProductProgress(books);
        }

        /**
         * Runs on a background thread; everything that touches views is left to the progress and
         * post-execute callbacks.
         */
        protected List<Session> doInBackground(String... params) {
            return loadProducts(params);
        }

        private List<Session> loadProducts(String... params) {
            try {
                List<HashMap<String, String>> productList = new ArrayList<>();
                JSONObject jsonObject ;
                // Each run of whitespace or commas becomes one underscore, for example "ebook"
                // gives "ebook_app_library.json".
                String jsonName = (libraryType.replaceAll("(\\s|,)+", "_") + "_app_library.json");
                File libraryFile=new File(AppUtils.getLibraryDirectory(mContext) + jsonName);
                // The file's modification time is taken as the start of every product's day count
                // below.
                long modified = libraryFile.lastModified();
                long now = new Date().getTime();
                if (comboKey != null && !comboKey.isEmpty()) {

                    // Combo products come from one shared file for all combos, keyed by comboKey.
                    File file = new File(AppUtils.getLibraryDirectory(mContext) + "app_library_combo_products.json");

                    FileInputStream inputStream = new FileInputStream(file);
                    // The whole file is read into one buffer, then Base64-decoded and parsed as a
                    // JSON object.
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    inputStream.close();
                    jsonObject = new JSONObject(new String(Base64.decode(buffer, Base64.DEFAULT)));

                    // A file without this key leaves productList empty, so the page shows no
                    // books.
                    if ((jsonObject.length() > 0) && jsonObject.has(comboKey)) {
                        JSONArray comboArray = jsonObject.getJSONArray(comboKey);

                        // pageIndex selects one entry of the combo array, and that entry's
                        // nested "products" array is what gets listed. An index past the end
                        // throws and ends the load in the catch below.
                        productList = new Gson().fromJson(comboArray.getJSONObject(pageIndex).getJSONArray("products").toString(),
                                new TypeToken<ArrayList<HashMap<String, String>>>() {
                                }.getType());
                    }
                } else {

                    FileInputStream inputStream = new FileInputStream(libraryFile);
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    inputStream.close();
                    jsonObject = new JSONObject(new String(Base64.decode(buffer, Base64.DEFAULT)));

                    JSONArray productArray = jsonObject.getJSONArray("products");

                    // The non-combo file has the same shape: the top-level "products" array, entry
                    // pageIndex, then that entry's own "products" array.
                    productList = new Gson().fromJson(productArray.getJSONObject(pageIndex).getJSONArray("products").toString(),
                            new TypeToken<ArrayList<HashMap<String, String>>>() {
                            }.getType());

                }

                // An empty or missing list adds nothing, and the cleared products list is returned
                // empty.
                if (productList != null && productList.size() > 0) {

                    for (HashMap<String, String> product : productList) {
                        Session book;
                        // The stored image path is prefixed with the cache base URL, and that
                        // prefixed value is also what removeExpiredProduct receives.
                        product.put("image_url", AppUtils.imageCacheUrl + product.get("image_url"));
                        // Whole days since the file changed, rounded down: 3 days 5 hours is
                        // 277,200,000 ms, divided by 86,400,000 gives 3.
                        long diff = Math.abs(now - modified);
                        long daysPass = diff / (24 * 60 * 60 * 1000);
                        // A missing or empty left_days becomes the 999999 marker, which means the
                        // product never expires.
                        if(product.get("left_days") ==null||product.get("left_days").isEmpty() || product.get("left_days").equals("") ) {
                            product.put("left_days", "999999");
                        }


                        // A non-numeric left_days throws here, and the catch below ends the whole
                        // loop, keeping the books added so far.
                        int leftDays = Integer.valueOf(product.get("left_days"));
                        // The 999999 marker skips the expiry check, so such a product is always
                        // listed.
                        if(leftDays==999999) {
                            // Live stream products use the longer constructor that also carries
                            // the meeting and SDK fields.
                            if (product.get("product_type").equals("live_stream")) {
                                book = new Session(product.get("product_id"),
                                        product.get("name"), product.get("image_url"), product.get("product_type"),
                                        product.get("description"),
                                        product.get("option_name"),
                                        product.get("option_value"),
                                        product.get("url"),
                                        product.get("product_link"),
                                        product.get("default_format_text"),
                                        product.get("date_added"),
                                        product.get("api_key"),
                                        product.get("api_secret"),
                                        product.get("sdk_key"),
                                        product.get("sdk_secret"),
                                        product.get("meeting_id"),
                                        product.get("meeting_email"),
                                        product.get("meeting_password"));
                            } else {
                                book = new Session(product.get("product_id"),
                                        product.get("name"), product.get("image_url"), product.get("product_type"),
                                        product.get("description"),
                                        product.get("option_name"),
                                        product.get("option_value"),
                                        product.get("url"),
                                        product.get("product_link"),
                                        product.get("default_format_text"),
                                        product.get("date_added"));
                            }
                            LibraryFragment.this.products.add(book);
                            // Each book goes both into the shared products list and, through
                            // onProgressUpdate on the UI thread, into the adapter.
                            publishProgress(book);
                        }else {
                            // A product expires once the file's age passes its days left: with
                            // left_days 5 a 7-day-old file gives -2 and the product is removed,
                            // while a 5-day-old file gives 0 and it stays.
                            if((leftDays-daysPass)<0){
                                // The expired product's stored files are removed and it is left
                                // out of the list.
                                AppUtils.removeExpiredProduct(mContext,product.get("product_link"),product.get("image_url"),product.get("product_id"));
                                continue;
                            }
                            if (product.get("product_type").equals("live_stream")) {
                                book = new Session(product.get("product_id"),
                                        product.get("name"), product.get("image_url"), product.get("product_type"),
                                        product.get("description"),
                                        product.get("option_name"),
                                        product.get("option_value"),
                                        product.get("url"),
                                        product.get("product_link"),
                                        product.get("default_format_text"),
                                        product.get("date_added"),
                                        product.get("api_key"),
                                        product.get("api_secret"),
                                        product.get("sdk_key"),
                                        product.get("sdk_secret"),
                                        product.get("meeting_id"),
                                        product.get("meeting_email"),
                                        product.get("meeting_password"));
                            } else {
                                book = new Session(product.get("product_id"),
                                        product.get("name"), product.get("image_url"), product.get("product_type"),
                                        product.get("description"),
                                        product.get("option_name"),
                                        product.get("option_value"),
                                        product.get("url"),
                                        product.get("product_link"),
                                        product.get("default_format_text"),
                                        product.get("date_added"));
                            }
                            LibraryFragment.this.products.add(book);
                            publishProgress(book);

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns the shared list even after a failure, so post-execute always receives
            // whatever was loaded.
            return LibraryFragment.this.products;
        }

        /**
         * Runs on the UI thread once loading ends, even if it failed part way. Only the fragment
         * made for pageIndex 0 reports onOpen.
         */
        protected void onProductsLoaded(List<Session> products) {
            super.onPostExecute(products);
            if(pageIndex==0){
                if (LibraryFragment.this.listener != null) {
                    LibraryFragment.this.listener.onOpen();
                }
            }
            // The static flag is cleared before scheduling so only one fragment starts the guide;
            // the 2 second delay gives the rows time to be laid out before firstProductView is
            // taken from the list's first child.
            if (AppUtils.showLibraryGuide) {
                AppUtils.showLibraryGuide = false;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Any failure while the guide starts, for example once the fragment has
                        // been detached, is only logged.
                        try {
                                showFirstTimeGuide();
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        }

        protected void onProductProgress(Session... books) {
            super.onProgressUpdate(books);
            // Only the first item is added, which matches loadProducts passing one book to each
            // publishProgress call.
            adapter.addBook(books[0]);
        }
    }

}
