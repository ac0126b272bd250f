package com.belrozo.videobox.ptapp;

/**
 * Stand-in for the meeting engine's profile of the signed-in user (native, not rebuilt here):
 * the audio choices the user's account allows.
 */
public class PTUserProfile {
    private boolean disablePSTN;
    private boolean scheduleAudioBothDisabled;
    private boolean selfTelephony;

    public boolean isDisablePSTN() { return disablePSTN; }
    public void setDisablePSTN(boolean v) { disablePSTN = v; }
    public boolean isScheduleAudioBothDisabled() { return scheduleAudioBothDisabled; }
    public void setScheduleAudioBothDisabled(boolean v) { scheduleAudioBothDisabled = v; }
    public boolean hasSelfTelephony() { return selfTelephony; }
    public void setSelfTelephony(boolean v) { selfTelephony = v; }
}
