package com.belrozo.videobox.ptapp;

/**
 * Stand-in for the meeting engine's app-level interface (a native library that is not rebuilt
 * here). It keeps what the engine would have learnt from its server: the update package, the
 * signed-in user's profile, the meetings and the active call.
 */
public class PTApp {
    private static final PTApp instance = new PTApp();

    private String packageDownloadUrl;
    private String packageCheckSum;
    private String packageName;
    private String latestVersionString;
    private final MeetingHelper meetingHelper = new MeetingHelper();
    private PTUserProfile currentUserProfile;
    private long activeMeetingNo;
    private int idleMessageCount;

    public static PTApp getInstance() {
        return instance;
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
