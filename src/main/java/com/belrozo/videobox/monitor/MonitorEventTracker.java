/*
 * Static helpers that build MonitorEvent instances from app state and submit them at once with
 * track. Each method sets fixed header numbers through setPrimary or setPrimaryWithReason and
 * fills numbered boolean, int, long and string parameters. Some methods first read from ConfMgr,
 * PTApp or a passed meeting object, and they return without tracking when a needed object is null.
 * The four meeting-detail methods write the same parameter ids from either a MeetingInfoProto or
 * an UpcomingMeetingItem, so the ids in one must line up with the others.
 */
package com.belrozo.videobox.monitor;

import androidx.annotation.NonNull;

import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfAppProtos;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.meeting.confhelper.ShareOptionType;
import com.belrozo.videobox.ptapp.MeetingHelper;
import com.belrozo.videobox.ptapp.MeetingInfoProtos;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.util.ZmPtUtils;
import com.belrozo.videobox.view.UpcomingMeetingItem;
import com.belrozo.videobox.view.video.AbsVideoScene;
import com.belrozo.videobox.view.video.ActiveVideoScene;
import com.belrozo.videobox.view.video.GalleryVideoScene;

import us.zoom.androidlib.util.StringUtil;

/**
 * Обёртка над тем как собирать статистику через работу с MonitorEvent.
 */
public class MonitorEventTracker
{
    /**
     * Sends header 0/0/2 with reason -1 from setPrimary, and only boolean 12 set to true.
     */
    public static void trackDefaultEvent()
    {
        new MonitorEvent.Builder().setPrimary(0, 0, 2)
                .putBooleanParam(12, true).build().track();
    }

    public static void trackShareOption(@NonNull ShareOptionType type)
    {
        // Nothing is tracked unless both the local user and its audio status object exist.
        CmmUser user = ConfMgr.getInstance().getMyself();
        if (user == null)
        {
            return;
        }
        ConfAppProtos.CmmAudioStatus myAudioStatus = user.getAudioStatusObj();
        if (myAudioStatus == null)
        {
            return;
        }
        long audioType = myAudioStatus.getAudiotype();

        // Boolean 13 is true for every audio type except 2; for example, type 0 gives true and
        // type 2 gives false. The share option is sent as string 38 through its toString.
        new MonitorEvent.Builder()
                .setPrimaryWithReason(0, 1, 10, 19)
                .putBooleanParam(13, audioType != 2L)
                .putStringParam(38, type.toString())
                .build().track();
    }


    /**
     * Unlike trackMeetingByNumber, this uses setPrimary, so the reason is -1 and the module is 1
     * rather than 0.
     */
    public static void trackMeetingInfo(@NonNull MeetingInfoProtos.MeetingInfoProto meetingInfoProto, String manualInput)
    {
        // Boolean 22 is derived from the join-before-host and PMI-use flags, and int 21 from the
        // current user profile plus the meeting. Start time and duration go in as longs 15 and 16,
        // and the time-zone id as string 1.
        MonitorEvent.Builder builder =
                new MonitorEvent.Builder()
                        .setPrimary(0, 0, 1)
                        .putBooleanParam(12, false)
                        .putBooleanParam(18, meetingInfoProto.getType() == MeetingInfoProtos.MeetingInfoProto.MeetingType.REPEAT)
                        .putBooleanParam(19, !meetingInfoProto.getHostVideoOff())
                        .putBooleanParam(20, !meetingInfoProto.getAttendeeVideoOff())
                        .putBooleanParam(25, meetingInfoProto.getCanJoinBeforeHost())
                        .putBooleanParam(27, meetingInfoProto.getUsePmiAsMeetingID())
                        .putBooleanParam(
                                22,
                                ZmPtUtils.isRequiredPasswordForUpdateMeeting(meetingInfoProto.getCanJoinBeforeHost(), meetingInfoProto.getUsePmiAsMeetingID()))
                        .putIntParam(21, ZmPtUtils.getMeetingDefaultAudioOption(PTApp.getInstance().getCurrentUserProfile(), meetingInfoProto))
                        .putLongParam(15, meetingInfoProto.getStartTime())
                        .putLongParam(16, meetingInfoProto.getDuration())
                        .putStringParam(1, meetingInfoProto.getTimeZoneId());

        // String 26 is added only for non-empty input; null or empty input leaves that id absent
        // instead of storing an empty string.
        if (!StringUtil.isEmptyOrNull(manualInput))
        {
            builder.putStringParam(26, manualInput);
        }

        builder.build().track();
    }

    public static void trackVideoScene(AbsVideoScene videoScene)
    {
        // -1 marks an unmatched scene. Only ActiveVideoScene (reason 17) and GalleryVideoScene
        // (reason 18) are tracked, so null or any other scene type sends nothing.
        int reason = -1;
        if (videoScene instanceof ActiveVideoScene)
        {
            reason = 17;
        }
        else if (videoScene instanceof GalleryVideoScene)
        {
            reason = 18;
        }

        if (reason != -1)
        {
            new MonitorEvent.Builder()
                    .setPrimaryWithReason(0, 1, 9, reason)
                    .build()
                    .track();
        }
    }

    public static void trackMeetingByNumber(long number)
    {
        // Returns without tracking if the meeting helper is missing or has no meeting for this
        // number.
        MeetingHelper meetingHelper = PTApp.getInstance().getMeetingHelper();
        if (meetingHelper == null)
        {
            return;
        }

        MeetingInfoProtos.MeetingInfoProto meetingInfoProto = meetingHelper.getMeetingItemByNumber(number);
        if (meetingInfoProto == null)
        {
            return;
        }
        // Reason 3 with module 0 is the same header trackMeetingSchedule sends, so the two cannot
        // be told apart by header alone.
        new MonitorEvent.Builder()
                .setPrimaryWithReason(0, 0, 0, 3)
                .putBooleanParam(12, false)
                .putBooleanParam(18, meetingInfoProto.getType() == MeetingInfoProtos.MeetingInfoProto.MeetingType.REPEAT)
                .putBooleanParam(19, !meetingInfoProto.getHostVideoOff())
                .putBooleanParam(20, !meetingInfoProto.getAttendeeVideoOff())
                .putBooleanParam(25, meetingInfoProto.getCanJoinBeforeHost())
                .putBooleanParam(27, meetingInfoProto.getUsePmiAsMeetingID())
                .putBooleanParam(
                        22,
                        ZmPtUtils.isRequiredPasswordForUpdateMeeting(meetingInfoProto.getCanJoinBeforeHost(), meetingInfoProto.getUsePmiAsMeetingID()))
                .putIntParam(21, ZmPtUtils.getMeetingDefaultAudioOption(PTApp.getInstance().getCurrentUserProfile(), meetingInfoProto))
                .putLongParam(15, meetingInfoProto.getStartTime())
                .putLongParam(16, meetingInfoProto.getDuration())
                .putStringParam(1, meetingInfoProto.getTimeZoneId())
                .build().track();
    }


    /**
     * Shares subType 1 and module 4 with trackVideoOn; only the reason separates audio (6 on, 7
     * off) from video (8 on, 9 off).
     */
    public static void trackAudioOn(boolean isOn)
    {
        new MonitorEvent.Builder()
                .setPrimaryWithReason(0, 1, 4, isOn ? 6 : 7)
                .putBooleanParam(12, true)
                .build()
                .track();
    }

    /**
     * For example, trackVideoOn(false) sends header 0/1/4 with reason 9 and boolean 12 true.
     */
    public static void trackVideoOn(boolean isOn)
    {
        new MonitorEvent.Builder()
                .setPrimaryWithReason(0, 1, 4, isOn ? 8 : 9)
                .putBooleanParam(12, true)
                .build()
                .track();

    }

    /**
     * isVideoOn selects the subType (0 when on, 2 when off) rather than a parameter, while
     * isVideoOnForUser is recorded separately as boolean 14. For example, (false, true, true)
     * yields subType 2 with booleans 13 and 14 both true.
     */
    public static void trackJoinOptions(boolean isVideoOn, boolean isAudioOn, boolean isVideoOnForUser)
    {
        new MonitorEvent.Builder()
                .setPrimaryWithReason(0, isVideoOn ? 0 : 2, 0, 2)
                .putBooleanParam(12, false)
                .putBooleanParam(13, isAudioOn)
                .putBooleanParam(14, isVideoOnForUser)
                .build().track();

    }

    /**
     * The caller's code goes straight into the reason slot under module 5 with no parameters.
     * Nothing checks its range, so any int, including -1, is sent.
     */
    public static void trackEventCode(int eventCode)
    {
        new MonitorEvent.Builder()
                .setPrimaryWithReason(0, 1, 5, eventCode)
                .build().track();
    }

    /**
     * Same parameter ids as trackMeetingByNumber, but read from an UpcomingMeetingItem, whose
     * isRecurring replaces the REPEAT type check.
     */
    public static void trackMeetingSchedule(@NonNull UpcomingMeetingItem meetingInfo)
    {
        new MonitorEvent.Builder()
                .setPrimaryWithReason(0, 0, 0, 3)
                .putBooleanParam(12, false)
                .putBooleanParam(18, meetingInfo.isRecurring())
                .putBooleanParam(19, !meetingInfo.isHostVideoOff())
                .putBooleanParam(20, !meetingInfo.isAttendeeVideoOff())
                .putBooleanParam(25, meetingInfo.getCanJoinBeforeHost())
                .putBooleanParam(27, meetingInfo.isUsePmiAsMeetingID())
                .putBooleanParam(
                        22,
                        ZmPtUtils.isRequiredPasswordForUpdateMeeting(meetingInfo.getCanJoinBeforeHost(), meetingInfo.isUsePmiAsMeetingID()))
                .putIntParam(
                        21,
                        ZmPtUtils.getMeetingDefaultAudioOption(PTApp.getInstance().getCurrentUserProfile(), meetingInfo))
                .putLongParam(15, meetingInfo.getStartTime())
                .putLongParam(16, meetingInfo.getDuration())
                .putStringParam(1, meetingInfo.getTimeZoneId())
                .build().track();
    }

    /**
     * Identical to trackMeetingSchedule except that the reason is 4 instead of 3.
     */
    public static void trackMeetingStart(@NonNull UpcomingMeetingItem meetingInfo)
    {
        new MonitorEvent.Builder()
                .setPrimaryWithReason(0, 0, 0, 4)
                .putBooleanParam(12, false)
                .putBooleanParam(18, meetingInfo.isRecurring())
                .putBooleanParam(19, !meetingInfo.isHostVideoOff())
                .putBooleanParam(20, !meetingInfo.isAttendeeVideoOff())
                .putBooleanParam(25, meetingInfo.getCanJoinBeforeHost())
                .putBooleanParam(27, meetingInfo.isUsePmiAsMeetingID())
                .putBooleanParam(
                        22,
                        ZmPtUtils.isRequiredPasswordForUpdateMeeting(meetingInfo.getCanJoinBeforeHost(), meetingInfo.isUsePmiAsMeetingID()))
                .putIntParam(
                        21,
                        ZmPtUtils.getMeetingDefaultAudioOption(PTApp.getInstance().getCurrentUserProfile(), meetingInfo))
                .putLongParam(15, meetingInfo.getStartTime())
                .putLongParam(16, meetingInfo.getDuration())
                .putStringParam(1, meetingInfo.getTimeZoneId())
                .build().track();
    }

    /**
     * isStart is recorded twice: as reason 0 (start) or 1 (otherwise) and as boolean 14.
     * hasWaitingRoom is stored under id 27.
     */
    public static void trackPersonalMeeting(boolean isStart, boolean hasWaitingRoom)
    {
        new MonitorEvent.Builder()
                .setPrimaryWithReason(0, 0, 0, isStart ? 0 : 1)
                .putBooleanParam(12, false)
                .putBooleanParam(14, isStart)
                .putBooleanParam(27, hasWaitingRoom)
                .build().track();
    }

    /**
     * Module 8 with reason 15 for on and 16 for off; hostConsent goes to boolean 35. Unlike
     * trackAudioOn and trackVideoOn, boolean 12 is not set.
     */
    public static void trackVideoToggle(boolean on, boolean hostConsent)
    {
        new MonitorEvent.Builder()
                .setPrimaryWithReason(0, 1, 8, on ? 15 : 16)
                .putBooleanParam(35, hostConsent)
                .build()
                .track();
    }
}
