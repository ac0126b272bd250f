package com.belrozo.videobox.ptapp;

/**
 * Stand-in for the meeting engine's app-level interface (a native library that is not rebuilt
 * here). It keeps the web sign-on state, the signed-in user's profile, the meetings and the active
 * call, and counts the idle messages dispatched.
 */
public class PTApp {
    private static final PTApp instance = new PTApp();

    private boolean webSignedOn;
    private final MeetingHelper meetingHelper = new MeetingHelper();
    private PTUserProfile currentUserProfile;
    private long activeMeetingNo;
    private int idleMessageCount;

    public static PTApp getInstance() {
        return instance;
    }

    public boolean isWebSignedOn() {
        return webSignedOn;
    }

    public void setWebSignedOn(boolean webSignedOn) {
        this.webSignedOn = webSignedOn;
    }

    public MeetingHelper getMeetingHelper() {
        return meetingHelper;
    }

    public PTUserProfile getCurrentUserProfile() {
        return currentUserProfile;
    }

    public void setCurrentUserProfile(PTUserProfile profile) {
        currentUserProfile = profile;
    }

    /**
     * The number of the meeting in progress; 0 when there is none.
     */
    public void setActiveMeetingNo(long meetingNo) {
        activeMeetingNo = meetingNo;
    }

    public boolean hasActiveCall() {
        return activeMeetingNo != 0;
    }

    /**
     * Leaves the call in progress before returning.
     */
    public void forceSyncLeaveCurrentCall() {
        activeMeetingNo = 0;
    }

    /**
     * Lets the engine handle its pending messages; counted here.
     */
    public void dispatchIdleMessage() {
        idleMessageCount++;
    }

    public int getIdleMessageCount() {
        return idleMessageCount;
    }
}
