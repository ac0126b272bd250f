/*
 * Lets the user either end the other meeting or leave the current call. Each outcome first reports
 * a leave-reason code to ConfMgr and then acts through ConfLocalHelper. The end-other button
 * reports "1" and ends the other meeting. The Cancel button and cancelling the dialog both report
 * "17" and leave the current call through the hosting ConfActivity.
 */
package com.belrozo.videobox.dialog.meeting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.util.ConfLocalHelper;

import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.widget.ZMAlertDialog;
import us.zoom.resources.R;

public class EndOtherMeetingDialog extends ZMDialogFragment {

    public EndOtherMeetingDialog() {
        setCancelable(true);
    }

    /**
     * The arguments are an empty bundle, and the class name serves as the fragment tag.
     */
    public static void launch(FragmentManager fragmentManager) {
        Bundle args = new Bundle();

        EndOtherMeetingDialog fragment = new EndOtherMeetingDialog();
        fragment.setArguments(args);
        fragment.show(fragmentManager, EndOtherMeetingDialog.class.getName());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Cancelling takes the same path as the Cancel button. With no attached ConfActivity, no
        // reason is reported and the call is not left.
        ConfActivity confActivity = (ConfActivity) getActivity();
        if (confActivity != null) {
            ConfMgr.getInstance().notifyConfLeaveReason(String.valueOf(17), true);
            ConfLocalHelper.leaveCall(confActivity);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new ZMAlertDialog.Builder(getActivity())
                .setTitle(R.string.zm_alert_meeting_alert)
                .setMessage(R.string.zm_msg_conffail_single_meeting_restricted_confirm)
                .setPositiveButton(R.string.zm_btn_end_other_meeting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConfActivity confActivity = (ConfActivity) getActivity();
                        if (confActivity != null) {
                            // String.valueOf(1) yields the reason code "1". The activity check
                            // only gates these calls, since endOtherMeeting takes no arguments.
                            ConfMgr.getInstance().notifyConfLeaveReason(String.valueOf(1), true);
                            ConfLocalHelper.endOtherMeeting();
                        }
                    }
                })
                .setNegativeButton(R.string.zm_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Repeats the steps in onCancel, so tapping Cancel ends in the same state
                        // as backing out of the dialog.
                        ConfActivity confActivity = (ConfActivity) getActivity();
                        if (confActivity != null) {
                            ConfMgr.getInstance().notifyConfLeaveReason(String.valueOf(17), true);
                            ConfLocalHelper.leaveCall(confActivity);
                        }
                    }
                }).create();
    }
}
