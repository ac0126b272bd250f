package com.belrozo.videobox.ptapp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the meeting engine's list of the user's meetings (native, not rebuilt here).
 */
public class MeetingHelper {
    private final Map<Long, MeetingInfoProtos.MeetingInfoProto> meetings = new LinkedHashMap<>();

    public void addMeetingItem(MeetingInfoProtos.MeetingInfoProto item) {
        meetings.put(item.getMeetingNumber(), item);
    }

    public MeetingInfoProtos.MeetingInfoProto getMeetingItemByNumber(long meetingNumber) {
        return meetings.get(meetingNumber);
    }
}
