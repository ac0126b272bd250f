/*
 * Asks whether to leave the current call and, on yes, force-leaves it and starts the meeting whose
 * number and id were given to newInstance. The values travel in fragment arguments, so they
 * survive re-creation of the dialog. After leaving, a runnable on the activity's decor view checks
 * every 100 ms for an active call and starts the meeting once none remains.
 */
package com.belrozo.videobox.dialog.meeting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.monitor.MonitorEventTracker;
import com.belrozo.videobox.ptapp.PTApp;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.util.StringUtil;
import us.zoom.androidlib.widget.ZMAlertDialog;
import us.zoom.app.R;

/**
 * This class defines the UI to ask the user whether to leave the current
 * call and start another meeting.
 */
public class SwitchToMeetingDialog extends ZMDialogFragment {

    public SwitchToMeetingDialog() {
        super();
        setCancelable(true);
    }
    
    @NonNull
    public static SwitchToMeetingDialog newInstance(long meetingNumber, String meetingId) {
        SwitchToMeetingDialog dialog = new SwitchToMeetingDialog();
        Bundle args = new Bundle();
        args.putLong("meetingNumber", meetingNumber);
        args.putString("meetingId", meetingId);
        dialog.setArguments(args);
        return dialog;
    }
    
    private void rejoinMeeting() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        
        final long meetingNo = bundle.getLong("meetingNumber", 0L);
        final String meetingId = bundle.getString("meetingId");
        
        // Gives up only when both are absent; a nonzero number or a non-empty id is enough to
        // continue.
        if (meetingNo == 0 && StringUtil.isEmptyOrNull(meetingId)) return;
        
        PTApp.getInstance().forceSyncLeaveCurrentCall();
        PTApp.getInstance().dispatchIdleMessage();
        
        // The activity is captured before posting because the runnable runs after the dialog is
        // gone, when getActivity may no longer return it.
        final ZMActivity activity = (ZMActivity)getActivity();
        if (activity == null) return;
        
        // wait until the current call has ended before starting the new meeting
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Re-posts itself every 100 ms for as long as PTApp reports an active call, so the
                // new meeting never starts while the old call remains.
                if(PTApp.getInstance().hasActiveCall()) {
                    activity.getWindow().getDecorView().postDelayed(this, 100);
                } else {
                    // Tracking happens only when the start succeeds.
                    if (ConfActivity.startMeeting(activity, meetingNo, meetingId)) {
                        // track the meeting by number
                        MonitorEventTracker.trackMeetingByNumber(meetingNo);
                    }
                }
            }
        };
        activity.getWindow().getDecorView().postDelayed(runnable, 100);
    }
    
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        ZMAlertDialog.Builder builder = new ZMAlertDialog.Builder(getActivity())
            .setMessage(R.string.zm_alert_switch_start_meeting)
            .setCancelable(true)
            .setNegativeButton(R.string.zm_btn_no, new DialogInterface.OnClickListener() {
                
                // Choosing no only dismisses the dialog; the current call is kept.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing now
                }
            })
            .setPositiveButton(R.string.zm_btn_yes, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    rejoinMeeting();
                }
            });
        
        return builder.create();
    }
}
