package com.belrozo.videobox.util;

import com.belrozo.videobox.ptapp.MeetingInfoProtos;
import com.belrozo.videobox.ptapp.PTUserProfile;
import com.belrozo.videobox.view.UpcomingMeetingItem;

public class ZmPtUtils {

    /** Joining before the host, outside the personal meeting ID, needs a password. */
    public static boolean isRequiredPasswordForUpdateMeeting(boolean canJoinBeforeHost, boolean usePmiAsMeetingID) {
        return canJoinBeforeHost && !usePmiAsMeetingID;
    }

    public static int getMeetingDefaultAudioOption(PTUserProfile profile, MeetingInfoProtos.MeetingInfoProto meeting) {
        return allowedAudioOption(profile, meeting.getAudioOption());
    }

    public static int getMeetingDefaultAudioOption(PTUserProfile profile, UpcomingMeetingItem meeting) {
        return allowedAudioOption(profile, meeting.getAudioOption());
    }

    /**
     * The meeting's audio option (0 VoIP, 1 telephony, 2 both, 3 third-party), narrowed to what the
     * profile allows: third-party audio needs self telephony, telephony needs PSTN, and "both" must
     * not be disabled; VoIP is always allowed.
     */
    private static int allowedAudioOption(PTUserProfile profile, int option) {
        if (profile == null) {
            return option;
        }
        if (option == 3 && !profile.hasSelfTelephony()) {
            option = 2;
        }
        if ((option == 1 || option == 2) && profile.isDisablePSTN()) {
            return 0;
        }
        if (option == 2 && profile.isScheduleAudioBothDisabled()) {
            return 0;
        }
        return option;
    }
}
