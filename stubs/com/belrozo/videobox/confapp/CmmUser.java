package com.belrozo.videobox.confapp;

/**
 * Stand-in for a conference participant of the native meeting engine. It holds what a caller
 * gives it, its audio status included.
 */
public class CmmUser {

    private boolean viewOnlyUser;
    private boolean h323User;
    private boolean pureCallInUser;
    private String smallPicPath;

    public boolean isViewOnlyUser() {
        return viewOnlyUser;
    }

    public void setViewOnlyUser(boolean viewOnlyUser) {
        this.viewOnlyUser = viewOnlyUser;
    }

    public boolean isH323User() {
        return h323User;
    }

    public void setH323User(boolean h323User) {
        this.h323User = h323User;
    }

    public boolean isPureCallInUser() {
        return pureCallInUser;
    }

    public void setPureCallInUser(boolean pureCallInUser) {
        this.pureCallInUser = pureCallInUser;
    }

    public String getSmallPicPath() {
        return smallPicPath;
    }

    public void setSmallPicPath(String smallPicPath) {
        this.smallPicPath = smallPicPath;
    }

    private ConfAppProtos.CmmAudioStatus audioStatus;

    public ConfAppProtos.CmmAudioStatus getAudioStatusObj() {
        return audioStatus;
    }

    public void setAudioStatusObj(ConfAppProtos.CmmAudioStatus audioStatus) {
        this.audioStatus = audioStatus;
    }
}
