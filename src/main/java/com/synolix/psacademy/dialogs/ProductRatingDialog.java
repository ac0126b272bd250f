/*
 * Shows a rating and share dialog for one Session. The dialog prefills any earlier rating from a
 * JSON response, submits a new rating in the background, and offers three ways to share the
 * session's link. showRatingDialog builds a form-encoded reviewQuery and keeps the session URL in
 * fields; the rating listener and the share buttons read these fields later, after the method has
 * returned. A rating change appends the chosen rating to reviewQuery and hands the string to
 * SubmitRatingTask, which posts it and only logs the reply. isRatingDialogShowing and
 * dismissRatingDialog act on the dialog from the most recent call.
 */
package com.synolix.psacademy.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synolix.psacademy.R;
import com.synolix.psacademy.model.Session;
import com.synolix.psacademy.support.AppUtils;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductRatingDialog {
    private Activity mActivity;
    private AlertDialog dialog;
    private RatingBar ratingBar;
    private TextView ratingLabel;

    /**
     * Set from the session and checked by each share button; it stays null when no session was
     * given, so sharing then only shows an error toast.
     */
    private String url;
    /**
     * A form-encoded body that grows across steps: the product, customer and source first, then
     * review_id when an earlier rating exists, then rating when the user picks one.
     */
    private String reviewQuery;

    public ProductRatingDialog(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * ratingResponse may be null, meaning no earlier rating. When it is present it is expected to
     * look like {"status":true,"rating":{"rating":"4","review_id":"9"}}.
     */
    public void showRatingDialog(final String customerId, final Session session, String ratingResponse) {

        if (mActivity != null && !mActivity.isFinishing()) {

            dialog = AppUtils.createAlertDialog(mActivity, R.layout.product_rating_dialog);

            // The views are looked up after show() because the dialog's content has been built by
            // then.
            dialog.show();

            ratingLabel = dialog.findViewById(R.id.selected_rating_text_view);
            ratingBar = dialog.findViewById(R.id.product_rating_bar);
            ImageButton closeButton = dialog.findViewById(R.id.product_rating_dialog_close_image_button);

            TextView productNameTextView = dialog.findViewById(R.id.product_name_text_view);
            ImageView shareAndEarnImageView = dialog.findViewById(R.id.share_and_earn_image_view);

            ImageView shareAndEarnOnWhatsApp = dialog.findViewById(R.id.share_and_earn_on_whatsApp);
            ImageView shareAndEarnOnFacebook = dialog.findViewById(R.id.share_and_earn_on_facebook);
            ImageView shareAndEarnOnAll = dialog.findViewById(R.id.share_and_earn_on_all);

            // Without a session the name, image, url and reviewQuery are never set, yet the dialog
            // and its listeners are still wired.
            if (session != null) {

                productNameTextView.setText(Html.fromHtml(session.getName()));

                String shareAndEarnUrl = "https://static.bookshop.example/image/data/Site/banner/refer_n_earn_app.png".replaceAll(" ", "%20");
                AppUtils.getImageLoader(mActivity).displayImage(shareAndEarnUrl, shareAndEarnImageView);

                url = session.getUrl();

                try {
                    // Each value is URL-encoded. For example, product 12 and customer 7 give
                    // product_id=12&customer_id=7&login_source=android_app_PS_ACADEMY.
                    reviewQuery = "product_id=" + URLEncoder.encode(session.getProductId(), "UTF-8") +
                            "&customer_id=" + URLEncoder.encode(customerId, "UTF-8") +
                            "&login_source=" + URLEncoder.encode("android_app_PS_ACADEMY", "UTF-8");

                    if (ratingResponse != null) {
                        JSONObject responseJson = new JSONObject(ratingResponse);
                        if (responseJson.getBoolean("status")) {
                            if (responseJson.has("rating")) {
                                JSONObject ratingJson = responseJson.getJSONObject("rating");

                                // An empty rating object means no earlier review, so the bar stays
                                // unset.
                                if (ratingJson.length() > 0) {
                                    // The rating arrives as a string. A value that does not parse
                                    // throws, and the generic catch below handles it, so the
                                    // dialog just opens without a prefill.
                                    float rating = Float.valueOf(ratingJson.getString("rating"));
                                    ratingBar.setRating(rating);
                                    // With one decimal place, a stored "4" displays as "You have
                                    // rated 4.0".
                                    ratingLabel.setText("You have rated " + String.format("%.1f", rating));
                                    ratingLabel.setTextColor(Color.parseColor("#FF8F00"));

                                    // Carries the existing review's id along with the rating
                                    // submitted later.
                                    reviewQuery += "&review_id=" + ratingJson.getString("review_id");
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A JSON error keeps the reviewQuery already built above, so a later rating
                    // can still be submitted without review_id.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (isRatingDialogShowing()) {
                        dismissRatingDialog();
                    }
                }
            });

            // This listener is registered after the prefill's setRating, so showing an earlier
            // rating does not trigger a submission.
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                    // This locks the bar after the first change, so each dialog submits at most
                    // one user rating and the &rating parameter is appended only once.
                    ProductRatingDialog.this.ratingBar.setIsIndicator(true);
                    // Plain concatenation prints the float as is, so 4 stars gives "You have rated
                    // 4.0" and 3.5 gives "3.5".
                    ratingLabel.setText("You have rated " + rating);
                    ratingLabel.setTextColor(Color.parseColor("#FF8F00"));

                    try {

                        reviewQuery += "&rating=" + URLEncoder.encode(String.valueOf(rating), "UTF-8");

                        SubmitRatingTask submitRatingTask = new SubmitRatingTask();

                        // The thread pool executor lets this post run alongside other AsyncTasks
                        // instead of waiting in the default serial queue.
                        submitRatingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reviewQuery);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            shareAndEarnOnWhatsApp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Every share path requires a non-empty url and a session; otherwise the same
                    // error toast is shown and nothing is tracked.
                    if (url != null && !url.equals("") && session != null) {
                        String message = "I am reading " + session.getName() + " by " + session.getDescription();
                        message = message + "\n\nGet your copy now @ " + session.getUrl();
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        // Setting the package limits the intent to that one app; if it is not
                        // installed, startActivity throws ActivityNotFoundException and a toast
                        // explains why.
                        shareIntent.setPackage("com.whatsapp");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                        try {
                            mActivity.startActivity(shareIntent);
                        } catch (ActivityNotFoundException ex) {
                            AppUtils.showToast("Can't Share! WhatsApp have not been installed.", mActivity);
                        }

                        // The share is recorded whenever the share path was attempted, even when
                        // starting the target app failed.
                        if (AppUtils.shouldTrackEvents(mActivity))
                            AppUtils.trackEvent("Refer_And_Earn_Product", session.getProductId(), customerId);
                    } else {
                        AppUtils.showToast("Something went wrong. Can't Share!", mActivity);
                    }
                }
            });

            shareAndEarnOnFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (url != null && !url.equals("") && session != null) {

                        String message = "I am reading " + session.getName() + " by " + session.getDescription();
                        message = message + "\n\nGet your copy now @ " + session.getUrl();

                        try {
                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));

                            final PackageManager pm = mActivity.getPackageManager();
                            // This lists every activity able to handle a plain-text send, so the
                            // loop can pick the Facebook app's own share activity if it is
                            // installed.
                            final List<ResolveInfo> matches = pm.queryIntentActivities(shareIntent, 0);

                            boolean found = false;
                            for (final ResolveInfo info : matches) {
                                if (info.activityInfo.packageName.contains("com.facebook.katana")) {
                                    ActivityInfo activityInfo = info.activityInfo;
                                    ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    // The matching activity is set as an explicit component, so
                                    // the send goes straight to that app and no chooser appears.
                                    shareIntent.setComponent(name);
                                    found = true;
                                    break;
                                }
                            }
                            // When no matching app is installed, the send intent is dropped and
                            // the web sharer page is opened in a viewer instead, with the url as
                            // its u parameter.
                            if (!found) {
                                String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + url;
                                shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                            }
                            mActivity.startActivity(shareIntent);
                        } catch (Exception e) {
                            // Any failure to start the activity is only logged, and tracking below
                            // still runs.
                            e.printStackTrace();
                        }

                        if (AppUtils.shouldTrackEvents(mActivity))
                            AppUtils.trackEvent("Refer_And_Earn_Product", session.getProductId(), customerId);
                    } else {
                        AppUtils.showToast("Something went wrong. Can't Share!", mActivity);
                    }
                }
            });

            shareAndEarnOnAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (url != null && !url.equals("") && session != null) {
                        try {
                            String message = "I am reading " + session.getName() + " by " + session.getDescription();
                            message = message + "\n\nGet your copy now @ " + session.getUrl();
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check this out at bookshop.example");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                            // The chooser lets the user pick any app that handles a plain-text
                            // send.
                            mActivity.startActivity(Intent.createChooser(sendIntent, "Share Books Via :"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (AppUtils.shouldTrackEvents(mActivity))
                            AppUtils.trackEvent("Refer_And_Earn_Product", session.getProductId(), customerId);
                    } else {
                        AppUtils.showToast("Something went wrong. Can't Share!", mActivity);
                    }
                }
            });
        }
    }

    /**
     * Reports false when showRatingDialog has not built a dialog yet.
     */
    public boolean isRatingDialogShowing() {

        if (dialog != null)
            return dialog.isShowing();

        return false;
    }

    public void dismissRatingDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Posts the reviewQuery passed as the only argument and logs the server's reply. It neither
     * updates the UI nor reports failure to the user.
     */
    private class SubmitRatingTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {

            try {

                // strings[0] is the complete reviewQuery, including the appended rating, sent as
                // the request body.
                String result = AppUtils.postRequest(mActivity, "https://www.bookshop.example/index.php?route=product/product/addRating", strings[0]);

                Log.e("Add Product Rating: ", result);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

}
