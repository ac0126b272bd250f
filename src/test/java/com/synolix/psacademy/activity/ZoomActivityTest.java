/*
 * Drives ZoomActivity against the MeetingSdk singleton. Its initialisation, login, meeting state
 * and settings persist across opens, so reset clears them before each test and hideWindow removes
 * the floating meeting window afterwards. Each test builds the activity from a Session item
 * through open, runs posted work with idle, and reads results from MeetingService, AppUtils
 * statics, toasts, dialogs and started intents. The tests cover initialising with and without
 * network, a remembered login, joining, starting as host, switching to another class's meeting, a
 * class without an API key, and the meeting window following the meeting status.
 */
package com.synolix.psacademy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrozo.videobox.ConfActivityNormal;
import com.synolix.psacademy.R;
import com.synolix.psacademy.model.Session;
import com.synolix.psacademy.support.AppUtils;
import com.synolix.psacademy.support.SessionPrefs;
import com.synolix.psacademy.zoom.ZoomApiUser;
import com.synolix.psacademy.zoom.ZoomMeetingNotifier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

import us.zoom.sdk.MeetingSdk;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingStatus;

/** ZoomActivity as a live_stream item of the library opens it, against the meeting SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ZoomActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // The SDK singleton and ZoomApiUser's static API user and live class outlive a single
        // test, so they are cleared first. customer_name is the display name used when joining.
        MeetingSdk.getInstance().shutdown();
        ZoomApiUser.saveApiUserInfo(null);
        ZoomApiUser.setLiveClass(null);
        SessionPrefs.getInstance(app).set("customer_name", "Asha Rao");
    }

    @After
    public void hideWindow() {
        // Passing true removes any floating window, so windows() starts empty in the next test.
        ZoomMeetingNotifier.getInstance().hideMeetingWindow(true);
    }

    /** The intent BookListAdapter builds for a live_stream item. */
    private ActivityController<ZoomActivity> open() {
        return open("9876543210", "host@example.com", "KEY");
    }

    /** A live class as the library sync builds it: api_key and api_secret come before sdk_key. */
    private ActivityController<ZoomActivity> open(String meetingId, String email, String apiKey) {
        // By position, apiKey is the twelfth argument, and meetingId, email and the password "pw1"
        // are the last three. The tests read back only the meeting id, password and email, through
        // AppUtils and MeetingService.
        Session item = new Session("42", "Algebra live", "img", "live_stream", "desc", "0", "opt", "link", "10:00",
                "11:00", "2024", apiKey, "SECRET", "SDKKEY", "SDKSECRET", meetingId, email, "pw1");
        Intent intent = new Intent(app, ZoomActivity.class).putExtra("item", item);
        // Returned without running any lifecycle step, so each test decides how far the activity
        // goes.
        return Robolectric.buildActivity(ZoomActivity.class, intent);
    }

    /** Start, back to the screen (which keeps the class's API user), Start again. */
    private static void startAsHost(ActivityController<ZoomActivity> controller) {
        // A first click alone leaves the meeting idle. From then on, overriding the AsyncTask
        // executor with Runnable::run makes tasks run inline; this setting is static, so it lasts
        // for the rest of the test. Pausing and resuming lets the screen pick up the API user it
        // kept, and the second click then starts the meeting.
        controller.get().findViewById(R.id.btnStartMeeting).performClick();
        idle();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller.pause().resume();
        idle();
        controller.get().findViewById(R.id.btnStartMeeting).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The join layout's buttons: 0 join, 1 start (btnStartMeeting), 2 instant meeting. */
    private static void click(ZoomActivity activity, int button) {
        ((ViewGroup) activity.findViewById(R.id.layout_join)).getChildAt(button).performClick();
        idle();
    }

    private static void offline() {
        // Removing the active network info makes the activity's connectivity check report offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static MeetingService meeting() {
        return MeetingSdk.getInstance().getMeetingService();
    }

    /** The floating meeting windows (text views added straight to the window manager). */
    private List<View> windows() {
        // The window manager also holds other views, such as the activity's window, so only
        // TextViews are kept as meeting windows.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = new ArrayList<>(wm.getViews());
        views.removeIf(view -> !(view instanceof TextView));
        return views;
    }

    @Test
    public void opensWithTheSessionAndShowsTheJoinLayoutOnceTheSdkIsInitialised() {
        // create() alone copies the session's meeting id, password and host email into AppUtils
        // statics. The join layout stays hidden until the SDK reports that it is initialised.
        ActivityController<ZoomActivity> controller = open().create();
        ZoomActivity activity = controller.get();
        assertEquals("9876543210", AppUtils.meetingId);
        assertEquals("pw1", AppUtils.meetingPassword);
        assertEquals("host@example.com", AppUtils.zoomUserId);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_join).getVisibility());

        // start and resume trigger initialisation. Once the main looper is idle, the join layout
        // shows, the progress panel hides, and the isFL, isFM and isFN meeting settings are all
        // set.
        controller.start().resume();
        idle();
        assertTrue(MeetingSdk.getInstance().isInitialized());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_join).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressPanel).getVisibility());
        assertTrue(MeetingSdk.getInstance().getMeetingSettings().isFL() && MeetingSdk.getInstance().getMeetingSettings().isFM() && MeetingSdk.getInstance().getMeetingSettings().isFN());

        // The SDK is initialised already: the next open shows the join layout at once.
        assertEquals(View.VISIBLE, open().create().get().findViewById(R.id.layout_join).getVisibility());
    }

    @Test
    public void openWithoutNetworkReportsTheInitialisationError() {
        // Without network initialisation fails, a toast beginning with that error text appears,
        // and the join layout stays hidden.
        offline();
        ZoomActivity activity = open().setup().get();
        idle();
        assertFalse(MeetingSdk.getInstance().isInitialized());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to initialize Zoom SDK. Error: 1"));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_join).getVisibility());
    }

    @Test
    public void rememberedLoginFinishesTheActivityAndItsIdentityExpiryLogsOut() {
        // A remembered user makes the SDK log in during initialisation, so the activity finishes
        // instead of showing the join layout.
        MeetingSdk.getInstance().setRememberedUser("teacher@example.com");
        ZoomActivity activity = open().setup().get();
        idle();
        assertTrue(MeetingSdk.getInstance().isLoggedIn());
        assertTrue(activity.isFinishing());

        // Logged in already: the next open finishes at once, without a layout.
        ZoomActivity again = open().setup().get();
        assertTrue(again.isFinishing());
        // The activity finished before setting any layout, so the view lookup finds nothing.
        assertNull(again.findViewById(R.id.layout_join));

        // The instant meeting starts as the logged-in user.
        click(activity, 2);
        assertEquals(MeetingStatus.MEETING_STATUS_INMEETING, meeting().getMeetingStatus());
        assertEquals("teacher@example.com", meeting().getDisplayName());

        // When the identity expires, the SDK logs the user out.
        MeetingSdk.getInstance().expireIdentity();
        idle();
        assertFalse(MeetingSdk.getInstance().isLoggedIn());
    }

    @Test
    public void joinUsesTheSessionsMeetingAndTheCustomersName() {
        ZoomActivity activity = open().setup().get();
        idle();
        click(activity, 0);
        assertEquals(MeetingStatus.MEETING_STATUS_INMEETING, meeting().getMeetingStatus());
        // The meeting id "9876543210" is parsed as a long because it exceeds the int range. The
        // display name is the customer_name set in reset, and the SDK then starts its meeting
        // screen.
        assertEquals(9876543210L, meeting().getCurrentMeetingNumber());
        assertEquals("pw1", meeting().getMeetingPassword());
        assertEquals("Asha Rao", meeting().getDisplayName());
        assertEquals(MeetingService.ACTION_MEETING_SCREEN, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void joinWithoutNetworkShowsTheNoNetworkMessage() {
        ZoomActivity activity = open().setup().get();
        idle();
        // The network is removed only after initialisation, so it is the join itself that fails:
        // the meeting stays idle and the no-network toast appears.
        offline();
        click(activity, 0);
        assertEquals(MeetingStatus.MEETING_STATUS_IDLE, meeting().getMeetingStatus());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No Internet Connection"));
    }

    @Test
    public void startStartsTheClassesOwnMeetingAsItsHostOnceTheScreenKeptItsApiUser() {
        ActivityController<ZoomActivity> controller = open().setup();
        ZoomActivity activity = controller.get();
        idle();
        // A single click before the API user is kept starts nothing.
        activity.findViewById(R.id.btnStartMeeting).performClick();
        idle();
        assertEquals(MeetingStatus.MEETING_STATUS_IDLE, meeting().getMeetingStatus());

        startAsHost(controller);
        assertEquals(MeetingStatus.MEETING_STATUS_INMEETING, meeting().getMeetingStatus());
        assertEquals(9876543210L, meeting().getCurrentMeetingNumber());
        assertEquals("host@example.com", meeting().getDisplayName());
        assertEquals(MeetingService.ACTION_MEETING_SCREEN, shadowOf(activity).getNextStartedActivity().getAction());

        // Pressing Start again during this class's own meeting shows no confirmation dialog and
        // brings the meeting back with meeting_number 9876543210.
        activity.findViewById(R.id.btnStartMeeting).performClick();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(9876543210L, shadowOf(activity).getNextStartedActivity().getLongExtra("meeting_number", 0));
    }

    @Test
    public void anotherClassLeavesTheMeetingAfterYesAndStartsItsOwnAsItsOwnHost() {
        // The first class is hosting meeting 9876543210 when the second class, with its own key,
        // host and meeting id, presses Start.
        startAsHost(open().setup());
        ActivityController<ZoomActivity> other = open("5550001111", "other@example.com", "KEY2").setup();
        idle();
        other.get().findViewById(R.id.btnStartMeeting).performClick();
        idle();
        // Until the dialog is answered, the first meeting is still the current one.
        assertEquals(9876543210L, meeting().getCurrentMeetingNumber());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Yes leaves the running meeting. Because the kept API user still belongs to the first
        // class, nothing new starts until startAsHost runs for the second controller.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The kept host is the first class's: the new class's start waits for its own.
        assertEquals(MeetingStatus.MEETING_STATUS_IDLE, meeting().getMeetingStatus());

        startAsHost(other);
        assertEquals(MeetingStatus.MEETING_STATUS_INMEETING, meeting().getMeetingStatus());
        assertEquals(5550001111L, meeting().getCurrentMeetingNumber());
        assertEquals("other@example.com", meeting().getDisplayName());
    }

    @Test
    public void aClassSyncedWithoutAnApiKeyCannotRetrieveItsApiUser() {
        // With a null API key, the API user cannot be looked up, so the start fails with that
        // exact toast and the join layout is shown again.
        ActivityController<ZoomActivity> controller = open("9876543210", "host@example.com", null).setup();
        idle();
        startAsHost(controller);
        assertEquals(MeetingStatus.MEETING_STATUS_IDLE, meeting().getMeetingStatus());
        assertEquals("Faild to retrieve Api user info!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.layout_join).getVisibility());
    }

    @Test
    public void meetingStatusShowsAndHidesTheMeetingWindow() {
        MeetingSdk.getInstance().setRememberedUser(null);
        ActivityController<ZoomActivity> controller = open().setup();
        ZoomActivity activity = controller.get();
        idle();
        // The custom meeting UI makes the app show its own ConfActivityNormal screen, and it needs
        // the overlay permission to add the floating window.
        MeetingSdk.getInstance().getMeetingSettings().setCustomMeetingUiEnabled(true);
        startAsHost(controller);
        // Connecting with the app's own meeting UI brings its meeting screen forward; in the meeting
        // without the overlay permission the setting is asked for first.
        ShadowActivity.IntentForResult request = null;
        String started = "";
        // Drains every start-for-result in order, naming each by class, or by action when it has
        // no component. The overlay-permission request is kept so its result can be delivered
        // later.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            started += r.intent.getComponent() == null ? r.intent.getAction() + " " : r.intent.getComponent().getClassName() + " ";
            request = Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(r.intent.getAction()) ? r : request;
        }
        assertEquals(MeetingService.ACTION_MEETING_SCREEN + " " + Settings.ACTION_MANAGE_OVERLAY_PERMISSION + " "
                + ConfActivityNormal.class.getName() + " ", started);
        assertTrue(windows().isEmpty());

        // Once overlays are allowed and the permission result comes back, exactly one floating
        // window is added.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request.intent, 0, null);
        assertEquals(1, windows().size());

        // setStatus pushes a status to listeners. FAILED with the code given here removes the
        // window and shows that toast.
        meeting().setStatus(MeetingStatus.MEETING_STATUS_FAILED, 4, 0);
        assertTrue(windows().isEmpty());
        assertEquals("Version of ZoomSDK is too low!", ShadowToast.getTextOfLatestToast());

        // Back and destroy: the activity no longer hears the meeting service.
        activity.onBackPressed();
        controller.pause().stop().destroy();
        // The empty loop drains the intents left by back and destroy, so the null at the end shows
        // that a later status change reaches no listener.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        meeting().setStatus(MeetingStatus.MEETING_STATUS_CONNECTING, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
