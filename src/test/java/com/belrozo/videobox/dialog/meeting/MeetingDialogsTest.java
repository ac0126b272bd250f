/*
 * Drives each meeting dialog fragment inside a Robolectric activity. Every exit path (positive,
 * negative, back key, outside touch) is checked against shared counters and lists. setUp resets
 * those static counters, lists and the conference context before each test, because they outlive a
 * single test and would otherwise carry counts from one test into the next. The helpers idle the
 * main looper after each show, click or back press so fragment transactions and posted work finish
 * before any assertion. shown() then finds a dialog by its class name used as the tag and returns
 * null once it is gone.
 */
package com.belrozo.videobox.dialog.meeting;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.ConfActivityNormal;
import com.belrozo.videobox.IntegrationActivity;
import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.component.ZMConfComponentMgr;
import com.belrozo.videobox.dialog.SimpleMessageDialog;
import com.belrozo.videobox.monitor.MonitorEvent;
import com.belrozo.videobox.ptapp.MeetingInfoProtos.MeetingInfoProto;
import com.belrozo.videobox.ptapp.MonitorLogService;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.PTAppProtos.InvitationItem;
import com.belrozo.videobox.util.ConfLocalHelper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import us.zoom.resources.R;

@RunWith(RobolectricTestRunner.class)
public class MeetingDialogsTest {
    /**
     * Rebuilt in setUp for every test; the dialogs attach to its fragment manager, and some record
     * their effects on it, such as switchedCalls.
     */
    private ConfActivityNormal activity;
    /**
     * Shared singletons whose recorded state survives between tests, which is why setUp clears
     * their fields.
     */
    private final ConfMgr confMgr = ConfMgr.getInstance();
    private final ZMConfComponentMgr share = ZMConfComponentMgr.getInstance();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ConfActivityNormal.class).setup().get();
        ConfLocalHelper.leaveCallCount = 0;
        ConfLocalHelper.endOtherMeetingCount = 0;
        confMgr.leaveReasons.clear();
        confMgr.setConfContext(null);
        IntegrationActivity.acceptedInvitations.clear();
        IntegrationActivity.declinedInvitations.clear();
        share.sharedUrl = null;
        share.stopShareCount = 0;
        ConfActivity.startedMeetings.clear();
        // Leaves any call still active, so that tests such as the switch-to-meeting one start from
        // a known state.
        PTApp.getInstance().forceSyncLeaveCurrentCall();
    }

    /**
     * Returning null instead of failing lets tests assert that a dialog was dismissed.
     */
    private AlertDialog shown(Class<?> tag) {
        shadowOf(getMainLooper()).idle();
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag.getName());
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    /**
     * Idling after the click lets the button handler and the dismissal both finish before the
     * caller asserts.
     */
    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Covers the back-key path, which several dialogs handle the same way as their negative
     * button.
     */
    private void back(AlertDialog dialog) {
        dialog.onBackPressed();
        shadowOf(getMainLooper()).idle();
    }

    /** A touch outside the dialog cancels it unless it was told not to. */
    private static boolean staysOnTouchOutside(AlertDialog dialog) {
        // Sends an ACTION_OUTSIDE event at the origin and lets the dialog's own touch handling
        // decide, so isShowing afterwards tells whether the dialog stayed.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        return dialog.isShowing();
    }

    private static ShadowAlertDialog shadow(AlertDialog dialog) {
        return Shadow.extract(dialog);
    }

    private String text(int id) {
        return activity.getString(id);
    }

    @Test
    public void confirmSwitchCallSwitchesOnYesOnly() {
        Bundle args = new Bundle();
        args.putString("screenName", "Ann");
        args.putString("urlAction", "join?id=7");
        args.putBoolean("isStart", true);
        ConfirmSwitchCallDialog d = new ConfirmSwitchCallDialog();
        d.setArguments(args);
        d.show(activity.getSupportFragmentManager(), ConfirmSwitchCallDialog.class.getName());
        AlertDialog dialog = shown(ConfirmSwitchCallDialog.class);
        assertEquals(text(R.string.zm_alert_switch_call_start), shadow(dialog).getTitle().toString());
        // Declining dismisses the dialog and switches nothing; a fresh instance with the same
        // arguments is then shown for the positive path.
        click(dialog, BUTTON_NEGATIVE);
        assertNull(shown(ConfirmSwitchCallDialog.class));
        assertTrue(activity.switchedCalls.isEmpty());

        d = new ConfirmSwitchCallDialog();
        d.setArguments(args);
        d.show(activity.getSupportFragmentManager(), ConfirmSwitchCallDialog.class.getName());
        click(shown(ConfirmSwitchCallDialog.class), BUTTON_POSITIVE);
        // Accepting records the URL action and the screen name joined by a slash.
        assertEquals(Collections.singletonList("join?id=7/Ann"), activity.switchedCalls);
    }

    @Test
    public void endOtherMeetingEndsItOrLeavesThisCall() {
        EndOtherMeetingDialog.launch(activity.getSupportFragmentManager());
        AlertDialog dialog = shown(EndOtherMeetingDialog.class);
        assertEquals(text(R.string.zm_alert_meeting_alert), shadow(dialog).getTitle().toString());
        assertEquals(text(R.string.zm_msg_conffail_single_meeting_restricted_confirm), shadow(dialog).getMessage().toString());
        // The positive choice ends the other meeting without calling the leave helper.
        click(dialog, BUTTON_POSITIVE);
        assertEquals(1, ConfLocalHelper.endOtherMeetingCount);
        assertEquals(0, ConfLocalHelper.leaveCallCount);

        EndOtherMeetingDialog.launch(activity.getSupportFragmentManager());
        click(shown(EndOtherMeetingDialog.class), BUTTON_NEGATIVE);
        EndOtherMeetingDialog.launch(activity.getSupportFragmentManager());
        back(shown(EndOtherMeetingDialog.class));
        // Each of the three choices left one reason: the positive click logged "1" without
        // leaving, while the negative button and back each logged "17", called the leave helper
        // and finished the activity.
        assertEquals(Arrays.asList("1", "17", "17"), confMgr.leaveReasons);
        assertEquals(2, ConfLocalHelper.leaveCallCount);
        assertEquals(1, ConfLocalHelper.endOtherMeetingCount);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void invitationAcceptsOrDeclines() {
        // The first value, 42, is what dismissForMeeting matches; the group id, name and member
        // count fill the group message.
        InvitationItem group = new InvitationItem(42, "Ann", "g1", "Team", 3);
        InvitationDialog.launch(activity, group);
        AlertDialog dialog = shown(InvitationDialog.class);
        assertEquals("Ann", shadow(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.zm_msg_calling_new_group_54639, "Team", 3), shadow(dialog).getMessage().toString());
        // A non-matching number leaves the dialog up; the matching one removes it without counting
        // as a decline.
        InvitationDialog.dismissForMeeting(activity, 99);
        assertNotNull(shown(InvitationDialog.class));
        InvitationDialog.dismissForMeeting(activity, 42);
        assertNull(shown(InvitationDialog.class));
        assertTrue(IntegrationActivity.declinedInvitations.isEmpty());

        InvitationDialog.launch(activity, group);
        // Accepting records the invitation and also leaves the current call once.
        click(shown(InvitationDialog.class), BUTTON_POSITIVE);
        assertEquals(Collections.singletonList(group), IntegrationActivity.acceptedInvitations);
        assertEquals(1, ConfLocalHelper.leaveCallCount);

        // Empty group fields and a zero count select the one-to-one message instead of the group
        // message.
        InvitationItem single = new InvitationItem(43, "Bob", "", "", 0);
        InvitationDialog.launch(activity, single);
        dialog = shown(InvitationDialog.class);
        assertEquals(text(R.string.zm_msg_calling_new_11_54639), shadow(dialog).getMessage().toString());
        click(dialog, BUTTON_NEGATIVE);
        InvitationDialog.launch(activity, single);
        back(shown(InvitationDialog.class));
        // The negative button and back both decline, so the same item appears twice, while the
        // accept list keeps its single entry.
        assertEquals(Arrays.asList(single, single), IntegrationActivity.declinedInvitations);
        assertEquals(1, IntegrationActivity.acceptedInvitations.size());
    }

    @Test
    public void permissionPromptClosesOnGotItAndBack() {
        PermissionDialog.showDialog(activity.getSupportFragmentManager());
        AlertDialog dialog = shown(PermissionDialog.class);
        assertEquals(text(R.string.zm_title_permission_prompt), shadow(dialog).getTitle().toString());
        assertEquals(text(R.string.zm_msg_meeting_permission), shadow(dialog).getMessage().toString());
        // Outside touches do not close the prompt; the button and back each do, and each adds one
        // to the closed count.
        assertTrue(staysOnTouchOutside(dialog));
        click(dialog, BUTTON_POSITIVE);
        PermissionDialog.showDialog(activity.getSupportFragmentManager());
        back(shown(PermissionDialog.class));
        assertEquals(2, activity.permissionPromptClosedCount);
    }

    /**
     * Types into the URL field and confirms, leaving any follow-up dialog for the caller to
     * inspect.
     */
    private void shareUrl(String typed) {
        ShareUrlDialog.launch(activity.getSupportFragmentManager());
        AlertDialog dialog = shown(ShareUrlDialog.class);
        ((EditText) dialog.findViewById(R.id.inputurl)).setText(typed);
        click(dialog, BUTTON_POSITIVE);
    }

    @Test
    public void shareUrlSharesOrRefusesBlankOrStops() {
        ShareUrlDialog.launch(activity.getSupportFragmentManager());
        AlertDialog dialog = shown(ShareUrlDialog.class);
        assertEquals(text(R.string.zm_btn_share_url), shadow(dialog).getTitle().toString());
        assertTrue(staysOnTouchOutside(dialog));
        // Back on the share dialog stops sharing rather than just closing it.
        back(dialog);
        assertEquals(1, share.stopShareCount);

        // Input of only whitespace counts as blank: nothing is shared and an invalid-URL message
        // dialog appears instead.
        shareUrl("   ");
        assertNull(share.sharedUrl);
        AlertDialog error = shown(SimpleMessageDialog.class);
        assertEquals(text(R.string.zm_alert_invlid_url), shadow(error).getMessage().toString());
        click(error, BUTTON_POSITIVE);

        shareUrl("example.com/a");
        assertEquals("http://example.com/a", share.sharedUrl);
        shareUrl("https://example.com/b");
        assertEquals("https://example.com/b", share.sharedUrl);

        ShareUrlDialog.launch(activity.getSupportFragmentManager());
        click(shown(ShareUrlDialog.class), BUTTON_NEGATIVE);
        // Cancel clears the shared URL set just before and stops sharing again, raising the stop
        // count from 1 to 2.
        assertNull(share.sharedUrl);
        assertEquals(2, share.stopShareCount);
    }

    @Test
    public void switchToMeetingLeavesCallThenStartsAndTracks() {
        PTApp ptApp = PTApp.getInstance();
        // Meeting 123 is known to the meeting helper and 7 is set as the active meeting, so a call
        // is active before the dialog opens.
        ptApp.getMeetingHelper().addMeeting(new MeetingInfoProto().setMeetingNumber(123));
        ptApp.setActiveMeetingNo(7);
        // Taking a baseline means only the events this test adds are counted.
        int tracked = MonitorLogService.getTrackedEvents().size();
        // The custom tag "s" is not the class name, so the shown() helper cannot find this dialog
        // and the lookup is done by hand.
        SwitchToMeetingDialog.newInstance(123, "abc").show(activity.getSupportFragmentManager(), "s");
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("s")).getDialog();
        assertEquals(text(us.zoom.app.R.string.zm_alert_switch_start_meeting), shadow(dialog).getMessage().toString());
        click(dialog, BUTTON_NEGATIVE);
        // Declining keeps the current call active.
        assertTrue(ptApp.hasActiveCall());

        SwitchToMeetingDialog.newInstance(123, "abc").show(activity.getSupportFragmentManager(), "s");
        shadowOf(getMainLooper()).idle();
        click((AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("s")).getDialog(),
                BUTTON_POSITIVE);
        // The start is deferred: nothing has started right after the click, and only advancing the
        // looper by 100 ms lets the posted start run.
        assertTrue(ConfActivity.startedMeetings.isEmpty());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Collections.singletonList("123/abc"), ConfActivity.startedMeetings);
        assertTrue(ptApp.hasActiveCall());
        List<MonitorEvent> events = MonitorLogService.getTrackedEvents();
        assertEquals(tracked + 1, events.size());
        // Exactly one monitor event is added by the switch, and its reason is 3.
        assertEquals(3, events.get(tracked).getReason());
    }

    @Test
    public void webinarRegisterOpensRegistrationOrLeaves() {
        // A conference context with a webinar registration URL and the flag set to true selects
        // the webinar wording.
        confMgr.setConfContext(new CmmConfContext(
                new MeetingInfoProto().setWebinarRegUrl("https://reg.example/w"), true));
        WebinarRegisterDialog d = new WebinarRegisterDialog();
        d.show(activity.getSupportFragmentManager(), WebinarRegisterDialog.class.getName());
        AlertDialog dialog = shown(WebinarRegisterDialog.class);
        assertEquals(text(us.zoom.app.R.string.zm_msg_webinar_need_register), shadow(dialog).getMessage().toString());
        assertTrue(staysOnTouchOutside(dialog));
        // Confirming leaves the call and then opens the registration URL with ACTION_VIEW.
        click(dialog, BUTTON_POSITIVE);
        assertEquals(1, ConfLocalHelper.leaveCallCount);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://reg.example/w", opened.getDataString());

        // Without a conference context the generic meeting message is shown instead, and no URL is
        // available to open.
        confMgr.setConfContext(null);
        new WebinarRegisterDialog().show(activity.getSupportFragmentManager(), WebinarRegisterDialog.class.getName());
        dialog = shown(WebinarRegisterDialog.class);
        assertEquals(text(us.zoom.app.R.string.zm_msg_meeting_need_register), shadow(dialog).getMessage().toString());
        click(dialog, BUTTON_NEGATIVE);
        new WebinarRegisterDialog().show(activity.getSupportFragmentManager(), WebinarRegisterDialog.class.getName());
        back(shown(WebinarRegisterDialog.class));
        // The negative button and back also leave, raising the count from 1 to 3, but neither
        // starts an activity.
        assertEquals(3, ConfLocalHelper.leaveCallCount);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
