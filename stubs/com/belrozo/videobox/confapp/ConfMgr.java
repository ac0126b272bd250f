package com.belrozo.videobox.confapp;

/**
 * Stand-in for the engine's conference manager: the user in the current meeting.
 */
public class ConfMgr {
    private static final ConfMgr instance = new ConfMgr();

    private CmmUser myself;

    public static ConfMgr getInstance() {
        return instance;
    }

    public CmmUser getMyself() {
        return myself;
    }

    public void setMyself(CmmUser user) {
        myself = user;
    }
}
