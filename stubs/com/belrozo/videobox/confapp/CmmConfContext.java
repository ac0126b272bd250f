package com.belrozo.videobox.confapp;

import com.belrozo.videobox.ptapp.MeetingInfoProtos;

/**
 * Stand-in for the meeting engine's context of the current conference (native, not rebuilt here).
 */
public class CmmConfContext {
    private final MeetingInfoProtos.MeetingInfoProto meetingItem;
    private final boolean webinar;

    public CmmConfContext(MeetingInfoProtos.MeetingInfoProto meetingItem, boolean webinar) {
        this.meetingItem = meetingItem;
        this.webinar = webinar;
    }

    public MeetingInfoProtos.MeetingInfoProto getMeetingItem() {
        return meetingItem;
    }

    public boolean isWebinar() {
        return webinar;
    }
}
