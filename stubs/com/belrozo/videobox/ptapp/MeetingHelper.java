package com.belrozo.videobox.ptapp;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's list of the user's meetings.
 */
public class MeetingHelper {
    private final List<MeetingInfoProtos.MeetingInfoProto> meetings = new ArrayList<>();

    public void addMeeting(MeetingInfoProtos.MeetingInfoProto meeting) {
        meetings.add(meeting);
    }

    public MeetingInfoProtos.MeetingInfoProto getMeetingItemByNumber(long number) {
        for (MeetingInfoProtos.MeetingInfoProto meeting : meetings) {
            if (meeting.getMeetingNumber() == number) {
                return meeting;
            }
        }
        return null;
    }
}
