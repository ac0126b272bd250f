package com.belrozo.videobox.util;

import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.view.UpcomingMeetingItem;

/**
 * Stand-in for the SDK's helper around the current call, which leaves or ends meetings through the
 * engine (not rebuilt here). It tells whether a meeting is the one in progress, counts the leave and
 * end requests and closes the meeting screen on leaving.
 */
public class ConfLocalHelper {
    /**
     * True when the meeting is the one in progress.
     */
    public static boolean isSameActiveCall(UpcomingMeetingItem item) {
        long active = PTApp.getInstance().getActiveMeetingNo();
        return item != null && active != 0 && item.getMeetingNo() == active;
    }

    public static int leaveCallCount;
    public static int endOtherMeetingCount;

    public static void leaveCall(ConfActivity activity) {
        leaveCallCount++;
        if (activity != null) {
            activity.finish();
        }
    }

    public static void endOtherMeeting() {
        endOtherMeetingCount++;
    }
}
