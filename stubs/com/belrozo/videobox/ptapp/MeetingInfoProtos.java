package com.belrozo.videobox.ptapp;

/**
 * Stand-in for the meeting engine's meeting-information protobuf messages (not rebuilt here).
 */
public class MeetingInfoProtos {

    public static final class MeetingInfoProto {
        public enum MeetingType { REPEAT }

        private long meetingNumber;
        private MeetingType type;
        private boolean hostVideoOff;
        private boolean attendeeVideoOff;
        private boolean canJoinBeforeHost;
        private boolean usePmiAsMeetingID;
        private long startTime;
        private int duration;
        private String timeZoneId;
        private String webinarRegUrl;
        private int audioOption;

        public long getMeetingNumber() { return meetingNumber; }
        public MeetingType getType() { return type; }
        public boolean getHostVideoOff() { return hostVideoOff; }
        public boolean getAttendeeVideoOff() { return attendeeVideoOff; }
        public boolean getCanJoinBeforeHost() { return canJoinBeforeHost; }
        public boolean getUsePmiAsMeetingID() { return usePmiAsMeetingID; }
        public long getStartTime() { return startTime; }
        public int getDuration() { return duration; }
        public String getTimeZoneId() { return timeZoneId; }
        public String getWebinarRegUrl() { return webinarRegUrl; }
        /** 0 VoIP, 1 telephony, 2 both, 3 third-party audio. */
        public int getAudioOption() { return audioOption; }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final MeetingInfoProto m = new MeetingInfoProto();

            public Builder setMeetingNumber(long v) { m.meetingNumber = v; return this; }
            public Builder setType(MeetingType v) { m.type = v; return this; }
            public Builder setHostVideoOff(boolean v) { m.hostVideoOff = v; return this; }
            public Builder setAttendeeVideoOff(boolean v) { m.attendeeVideoOff = v; return this; }
            public Builder setCanJoinBeforeHost(boolean v) { m.canJoinBeforeHost = v; return this; }
            public Builder setUsePmiAsMeetingID(boolean v) { m.usePmiAsMeetingID = v; return this; }
            public Builder setStartTime(long v) { m.startTime = v; return this; }
            public Builder setDuration(int v) { m.duration = v; return this; }
            public Builder setTimeZoneId(String v) { m.timeZoneId = v; return this; }
            public Builder setWebinarRegUrl(String v) { m.webinarRegUrl = v; return this; }
            public Builder setAudioOption(int v) { m.audioOption = v; return this; }

            public MeetingInfoProto build() {
                return m;
            }
        }
    }
}
