/*
 * A stateless singleton: both public methods lead into start with either the meeting number or the
 * vanity id, passing null for the other. start checks that the SDK has a meeting service and that
 * ZoomApiUser offers a user, and returns an error code for the first one missing.
 */
package com.synolix.psacademy.zoom;

import android.content.Context;

import us.zoom.sdk.MeetingSdk;
import us.zoom.sdk.MeetingService;

/**
 * Starts a meeting as the kept API user (ZoomApiUser), by meeting number or by vanity id. Returns
 * the meeting service's result code (MeetingService.MEETING_ERROR_*; 0 when the start is under way).
 */
public class ZoomJoiner {
    private static ZoomJoiner instance;

    public static synchronized ZoomJoiner getInstance() {
        if (instance == null) {
            instance = new ZoomJoiner();
        }
        return instance;
    }

    public int startMeetingWithNumber(Context context, String meetingNo) {
        return start(context, meetingNo, null);
    }

    public int startMeetingWithVanityId(Context context, String vanityId) {
        return start(context, null, vanityId);
    }

    private int start(Context context, String meetingNo, String vanityId) {
        MeetingService meetingService = MeetingSdk.getInstance().getMeetingService();
        if (meetingService == null) {
            // A null service means the SDK is not ready, so the call ends before any user lookup.
            return MeetingService.MEETING_ERROR_NOT_INITIALIZED;
        }
        // getApiUserInfo gives null when the kept user belongs to another account than the open
        // live class, so that case also ends here as not authorised.
        ZoomUserInfo userInfo = ZoomApiUser.getApiUserInfo();
        if (userInfo == null) {
            return MeetingService.MEETING_ERROR_NOT_AUTHORIZED;
        }
        return meetingService.startAsApiUser(context, meetingNo, vanityId, userInfo.getUserId(),
                userInfo.getApiKey(), userInfo.getApiSecret());
    }
}
