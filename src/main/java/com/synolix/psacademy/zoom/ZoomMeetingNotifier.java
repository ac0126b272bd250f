/*
 * A singleton holding one overlay TextView, the WindowManager it is added to, and flags for
 * whether it is shown and whether permission watching has begun. showMeetingWindow either sends
 * the activity to the overlay setting, or builds the view once and adds it at the top end of the
 * screen. hideMeetingWindow removes the view and can also drop it. The activity's onActivityResult
 * must pass its request code to handleActivityResult for the permission round trip to finish.
 */
package com.synolix.psacademy.zoom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import us.zoom.overlay.OverlayPermission;
import us.zoom.sdk.MeetingSdk;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingStatus;

/**
 * The floating window over other screens that shows a meeting is in progress; a tap on it goes
 * back to the meeting. Without the overlay permission, showing it first sends the user to the
 * system setting, and the window appears on return (handleActivityResult) if the permission was
 * given and the meeting still runs.
 */
public class ZoomMeetingNotifier {
    /**
     * The request code the calling activity gets back from the settings screen;
     * handleActivityResult ignores any other code.
     */
    public static final int REQUEST_OVERLAY_PERMISSION = 1001;

    private static ZoomMeetingNotifier instance;

    private WindowManager windowManager;
    private View meetingWindow;
    /**
     * Tracks whether the view is currently added, so show never adds it twice and hide never
     * removes a view that is not attached, either of which WindowManager rejects with an
     * exception.
     */
    private boolean shown;
    /**
     * Set once watching has begun, so startWatching runs only on the first permission check.
     */
    private boolean watchingOverlay;

    public static synchronized ZoomMeetingNotifier getInstance() {
        if (instance == null) {
            instance = new ZoomMeetingNotifier();
        }
        return instance;
    }

    public void showMeetingWindow(Activity activity) {
        if (shown) {
            return;
        }
        if (!canDrawOverlays(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            // Nothing is shown on this path; the window appears only if the activity forwards the
            // result to handleActivityResult.
            activity.startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
            return;
        }
        // The application context keeps the long-lived view and its click listener from holding
        // the activity.
        final Context context = activity.getApplicationContext();
        // The view and manager are built once and reused across hide and show until hide is called
        // with destroy set.
        if (meetingWindow == null) {
            TextView view = new TextView(context);
            view.setText("Meeting in progress. Tap to return.");
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.rgb(45, 140, 255));
            view.setPadding(24, 16, 24, 16);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeetingService meetingService = MeetingSdk.getInstance().getMeetingService();
                    if (meetingService != null) {
                        // Brings the meeting screen back from whatever app is in front; a tap does
                        // nothing when the SDK has no service.
                        meetingService.returnToMeeting(context);
                    }
                }
            });
            meetingWindow = view;
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        // From API 26, app overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input and focus with the app underneath, while the window
        // still receives taps.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // END rather than RIGHT keeps the window on the trailing side in right-to-left layouts
        // too.
        params.gravity = Gravity.TOP | Gravity.END;
        windowManager.addView(meetingWindow, params);
        shown = true;
    }

    /** Removes the window if shown; {@code destroy} also drops it, so the next show builds it anew. */
    public void hideMeetingWindow(boolean destroy) {
        if (shown) {
            windowManager.removeView(meetingWindow);
            shown = false;
        }
        // Without destroy the same view is kept for the next show; with destroy, the next show
        // builds a new view and fetches the manager again.
        if (destroy) {
            meetingWindow = null;
            windowManager = null;
        }
    }

    /** Back from the overlay setting: shows the window if now allowed and still in a meeting. */
    public void handleActivityResult(int requestCode, Activity activity) {
        if (requestCode != REQUEST_OVERLAY_PERMISSION) {
            return;
        }
        MeetingService meetingService = MeetingSdk.getInstance().getMeetingService();
        // The meeting status is checked again because the meeting may have ended while the user
        // was in settings.
        if (canDrawOverlays(activity) && meetingService != null
                && meetingService.getMeetingStatus() == MeetingStatus.MEETING_STATUS_INMEETING) {
            // showMeetingWindow repeats the permission check, which now passes, so it adds the
            // window instead of opening the setting again.
            showMeetingWindow(activity);
        }
    }

    /**
     * On API 26 and 27 the system answers late after the setting changes, so the watched state is
     * used there.
     */
    private boolean canDrawOverlays(Context context) {
        // Before API 23 the overlay permission is granted at install, so there is nothing to
        // check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        OverlayPermission overlayPermission = OverlayPermission.getInstance();
        if (!watchingOverlay) {
            // Watching starts on the first check, using the application context so the watcher
            // does not hold an activity.
            overlayPermission.startWatching(context.getApplicationContext());
            watchingOverlay = true;
        }
        return overlayPermission.isBuggyApiLevel() ? overlayPermission.getOverlayAllowed()
                : Settings.canDrawOverlays(context);
    }
}
