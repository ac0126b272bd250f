package us.zoom.sdk;

/** Stand-in for the meeting SDK's meeting-status listener (the SDK is not rebuilt). */
public interface MeetingServiceListener {
    void onMeetingStatusChanged(MeetingStatus status, int errorCode, int internalErrorCode);
}
