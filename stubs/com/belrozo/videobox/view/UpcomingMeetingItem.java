package com.belrozo.videobox.view;

/**
 * Stand-in for the SDK's model of a scheduled meeting, which it fills from engine data.
 */
public class UpcomingMeetingItem {
    private long meetingNo;
    private String topic;
    private String personalLink;
    private long startTime;
    private int duration;
    private String timeZoneId;
    private boolean recurring;
    private boolean hostVideoOff;
    private boolean attendeeVideoOff;
    private boolean canJoinBeforeHost;
    private boolean usePmiAsMeetingID;
    private boolean nativeMeeting = true;
    private boolean host;
    private int audioOption;

    public UpcomingMeetingItem setMeetingNo(long v) { meetingNo = v; return this; }
    public UpcomingMeetingItem setTopic(String v) { topic = v; return this; }
    public UpcomingMeetingItem setPersonalLink(String v) { personalLink = v; return this; }
    public UpcomingMeetingItem setStartTime(long v) { startTime = v; return this; }
    public UpcomingMeetingItem setDuration(int v) { duration = v; return this; }
    public UpcomingMeetingItem setTimeZoneId(String v) { timeZoneId = v; return this; }
    public UpcomingMeetingItem setRecurring(boolean v) { recurring = v; return this; }
    public UpcomingMeetingItem setHostVideoOff(boolean v) { hostVideoOff = v; return this; }
    public UpcomingMeetingItem setAttendeeVideoOff(boolean v) { attendeeVideoOff = v; return this; }
    public UpcomingMeetingItem setCanJoinBeforeHost(boolean v) { canJoinBeforeHost = v; return this; }
    public UpcomingMeetingItem setUsePmiAsMeetingID(boolean v) { usePmiAsMeetingID = v; return this; }
    public UpcomingMeetingItem setNativeMeeting(boolean v) { nativeMeeting = v; return this; }
    public UpcomingMeetingItem setHost(boolean v) { host = v; return this; }
    public UpcomingMeetingItem setAudioOption(int v) { audioOption = v; return this; }

    public long getMeetingNo() { return meetingNo; }
    public String getTopic() { return topic; }
    public String getPersonalLink() { return personalLink; }
    public long getStartTime() { return startTime; }
    public int getDuration() { return duration; }
    public String getTimeZoneId() { return timeZoneId; }
    public boolean isRecurring() { return recurring; }
    public boolean isHostVideoOff() { return hostVideoOff; }
    public boolean isAttendeeVideoOff() { return attendeeVideoOff; }
    public boolean getCanJoinBeforeHost() { return canJoinBeforeHost; }
    public boolean isUsePmiAsMeetingID() { return usePmiAsMeetingID; }
    /** False for a meeting of another service that only sits in the calendar. */
    public boolean isNativeMeeting() { return nativeMeeting; }
    public boolean isHost() { return host; }
    /** 0 VoIP, 1 telephony, 2 both, 3 third-party. */
    public int getAudioOption() { return audioOption; }
}
