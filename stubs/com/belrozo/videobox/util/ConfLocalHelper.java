package com.belrozo.videobox.util;

import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.view.UpcomingMeetingItem;

/**
 * Stand-in for the SDK's helper around the current call.
 */
public class ConfLocalHelper {
    /**
     * True when the meeting is the one in progress.
     */
    public static boolean isSameActiveCall(UpcomingMeetingItem item) {
        long active = PTApp.getInstance().getActiveMeetingNo();
        return item != null && active != 0 && item.getMeetingNo() == active;
    }
}
