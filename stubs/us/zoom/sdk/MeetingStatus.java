package us.zoom.sdk;

/** Stand-in for the meeting SDK's meeting status (the SDK is not rebuilt). */
public enum MeetingStatus {
    /**
     * Fewer statuses than the SDK's enum.
     */
    MEETING_STATUS_IDLE,
    MEETING_STATUS_CONNECTING,
    MEETING_STATUS_INMEETING,
    MEETING_STATUS_FAILED
}
