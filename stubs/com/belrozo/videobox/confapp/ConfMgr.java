package com.belrozo.videobox.confapp;

import java.util.ArrayList;
import java.util.List;
import androidx.annotation.Nullable;

import com.belrozo.videobox.confapp.qa.ZoomQAComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the conference manager of the native meeting engine, which is not part of this
 * build. It holds the Q&A component, the attendee Q&A settings and the users a caller gives it.
 */
public class ConfMgr {

    private static final ConfMgr instance = new ConfMgr();

    @Nullable
    private ZoomQAComponent qaComponent;
    private boolean allowAttendeeViewAllQuestion;
    private boolean allowAttendeeUpvoteQuestion;
    private boolean allowAttendeeAnswerQuestion;
    private final Map<String, CmmUser> usersByQAAttendeeJID = new HashMap<>();

    public final List<String> leaveReasons = new ArrayList<>();
    private CmmConfContext confContext;
    private CmmUser myself;

    public static ConfMgr getInstance() {
        return instance;
    }

    /**
     * Null while no meeting with Q&A is running.
     */
    @Nullable
    public ZoomQAComponent getQAComponent() {
        return qaComponent;
    }

    public void setQAComponent(@Nullable ZoomQAComponent qaComponent) {
        this.qaComponent = qaComponent;
    }

    public boolean isAllowAttendeeViewAllQuestion() {
        return allowAttendeeViewAllQuestion;
    }

    public boolean isAllowAttendeeUpvoteQuestion() {
        return allowAttendeeUpvoteQuestion;
    }

    public boolean isAllowAttendeeAnswerQuestion() {
        return allowAttendeeAnswerQuestion;
    }

    public void setAttendeeQAPermissions(boolean viewAll, boolean upvote, boolean answer) {
        allowAttendeeViewAllQuestion = viewAll;
        allowAttendeeUpvoteQuestion = upvote;
        allowAttendeeAnswerQuestion = answer;
    }

    /**
     * The user who takes part in Q&A under that JID, or null when nobody does.
     */
    @Nullable
    public CmmUser getUserByQAAttendeeJID(String jid) {
        return usersByQAAttendeeJID.get(jid);
    }

    /**
     * A null user removes the JID.
     */
    public void putQAAttendee(String jid, @Nullable CmmUser user) {
        if (user == null) {
            usersByQAAttendeeJID.remove(jid);
        } else {
            usersByQAAttendeeJID.put(jid, user);
        }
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
