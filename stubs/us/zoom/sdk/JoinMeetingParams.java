package us.zoom.sdk;

/** Stand-in for the meeting SDK's join parameters (the SDK is not rebuilt). */
public class JoinMeetingParams {
    /** Meeting number. */
    public String cai;
    /** Meeting password. */
    public String GK;
    public String displayName;
}
