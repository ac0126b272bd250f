package us.zoom.sdk;

/**
 * Stand-in for the meeting SDK's meeting settings that MeetingSdk.getMeetingSettings() returns (its
 * real name is not known; the SDK is not rebuilt). isCustomMeetingUiEnabled() tells whether the
 * app's own meeting UI is used, which the host (e.g. a test) sets; fL, fM and fN keep the settings
 * the app switches.
 */
public class MeetingSettings {
    private boolean customMeetingUi;
    private boolean l, m, n;

    public boolean isCustomMeetingUiEnabled() {
        return customMeetingUi;
    }

    public void setCustomMeetingUiEnabled(boolean enabled) {
        customMeetingUi = enabled;
    }

    public void fL(boolean value) {
        l = value;
    }

    public void fM(boolean value) {
        m = value;
    }

    public void fN(boolean value) {
        n = value;
    }

    public boolean isFL() {
        return l;
    }

    public boolean isFM() {
        return m;
    }

    public boolean isFN() {
        return n;
    }
}
