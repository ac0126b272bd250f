package com.belrozo.videobox.ptapp;

import java.io.Serializable;

/**
 * Stand-in for the meeting engine's application protobuf messages (not rebuilt here).
 */
public class PTAppProtos {

    /** A call invitation from another user, to a one-to-one call or to a group's call. */
    public static final class InvitationItem implements Serializable {
        private final long meetingNumber;
        private final String fromUserScreenName;
        private final String groupID;
        private final String groupName;
        private final int groupmembercount;

        public InvitationItem(long meetingNumber, String fromUserScreenName, String groupID, String groupName,
                              int groupmembercount) {
            this.meetingNumber = meetingNumber;
            this.fromUserScreenName = fromUserScreenName;
            this.groupID = groupID;
            this.groupName = groupName;
            this.groupmembercount = groupmembercount;
        }

        public long getMeetingNumber() {
            return meetingNumber;
        }

        public String getFromUserScreenName() {
            return fromUserScreenName;
        }

        public String getGroupID() {
            return groupID;
        }

        public String getGroupName() {
            return groupName;
        }

        public int getGroupmembercount() {
            return groupmembercount;
        }
    }
}
