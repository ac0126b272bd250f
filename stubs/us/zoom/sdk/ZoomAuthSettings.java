package us.zoom.sdk;

/**
 * Stand-in for the meeting SDK's settings that MeetingSdk.getZoomAuthSettings() returns (its real
 * name is not known; the SDK is not rebuilt): whether the real-name UI of Zoom-authenticated
 * meetings is shown.
 */
public class ZoomAuthSettings {
    private boolean realNameMeetingUiShown;

    public void enableZoomAuthRealNameMeetingUIShown(boolean shown) {
        realNameMeetingUiShown = shown;
    }

    public boolean isZoomAuthRealNameMeetingUIShown() {
        return realNameMeetingUiShown;
    }
}
