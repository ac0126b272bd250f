package com.belrozo.videobox;

import com.belrozo.videobox.ptapp.PTApp;

import java.util.ArrayList;
import java.util.List;

import us.zoom.androidlib.app.ZMActivity;

/**
 * Stand-in for the meeting SDK's in-meeting screen, a host screen that is not rebuilt here. It
 * records what its dialogs ask of it.
 */
public class ConfActivity extends ZMActivity {
    /** Meetings started through startMeeting, as "number/id". */
    public static final List<String> startedMeetings = new ArrayList<>();
    /** Calls switched to, as "urlAction/screenName". */
    public final List<String> switchedCalls = new ArrayList<>();
    public int permissionPromptClosedCount;

    public void switchCall(String urlAction, String screenName) {
        switchedCalls.add(urlAction + "/" + screenName);
    }

    public void onMeetingPermissionPromptClosed() {
        permissionPromptClosedCount++;
    }

    /**
     * Starts the meeting unless a call is still active; the new meeting becomes the active call
     * (the engine here tracks calls by number).
     */
    public static boolean startMeeting(ZMActivity activity, long meetingNumber, String meetingId) {
        PTApp ptApp = PTApp.getInstance();
        if (ptApp.hasActiveCall()) {
            return false;
        }
        startedMeetings.add(meetingNumber + "/" + meetingId);
        ptApp.setActiveMeetingNo(meetingNumber);
        return true;
    }
}
