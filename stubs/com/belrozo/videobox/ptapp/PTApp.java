package com.belrozo.videobox.ptapp;

/**
 * Stand-in for the meeting engine's application object (native, not rebuilt here). It keeps the
 * web sign-on and call state a caller sets, and counts the idle messages dispatched.
 */
public class PTApp {
    private static final PTApp instance = new PTApp();

    private boolean webSignedOn;
    private boolean activeCall;
    private int idleMessagesDispatched;
    private final MeetingHelper meetingHelper = new MeetingHelper();
    private PTUserProfile currentUserProfile;

    public static PTApp getInstance() {
        return instance;
    }

    public boolean isWebSignedOn() {
        return webSignedOn;
    }

    public void setWebSignedOn(boolean webSignedOn) {
        this.webSignedOn = webSignedOn;
    }

    public boolean hasActiveCall() {
        return activeCall;
    }

    public void setActiveCall(boolean activeCall) {
        this.activeCall = activeCall;
    }

    /** Leaves the current call before returning. */
    public void forceSyncLeaveCurrentCall() {
        activeCall = false;
    }

    public void dispatchIdleMessage() {
        idleMessagesDispatched++;
    }

    public int getIdleMessagesDispatched() {
        return idleMessagesDispatched;
    }

    public MeetingHelper getMeetingHelper() {
        return meetingHelper;
    }

    public PTUserProfile getCurrentUserProfile() {
        return currentUserProfile;
    }

    public void setCurrentUserProfile(PTUserProfile currentUserProfile) {
        this.currentUserProfile = currentUserProfile;
    }
}
