/*
 * Shows a three-button rating dialog, and whatever the answer, records it and closes the calling
 * activity through leave. Rate Now maps to thirdStage, No, Thanks to secondStage, and Later or a
 * cancel to firstStage. The saved value pairs that stage with the current time, so a later check
 * can compare it with the matching day count.
 */
package com.synolix.psacademy.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.synolix.psacademy.support.SessionPrefs;

/**
 * The "rate the app" prompt shown when the library is left. The answer is saved in the pref
 * "RateApp" as "stage|epochMillis"; the library asks again once that stage's days have passed.
 * Every answer then lets the user leave, as Back meant.
 */
public class RateAppConfig {

    /**
     * Stage names written into the saved value; each is paired by name with the day count below,
     * firstStage with firstStageDays and so on.
     */
    public static String firstStage = "remind_later";
    public static String secondStage = "no_thanks";
    public static String thirdStage = "rated";

    public static int firstStageDays = 3;
    public static int secondStageDays = 15;
    public static int thirdStageDays = 90;

    /**
     * The activity must still be running, since the dialog is attached to it and every answer
     * finishes it.
     */
    public static void showRateAppDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Enjoying the app?")
                .setMessage("Please take a moment to rate us on the Play Store.")
                .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String packageName = activity.getPackageName();
                        try {
                            // Tries the store app's market scheme first; if no activity handles
                            // it, ActivityNotFoundException sends the user to the store's web page
                            // instead.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                        leave(activity, thirdStage);
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        leave(activity, firstStage);
                    }
                })
                .setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        leave(activity, secondStage);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing with Back or a touch outside counts as Later, so the prompt
                        // can come back after firstStageDays.
                        leave(activity, firstStage);
                    }
                })
                .show();
    }

    private static void leave(Activity activity, String stage) {
        // Example: pressing No, Thanks at time 5000 ms stores "no_thanks|5000". The value is saved
        // before finish, so the answer is kept even though the screen closes.
        SessionPrefs.getInstance(activity).set("RateApp", stage + "|" + System.currentTimeMillis());
        activity.finish();
    }
}
