package com.belrozo.videobox.confapp.qa;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for one Q&A question in the native meeting engine. It holds what a caller gives it:
 * its answers, who is answering it live, its votes and marks.
 */
public class ZoomQAQuestion {

    private final String itemID;
    private final String senderJID;
    private final String text;
    private long timeStamp;
    private boolean anonymous;
    private int state;
    private int upvoteNum;
    private boolean mySelfUpvoted;
    private boolean amILiveAnswering;
    private boolean markedAsAnswered;
    private boolean markedAsDismissed;
    private final List<String> liveAnsweringJIDs = new ArrayList<>();
    private final List<ZoomQAAnswer> answers = new ArrayList<>();

    public ZoomQAQuestion(String itemID, String senderJID, String text) {
        this.itemID = itemID;
        this.senderJID = senderJID;
        this.text = text;
    }

    public String getItemID() {
        return itemID;
    }

    public String getSenderJID() {
        return senderJID;
    }

    public String getText() {
        return text;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getUpvoteNum() {
        return upvoteNum;
    }

    public boolean isMySelfUpvoted() {
        return mySelfUpvoted;
    }

    public void setUpvotes(int upvoteNum, boolean mySelfUpvoted) {
        this.upvoteNum = upvoteNum;
        this.mySelfUpvoted = mySelfUpvoted;
    }

    public boolean isMarkedAsAnswered() {
        return markedAsAnswered;
    }

    public void setMarkedAsAnswered(boolean markedAsAnswered) {
        this.markedAsAnswered = markedAsAnswered;
    }

    public boolean isMarkedAsDismissed() {
        return markedAsDismissed;
    }

    public void setMarkedAsDismissed(boolean markedAsDismissed) {
        this.markedAsDismissed = markedAsDismissed;
    }

    public boolean amILiveAnswering() {
        return amILiveAnswering;
    }

    /**
     * Who is typing a live answer now. The JIDs may include my own, as the engine reports them.
     */
    public void setLiveAnswering(boolean me, String... jids) {
        amILiveAnswering = me;
        liveAnsweringJIDs.clear();
        for (String jid : jids) {
            liveAnsweringJIDs.add(jid);
        }
    }

    public int getLiveAnsweringCount() {
        return liveAnsweringJIDs.size();
    }

    @Nullable
    public String getLiveAnsweringJIDAt(int index) {
        return index >= 0 && index < liveAnsweringJIDs.size() ? liveAnsweringJIDs.get(index) : null;
    }

    public void addAnswer(ZoomQAAnswer answer) {
        answers.add(answer);
    }

    public int getAnswerCount() {
        return answers.size();
    }

    @Nullable
    public ZoomQAAnswer getAnswerAt(int index) {
        return index >= 0 && index < answers.size() ? answers.get(index) : null;
    }

    public boolean hasLiveAnswers() {
        for (ZoomQAAnswer answer : answers) {
            if (answer.isLiveAnswer()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasTextAnswers() {
        for (ZoomQAAnswer answer : answers) {
            if (!answer.isLiveAnswer()) {
                return true;
            }
        }
        return false;
    }
}
