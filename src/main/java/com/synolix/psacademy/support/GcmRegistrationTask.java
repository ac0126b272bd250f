/*
 * Registers the device for push messages in the background: it gets the Firebase Instance ID
 * token, saves it, and posts it with the customer and installation ids to the store server.
 * doInBackground returns true only when the server reply's "status" is true, and only then is
 * APP_ID saved. When built with a message, the task shows a non-cancellable progress dialog and
 * holds a partial wake lock between onPreExecute and onPostExecute. The listener, when set, hears
 * success or failure on the main thread after the dialog and lock are released.
 */
package com.synolix.psacademy.support;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.net.URLEncoder;

import org.json.JSONObject;

// This class is responsible for device registration with Firebase Cloud Messaging.
public class GcmRegistrationTask extends AsyncTask<Void, Void, Boolean> {
    private String message = null;
    private ProgressDialog progressDialog;
    /**
     * Public, so a caller can set it after construction and before the task finishes.
     */
    public RegistrationListener listener = null;
    /**
     * Acquired and released only on the message path; the one-argument constructor never creates
     * it.
     */
    private PowerManager.WakeLock wakeLock;
    private Activity mActivity;

    public interface RegistrationListener {
        void onRegistrationSuccess();
        void onRegistrationFailure();
    }

    public GcmRegistrationTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * A non-null message turns on the progress dialog and wake lock.
     */
    public GcmRegistrationTask(Activity activity, String message, RegistrationListener listener) {
        mActivity = activity;
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Firebase: Get unique registration id
            String deviceId = FirebaseInstanceId.getInstance().getToken();
            // A null or empty token fails at once, without saving anything or contacting the
            // server.
            if (mActivity == null || deviceId == null || deviceId.isEmpty()) {
                return false;
            }
            // The token is saved before the server call, so it stays saved even when registration
            // on the server fails.
            SessionPrefs.getInstance(mActivity).set("GCM_REG_ID", deviceId);
            try {
                // Firebase: Get App ID
                String appId = AppUtils.getAppId(mActivity);
                // Custom app server: Store device data in the app server for push notification.
                String registrationBody = "customer_id=" + URLEncoder.encode(SessionPrefs.getInstance(mActivity).get("CUSTOMER_ID"), "UTF-8");
                registrationBody += "&app_id=" + URLEncoder.encode(appId, "UTF-8");
                registrationBody += "&gcm_reg_id=" + URLEncoder.encode(deviceId, "UTF-8");
                registrationBody += "&login_source=" + URLEncoder.encode("android_app_PS_ACADEMY", "UTF-8");
                // Blocks this worker thread; postRequest throws for network errors and non-2xx
                // replies, which the inner catch turns into a false result.
                String contents = AppUtils.postRequest(mActivity, "https://www.demoshop.example/index.php?route=account/applogin/addGCMRegistration", registrationBody);
                Log.i("FCM Store Details", contents);
                final JSONObject jsonObject = new JSONObject(contents);
                // optBoolean gives false for a missing or non-boolean "status", so such a reply
                // counts as a failure.
                if (jsonObject.optBoolean("status")) {
                    SessionPrefs.getInstance(mActivity).set("APP_ID", appId);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);
        // The wake lock and dialog are created in onPreExecute only when a message and an activity
        // were given, so they are released only in that case.
        if (message != null && mActivity != null) {
            // Released on the main thread once the background work has ended, success or not.
            wakeLock.release();
            if (mActivity != null && !mActivity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        // Without a listener, the result is only seen through the saved GCM_REG_ID and APP_ID
        // values.
        if (listener != null) {
            if (status) {
                listener.onRegistrationSuccess();
            } else {
                listener.onRegistrationFailure();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog and wake lock need both a message and an Activity; otherwise the task runs
        // with no UI at all.
        if (message != null && mActivity != null) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.show();
            PowerManager powerManager = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            // A partial wake lock keeps the CPU running while the screen may turn off, until
            // onPostExecute releases it.
            wakeLock.acquire();
            if (!mActivity.isFinishing()) {
                progressDialog.show();
            }
        }
    }
}
