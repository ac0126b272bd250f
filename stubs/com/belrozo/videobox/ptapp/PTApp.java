package com.belrozo.videobox.ptapp;

import androidx.annotation.Nullable;

import com.belrozo.videobox.ptapp.mm.ZoomMessageTemplate;

/**
 * Stand-in for the meeting engine's app-wide (PT) object of the native meeting SDK, which is not
 * part of this build. It holds what a caller gives it, as the engine would have learnt it from its
 * server: the message templates, the update package, the user's profile, the meetings and the active call.
 */
public class PTApp {

    private static final PTApp instance = new PTApp();

    @Nullable
    private ZoomMessageTemplate zoomMessageTemplate;

    private String packageDownloadUrl;
    private String packageCheckSum;
    private String packageName;
    private String latestVersionString;

    private boolean webSignedOn;
    private final MeetingHelper meetingHelper = new MeetingHelper();
    private PTUserProfile currentUserProfile;
    private long activeMeetingNo;
    private int idleMessageCount;

    public static PTApp getInstance() {
        return instance;
    }

    /**
     * Null until the host sets the template support table.
     */
    @Nullable
    public ZoomMessageTemplate getZoomMessageTemplate() {
        return zoomMessageTemplate;
    }

    public void setZoomMessageTemplate(@Nullable ZoomMessageTemplate zoomMessageTemplate) {
        this.zoomMessageTemplate = zoomMessageTemplate;
    }

    /**
     * The update offered by the server: where to get it, its MD5, its file name and version.
     */
    public void setUpdatePackage(String downloadUrl, String checkSum, String packageName, String version) {
        this.packageDownloadUrl = downloadUrl;
        this.packageCheckSum = checkSum;
        this.packageName = packageName;
        this.latestVersionString = version;
    }

    public String getPackageDownloadUrl() {
        return packageDownloadUrl;
    }

    public String getPackageCheckSum() {
        return packageCheckSum;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLatestVersionString() {
        return latestVersionString;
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
    public long getActiveMeetingNo() {
        return activeMeetingNo;
    }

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
