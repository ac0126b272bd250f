package com.belrozo.videobox.confapp;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's conference manager (native, not rebuilt here): the current meeting's
 * context and user, and the leave reasons it is told.
 */
public class ConfMgr {
    private static final ConfMgr instance = new ConfMgr();

    public final List<String> leaveReasons = new ArrayList<>();
    private CmmConfContext confContext;
    private CmmUser myself;

    public static ConfMgr getInstance() {
        return instance;
    }

    public void notifyConfLeaveReason(String reason, boolean notify) {
        leaveReasons.add(reason);
    }

    public CmmConfContext getConfContext() {
        return confContext;
    }

    public void setConfContext(CmmConfContext confContext) {
        this.confContext = confContext;
    }

    public CmmUser getMyself() {
        return myself;
    }

    public void setMyself(CmmUser user) {
        myself = user;
    }
}
