package com.belrozo.videobox.ptapp;

/**
 * Stand-in for the engine's profile of the signed-in user: the audio settings the account
 * allows.
 */
public class PTUserProfile {
    private MeetingInfoProtos.AvailableDialinCountry availableDialinCountry;
    private boolean disablePSTN;
    private boolean scheduleAudioBothDisabled;
    private boolean selfTelephony;

    public PTUserProfile(boolean disablePSTN, boolean scheduleAudioBothDisabled, boolean selfTelephony,
                         MeetingInfoProtos.AvailableDialinCountry availableDialinCountry) {
        this.disablePSTN = disablePSTN;
        this.scheduleAudioBothDisabled = scheduleAudioBothDisabled;
        this.selfTelephony = selfTelephony;
        this.availableDialinCountry = availableDialinCountry;
    }

    public MeetingInfoProtos.AvailableDialinCountry getAvailableDiallinCountry() {
        return availableDialinCountry;
    }

    public boolean isDisablePSTN() {
        return disablePSTN;
    }

    public boolean isScheduleAudioBothDisabled() {
        return scheduleAudioBothDisabled;
    }

    public boolean hasSelfTelephony() {
        return selfTelephony;
    }
}
