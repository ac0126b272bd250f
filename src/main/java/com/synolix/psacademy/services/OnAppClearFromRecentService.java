/*
 * Records how long a PDF was being read when the user swipes the app away, and reports that time
 * the next time the service starts. onTaskRemoved calls saveReadTime, which computes the elapsed
 * time from AppUtils.pdfStartReadTime and writes it to SessionPrefs, and then stops the service. A
 * later onStartCommand reads those values, logs the close events online or offline, and resets the
 * stored seconds to zero so the same read is not reported twice.
 */
package com.synolix.psacademy.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.synolix.psacademy.support.AppUtils;
import com.synolix.psacademy.support.SessionPrefs;

import java.text.DecimalFormat;

public class OnAppClearFromRecentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        int duration = SessionPrefs.getInstance(this).getInt("lastDurationInSeconds");

        // Zero means no read is waiting to be reported, either because none was saved or because
        // an earlier start already reported it.
        if(duration>0) {

            String productId = SessionPrefs.getInstance(this).get("pdfProductId");
            String durationMin = SessionPrefs.getInstance(this).get("lastDurationInMinutes");
            String customerId = SessionPrefs.getInstance(this).get("CUSTOMER_ID");

            AppUtils.trackEvent(this, "Pdf_Close", productId, customerId, durationMin);

            // log the read time as an online or offline event
            if(AppUtils.isNetworkAvailable(this)) {
                AppUtils.logOnlineEvent("Pdf_Close", productId, customerId, duration);
                AppUtils.logOnlineEvent("Pdf_Close_Right_Swipe", productId, customerId, duration);
            } else {
                AppUtils.logOfflineEvent("Pdf_Close_Offline", productId, customerId, duration);
                AppUtils.logOfflineEvent("Pdf_Close_Right_Swipe", productId, customerId, duration);
            }

            SessionPrefs.getInstance(this).set("lastDurationInSeconds", 0);
            Log.i("Pdf_Swipe_Update_data", productId + " (Read Time : "+ duration +" Seconds or "+ durationMin +" Minutes)");

        }

        // Not restarted if the system kills it, so a pending read waits in preferences until the
        // next explicit start.
        return START_NOT_STICKY;
    }

    public void saveReadTime(){

        // calculate duration
        long startTime = AppUtils.pdfStartReadTime;

        // in seconds
        long elapsedTime = System.currentTimeMillis() - startTime;
        double elapsedTimeInSeconds = elapsedTime / 1000.0;
        // Rounds up to whole seconds: 61,200 ms becomes 61.2 s and then 62.
        int durationInSeconds = (int)Math.ceil(elapsedTimeInSeconds);

        DecimalFormat minutesFormat = new DecimalFormat("#.#####");

        // Minutes come from the rounded seconds with up to five decimals: 62 / 60 gives "1.03333".
        double elapsedTimeInMin = durationInSeconds / 60.0;
        String durationInMin = minutesFormat.format(elapsedTimeInMin);

        // only when a pdf read has been started
        if(AppUtils.pdfStartReadTime > 0){
            SessionPrefs.getInstance(this).set("pdfProductId", "" + AppUtils.pdfProductId);
            SessionPrefs.getInstance(this).set("lastDurationInMinutes", durationInMin);
            SessionPrefs.getInstance(this).set("lastDurationInSeconds", durationInSeconds);

            Log.i("Pdf_Swipe_Right_Close", AppUtils.pdfProductId + " (Read Time : "+ durationInSeconds +" Seconds or "+ durationInMin +" Minutes)");
        }
    }

    //on swipe close the service called;
    @Override
    public void onTaskRemoved(Intent rootIntent) {

        saveReadTime();

        Log.d("ClearFromRecentService", "ClearFromRecentService END");
        stopSelf();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ClearFromRecentService", "Service Destroyed");
    }
}
