/*
 * Feeds data messages to FirebaseNotificationMessageService through a service built with an
 * ACTION_MESSAGING_EVENT intent, then reads the posted notification from the shadow
 * NotificationManager. push builds the delivery, waits for a notification and returns the first
 * one. tapOpens unpacks the content PendingIntent, checks that its first intent is LibraryActivity
 * and returns the second, the screen a tap opens. The tests cover the service's registration, the
 * title, text and picture, the NEW and UNREAD counters, the local REQUEST_ACCEPT broadcast, and
 * how the target screen depends on type, URL, open_directly and sign-in.
 */
package com.synolix.psacademy.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.synolix.psacademy.activity.LibraryActivity;
import com.synolix.psacademy.activity.LoginMainActivity;
import com.synolix.psacademy.activity.NotificationActivity;
import com.synolix.psacademy.activity.StoreActivity;
import com.synolix.psacademy.activity.WebViewActivity;
import com.synolix.psacademy.stub.StoreServer;
import com.synolix.psacademy.support.SessionPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FirebaseNotificationMessageServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void signIn() {
        // The customer id "42" is signed in, so taps open app screens rather than the login.
        SessionPrefs.getInstance(app).saveLogin("a@b.example", "42");
    }

    /** Delivers a data message the way the push stand-in does and waits for its notification. */
    private Notification push(JSONObject message) throws Exception {
        // Cancelling first means a non-zero count can only come from this message.
        manager.cancelAll();
        Intent delivery = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("message", message.toString());
        // The message travels as a JSON string in the "message" extra, and startCommand hands the
        // delivery intent to the created service.
        Robolectric.buildService(FirebaseNotificationMessageService.class, delivery).create().startCommand(0, 1);
        // Polls for up to 200 × 25 ms = 5 s, idling the main looper each round so notifications
        // posted from background work reach the manager. Returns null if nothing arrives in time.
        for (int i = 0; i < 200 && shadowOf(manager).size() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(manager).size() == 0 ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    private static JSONObject message(String type) throws Exception {
        // An empty URL with open_directly false leads to NotificationActivity unless the type or
        // fields below say otherwise.
        return new JSONObject().put("title", "New course").put("description", "Physics is out")
                .put("notification_type", type).put("notification_url", "").put("open_directly", false);
    }

    /** The screen a tap opens, above the library. */
    private static Intent tapOpens(Notification notification) {
        // The saved intents form a stack: LibraryActivity sits below the target, so going back
        // from the target lands in the library.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(LibraryActivity.class.getName(), intents[0].getComponent().getClassName());
        return intents[1];
    }

    @Test
    public void aPushPostsItsNotificationMarksItNewAndTellsTheOpenScreens() throws Exception {
        // Started so the image_url below can be fetched for the big picture.
        StoreServer.start();
        Intent event = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.getPackageName());
        // Resolving the messaging action within the app's package shows the manifest declares this
        // service for it.
        assertEquals(FirebaseNotificationMessageService.class.getName(),
                app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("REQUEST_ACCEPT"));

        // Type "2" with an image_url on the store's image host gives a notification with a
        // picture.
        Notification notification = push(message("2").put("image_url", StoreServer.IMAGE_BASE_URL + "catalog/course.png"));
        assertNotNull(notification);
        assertEquals("New course", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Physics is out", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        Intent opens = tapOpens(notification);
        assertEquals(NotificationActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("2", opens.getStringExtra("notification_type"));

        // A push sets NEW_NOTIFICATION to "1", raises UNREAD_NOTIFICATION from nothing to 1, and
        // sends one REQUEST_ACCEPT broadcast flagged NOTIFICATION_RECEIVED.
        assertEquals("1", SessionPrefs.getInstance(app).get("NEW_NOTIFICATION"));
        assertEquals(1, SessionPrefs.getInstance(app).getInt("UNREAD_NOTIFICATION"));
        assertEquals(1, received.size());
        assertTrue(received.get(0).getBooleanExtra("NOTIFICATION_RECEIVED", false));
    }

    @Test
    public void aTapOpensTheNamedScreenThePageOrTheLoginWhenSignedOut() throws Exception {
        // activity_name names the screen class, and the tap intent is marked BY_NOTIFICATION.
        Intent store = tapOpens(push(message("0").put("activity_name", "StoreActivity")));
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertTrue(store.getBooleanExtra("BY_NOTIFICATION", false));

        String appPage = "https://www.synolix.com/app/offers";
        // With open_directly, appPage's host opens inside WebViewActivity, while another host gets
        // an implicit ACTION_VIEW with no component.
        Intent page = tapOpens(push(message("1").put("notification_url", appPage).put("open_directly", true)));
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(appPage, page.getStringExtra("web_url"));
        Intent browser = tapOpens(push(message("1").put("notification_url", "https://news.example/a").put("open_directly", true)));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertNull(browser.getComponent());
        // Without open_directly, or with both URL fields removed, the tap opens
        // NotificationActivity.
        assertEquals(NotificationActivity.class.getName(),
                tapOpens(push(message("1").put("notification_url", appPage))).getComponent().getClassName());
        JSONObject plain = message("3");
        plain.remove("notification_url");
        plain.remove("open_directly");
        assertEquals(NotificationActivity.class.getName(), tapOpens(push(plain)).getComponent().getClassName());

        SessionPrefs.getInstance(app).logout();
        // Once signed out, the tap opens the login screen even for an unknown activity_name. With
        // no image_url, there is no picture.
        Notification signedOut = push(message("0").put("activity_name", "NoSuchScreen"));
        assertEquals(LoginMainActivity.class.getName(), tapOpens(signedOut).getComponent().getClassName());
        assertNull(signedOut.extras.get(Notification.EXTRA_PICTURE));
    }
}
