package us.zoom.sdk;

/** Stand-in for the meeting SDK's join parameters (the SDK is not rebuilt). */
public class JoinMeetingParams {
    /** Meeting number. */
    public String meetingNo;
    /** Meeting password. */
    public String password;
    public String displayName;
}
