/*
 * Works out meeting settings for scheduling and updates. Both overloads read the stored audio
 * option, one from a meeting proto and one from an upcoming-list item. They pass it through
 * allowedAudioOption, which narrows it to what the user's profile permits.
 */
package com.belrozo.videobox.util;

import com.belrozo.videobox.ptapp.MeetingInfoProtos;
import com.belrozo.videobox.ptapp.PTUserProfile;
import com.belrozo.videobox.view.UpcomingMeetingItem;

public class ZmPtUtils {
    /**
     * A meeting that can be entered before the host or that runs on the personal meeting ID is
     * open to anyone who has the number, so an update must keep a password on it.
     */
    public static boolean isRequiredPasswordForUpdateMeeting(boolean canJoinBeforeHost, boolean usePmi) {
        return canJoinBeforeHost || usePmi;
    }

    public static int getMeetingDefaultAudioOption(PTUserProfile profile, MeetingInfoProtos.MeetingInfoProto meeting) {
        return allowedAudioOption(profile, meeting.getAudioOption());
    }

    public static int getMeetingDefaultAudioOption(PTUserProfile profile, UpcomingMeetingItem meeting) {
        return allowedAudioOption(profile, meeting.getAudioOption());
    }

    /**
     * The meeting's audio type (0 VoIP, 1 telephony, 2 both, 3 third-party) if the profile allows
     * it, else VoIP, which is always allowed.
     */
    private static int allowedAudioOption(PTUserProfile profile, int audioOption) {
        // Without a profile nothing is restricted, so even a value outside 0–3 comes back
        // unchanged.
        if (profile == null) {
            return audioOption;
        }
        switch (audioOption) {
            case 1:
                return profile.isDisablePSTN() ? 0 : 1;
            case 2:
                // Both needs telephony as well, so either a disabled PSTN or a disabled "both"
                // setting drops it to VoIP. For example, option 2 with PSTN allowed but "both"
                // disabled returns 0.
                return profile.isDisablePSTN() || profile.isScheduleAudioBothDisabled() ? 0 : 2;
            case 3:
                return profile.hasSelfTelephony() ? 3 : 0;
            // Covers VoIP itself and any unknown value when a profile is present.
            default:
                return 0;
        }
    }
}
