package com.belrozo.videobox.ptapp;

/**
 * Stand-in for the engine's meeting-info protocol messages: plain values set by whoever builds
 * them.
 */
public class MeetingInfoProtos {

    public static class MeetingInfoProto {
        public enum MeetingType { NORMAL, REPEAT }

        private long meetingNumber;
        private MeetingType type = MeetingType.NORMAL;
        private boolean hostVideoOff;
        private boolean attendeeVideoOff;
        private boolean canJoinBeforeHost;
        private boolean usePmiAsMeetingID;
        private long startTime;
        private int duration;
        private String timeZoneId;
        private int audioOption;
        private String webinarRegUrl;

        public MeetingInfoProto setMeetingNumber(long v) { meetingNumber = v; return this; }
        public MeetingInfoProto setType(MeetingType v) { type = v; return this; }
        public MeetingInfoProto setHostVideoOff(boolean v) { hostVideoOff = v; return this; }
        public MeetingInfoProto setAttendeeVideoOff(boolean v) { attendeeVideoOff = v; return this; }
        public MeetingInfoProto setCanJoinBeforeHost(boolean v) { canJoinBeforeHost = v; return this; }
        public MeetingInfoProto setUsePmiAsMeetingID(boolean v) { usePmiAsMeetingID = v; return this; }
        public MeetingInfoProto setStartTime(long v) { startTime = v; return this; }
        public MeetingInfoProto setDuration(int v) { duration = v; return this; }
        public MeetingInfoProto setTimeZoneId(String v) { timeZoneId = v; return this; }
        public MeetingInfoProto setAudioOption(int v) { audioOption = v; return this; }
        public MeetingInfoProto setWebinarRegUrl(String v) { webinarRegUrl = v; return this; }

        public long getMeetingNumber() { return meetingNumber; }
        public MeetingType getType() { return type; }
        public boolean getHostVideoOff() { return hostVideoOff; }
        public boolean getAttendeeVideoOff() { return attendeeVideoOff; }
        public boolean getCanJoinBeforeHost() { return canJoinBeforeHost; }
        public boolean getUsePmiAsMeetingID() { return usePmiAsMeetingID; }
        public long getStartTime() { return startTime; }
        public int getDuration() { return duration; }
        public String getTimeZoneId() { return timeZoneId; }
        /** 0 VoIP, 1 telephony, 2 both, 3 third-party. */
        public int getAudioOption() { return audioOption; }
        public String getWebinarRegUrl() { return webinarRegUrl; }
    }

    public static class AvailableDialinCountry {
        private final boolean enableShowIncludeTollfree;

        public AvailableDialinCountry(boolean enableShowIncludeTollfree) {
            this.enableShowIncludeTollfree = enableShowIncludeTollfree;
        }

        public boolean getEnableShowIncludeTollfree() {
            return enableShowIncludeTollfree;
        }
    }
}
