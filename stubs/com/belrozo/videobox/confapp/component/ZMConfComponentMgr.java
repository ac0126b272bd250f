package com.belrozo.videobox.confapp.component;

/**
 * Stand-in for the meeting SDK's in-meeting component manager, which drives sharing through the
 * engine (not rebuilt here). It keeps the URL being shared.
 */
public class ZMConfComponentMgr {
    private static final ZMConfComponentMgr instance = new ZMConfComponentMgr();

    /** The URL shared now, null when nothing is shared. */
    public String sharedUrl;
    public int stopShareCount;

    public static ZMConfComponentMgr getInstance() {
        return instance;
    }

    public void startShareWebview(String url) {
        sharedUrl = url;
    }

    public void stopShare() {
        sharedUrl = null;
        stopShareCount++;
    }
}
