package com.belrozo.videobox.view;

import com.belrozo.videobox.ptapp.MeetingInfoProtos;

/**
 * Stand-in for the meeting SDK's model of one upcoming meeting, filled from the engine's meeting
 * data (not rebuilt here).
 */
public class UpcomingMeetingItem {
    private final MeetingInfoProtos.MeetingInfoProto proto;

    public UpcomingMeetingItem(MeetingInfoProtos.MeetingInfoProto proto) {
        this.proto = proto;
    }

    public boolean isRecurring() {
        return proto.getType() == MeetingInfoProtos.MeetingInfoProto.MeetingType.REPEAT;
    }

    public boolean isHostVideoOff() { return proto.getHostVideoOff(); }
    public boolean isAttendeeVideoOff() { return proto.getAttendeeVideoOff(); }
    public boolean getCanJoinBeforeHost() { return proto.getCanJoinBeforeHost(); }
    public boolean isUsePmiAsMeetingID() { return proto.getUsePmiAsMeetingID(); }
    public long getStartTime() { return proto.getStartTime(); }
    public int getDuration() { return proto.getDuration(); }
    public String getTimeZoneId() { return proto.getTimeZoneId(); }
    public int getAudioOption() { return proto.getAudioOption(); }
}
