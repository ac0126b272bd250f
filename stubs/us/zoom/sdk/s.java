package us.zoom.sdk;

/** Stand-in for the meeting SDK's join parameters (us.zoom.sdk.s; the SDK is not rebuilt). */
public class s {
    /** Meeting number. */
    public String cai;
    /** Meeting password. */
    public String GK;
    public String displayName;
}
