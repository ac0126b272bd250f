/*
 * Turns each incoming push message into a system notification and tells the running app that a new
 * notification has arrived. onMessageReceived passes the "message" data value, a JSON string, to
 * NotificationTask. The task parses that JSON and downloads any image on a background thread, then
 * builds and posts the notification on the main thread. The parsed payload lives in a task field,
 * so the background step must finish before the post step reads it.
 */
package com.synolix.psacademy.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.synolix.psacademy.R;
import com.synolix.psacademy.activity.LibraryActivity;
import com.synolix.psacademy.activity.LoginMainActivity;
import com.synolix.psacademy.activity.NotificationActivity;
import com.synolix.psacademy.activity.WebViewActivity;
import com.synolix.psacademy.support.AppUtils;
import com.synolix.psacademy.support.SessionPrefs;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class FirebaseNotificationMessageService extends FirebaseMessagingService {


    /**
     * A new task is created on each call because an AsyncTask instance can be executed only once.
     */
    private void showNotification(String message) {
        new NotificationTask(this).execute(message);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> dataMap = message.getData();
        // If the data has no "message" key, null reaches the task, JSON parsing fails there, and
        // no notification is posted.
        showNotification(dataMap.get("message"));
        AppUtils.updateNotificationState(this, true);

        // send brodacast to check is there new notification or not
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getBaseContext());
        // The local broadcast reaches only receivers registered in this app's own process under
        // the "REQUEST_ACCEPT" action.
        Intent intent = new Intent("REQUEST_ACCEPT");
        intent.putExtra("NOTIFICATION_RECEIVED", true);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Raw AsyncTask, so the typed doInBackground and onPostExecute below need casts and a bridging
     * override.
     */
    private class NotificationTask extends AsyncTask {

        private Context mContext;
        /**
         * Written by the background step and read by the post step, which AsyncTask always runs
         * after doInBackground returns.
         */
        private JSONObject payload;

        public NotificationTask(Context context) {
            this.mContext = context;

        }

        @Override
        protected Bitmap doInBackground(Object[] objects) {
            return downloadBitmap((String) objects[0]);
        }

        /**
         * Returns the decoded image, or null when the data is not valid JSON, has no "image_url"
         * key, has an empty URL, or the download or decode fails; all of these are caught and
         * printed.
         */
        protected Bitmap downloadBitmap(String data) {

            try {

                // The payload is stored before the image lookup, so a message without an image
                // still has its text available to the post step.
                payload = new JSONObject(data);
                String imageUrl = payload.getString("image_url");


                if(imageUrl!=null && !imageUrl.equals("") && !imageUrl.isEmpty()) {

                    HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                    try {
                        connection.setDoInput(true);

                        connection.connect();
                        InputStream in = connection.getInputStream();
                        try {
                            return BitmapFactory.decodeStream(in);
                        } finally {
                            // The finally blocks close the stream and then disconnect, even when
                            // decoding throws.
                            in.close();
                        }
                    } finally {
                        connection.disconnect();
                    }
                }

            } catch (Exception e) {
                // Log exception
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The framework calls this raw override, which forwards to the typed overload below.
            onPostExecute((Bitmap) result);
        }

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            try {
                Intent intent = new Intent(mContext, NotificationActivity.class);

                // The login screen replaces the default notification list for signed-out users,
                // but either branch below can replace it again.
                if(!SessionPrefs.getInstance(getApplicationContext()).isLoggedIn()) {
                    intent = new Intent(mContext, LoginMainActivity.class);
                }

                Class activity = null;
                try {
                    if(payload.has("activity_name")) {
                        activity = AppUtils.getActivityClass(payload.getString("activity_name"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Target choice in priority order: a named activity, then a URL only when
                // "open_directly" is true, otherwise the default intent chosen above.
                if(activity!=null) {
                    intent = new Intent(mContext, activity);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("BY_NOTIFICATION", true);
                } else if(payload.optString("notification_url")!=null && !payload.optString("notification_url").isEmpty() && payload.optBoolean("open_directly")) {
                    // URLs outside the fixed app prefix open in an external viewer, while app
                    // pages load in the in-app web view.
                    if(!payload.getString("notification_url").startsWith("https://www.synolix.com/app/")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payload.getString("notification_url")));
                    } else {
                        intent = new Intent(mContext, WebViewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("web_url", payload.getString("notification_url"));
                        intent.putExtra("BY_NOTIFICATION", true);
                    }
                }

                // Yields 1000 to 9998 and is used as both the PendingIntent request code and the
                // notification id, so separate notifications rarely replace each other.
                int random = (new Random().nextInt(8999) + 1000);

                intent.putExtra("notification_type", payload.getString("notification_type"));

                // LibraryActivity is placed beneath the target, so pressing back from the opened
                // screen returns to the library.
                Intent[] intents = {new Intent(mContext, LibraryActivity.class),
                        intent };

                PendingIntent pendingIntent = PendingIntent.getActivities(mContext, random, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                // title, description and notification_type are required; a missing key throws, and
                // the catch below drops the notification.
                NotificationCompat.Builder messageBuilder = new NotificationCompat.Builder(mContext)
                        .setContentTitle(payload.getString("title"))
                        .setContentText(payload.getString("description"))
                        .setGroup("com.synolix.psacademy.API_NOTIFICATION");

                // icon appears in device notification bar and right hand corner of notification
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    messageBuilder.setSmallIcon(R.mipmap.ic_notification_icon);
                    messageBuilder.setColor(getApplicationContext().getResources().getColor(R.color.action_bar_background));
                } else {
                    messageBuilder.setSmallIcon(R.mipmap.ic_launcher);
                }

                // From Android O a notification needs a channel; creating an existing channel
                // again leaves its settings unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    String channelId = getPackageName();
                    NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);

                    channel.enableLights(true);
                    channel.enableVibration(true);
                    channel.setLightColor(Color.GREEN);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                    messageBuilder.setChannelId(channelId);
                    notificationManager.createNotificationChannel(channel);
                }

                // Without a downloaded image the notification shows only its title and text.
                if(result != null){
                    messageBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(result));
                }

                messageBuilder.setContentIntent(pendingIntent);
                messageBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);

                // onetime notification alert
                messageBuilder.setAutoCancel(true);
                notificationManager.notify(random, messageBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }
}
