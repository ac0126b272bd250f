package com.belrozo.videobox.util;

import com.belrozo.videobox.ConfActivity;

/**
 * Stand-in for the meeting SDK's conference helper, which leaves or ends meetings through the
 * engine (not rebuilt here). It counts the requests and closes the meeting screen on leaving.
 */
public class ConfLocalHelper {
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
