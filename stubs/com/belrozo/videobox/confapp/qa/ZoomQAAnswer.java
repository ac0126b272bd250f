package com.belrozo.videobox.confapp.qa;

/**
 * Stand-in for one answer to a Q&A question in the native meeting engine. It holds what a caller
 * gives it.
 */
public class ZoomQAAnswer {

    private final String itemID;
    private final String senderJID;
    private final String text;
    private long timeStamp;
    private boolean liveAnswer;
    private boolean isPrivate;
    private int state;

    public ZoomQAAnswer(String itemID, String senderJID, String text) {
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

    public boolean isLiveAnswer() {
        return liveAnswer;
    }

    public void setLiveAnswer(boolean liveAnswer) {
        this.liveAnswer = liveAnswer;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
