package us.zoom.sdk;

/** Stand-in for the meeting SDK's meeting-status listener (us.zoom.sdk.x; the SDK is not rebuilt). */
public interface x {
    void a(aa status, int errorCode, int internalErrorCode);
}
