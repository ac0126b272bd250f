/*
 * Drives MonitorEventTracker through meeting, share-option, video-scene and default events, and
 * inspects what MonitorLogService has recorded. Each tracked call is expected to build a
 * MonitorEvent with a header (type, sub type, module, reason) and indexed boolean, int, long and
 * string parameter maps. The last recorded event is read back after each call. Cases with nothing
 * to report, such as an unknown meeting, no current user or an unhandled scene, must add nothing;
 * this is checked by comparing the event count before and after.
 */
package com.belrozo.videobox.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfAppProtos;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.meeting.confhelper.ShareOptionType;
import com.belrozo.videobox.ptapp.MeetingInfoProtos.MeetingInfoProto;
import com.belrozo.videobox.ptapp.MonitorLogService;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.PTUserProfile;
import com.belrozo.videobox.view.video.AbsVideoScene;
import com.belrozo.videobox.view.video.GalleryVideoScene;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonitorEventTrackerTest {
    /**
     * Reads the most recently recorded event; throws if none has been recorded yet.
     */
    private static MonitorEvent last() {
        List<MonitorEvent> events = MonitorLogService.getTrackedEvents();
        return events.get(events.size() - 1);
    }

    private static void assertHeader(MonitorEvent e, int type, int subType, int module, int reason) {
        assertEquals(type, e.getType());
        assertEquals(subType, e.getSubType());
        assertEquals(module, e.getModule());
        assertEquals(reason, e.getReason());
    }

    @Test
    public void buildsEachEventAndHandsItToTheLogService() {
        // The profile and the meeting must be in place first, because the meeting event is built
        // from the meeting looked up by its number.
        PTApp.getInstance().setCurrentUserProfile(new PTUserProfile(true, false, false, null));
        PTApp.getInstance().getMeetingHelper().addMeeting(new MeetingInfoProto().setMeetingNumber(987654321L)
                .setType(MeetingInfoProto.MeetingType.REPEAT).setCanJoinBeforeHost(true).setStartTime(1000L)
                .setDuration(40).setTimeZoneId("Europe/Berlin").setAudioOption(2));
        MonitorEventTracker.trackMeetingByNumber(987654321L);
        MonitorEvent e = last();
        assertHeader(e, 0, 0, 0, 3);
        assertTrue(e.getBooleanParams().get(18));
        assertTrue("host video on", e.getBooleanParams().get(19));
        assertTrue("password required", e.getBooleanParams().get(22));
        // get(21, -1) gives -1 when the key is absent, so 0 shows the value was written, not
        // merely defaulted.
        assertEquals("both is not allowed without PSTN", 0, e.getIntParams().get(21, -1));
        assertEquals(40L, (long) e.getLongParams().get(16));
        assertEquals("Europe/Berlin", e.getStringParams().get(1));

        // The count is taken here so the next three calls can be shown to record nothing.
        int count = MonitorLogService.getTrackedEvents().size();
        MonitorEventTracker.trackMeetingByNumber(1L);
        ConfMgr.getInstance().setMyself(null);
        MonitorEventTracker.trackShareOption(ShareOptionType.SHARE_SCREEN);
        // An anonymous AbsVideoScene subclass is not a scene the tracker handles.
        MonitorEventTracker.trackVideoScene(new AbsVideoScene() {});
        assertEquals("unknown meeting, no user, other scene: nothing sent", count,
                MonitorLogService.getTrackedEvents().size());

        CmmUser me = new CmmUser();
        // A current user with an audio status must exist for a share event to be sent; with myself
        // set to null, the share call above sent nothing.
        me.setAudioStatusObj(new ConfAppProtos.CmmAudioStatus(2));
        ConfMgr.getInstance().setMyself(me);
        MonitorEventTracker.trackShareOption(ShareOptionType.SHARE_URL);
        assertHeader(last(), 0, 1, 10, 19);
        assertFalse(last().getBooleanParams().get(13));
        assertEquals("SHARE_URL", last().getStringParams().get(38));

        MonitorEventTracker.trackVideoScene(new GalleryVideoScene());
        assertHeader(last(), 0, 1, 9, 18);
        MonitorEventTracker.trackDefaultEvent();
        assertHeader(last(), 0, 0, 2, -1);
    }
}
