/*
 * Tells the user about a meeting permission and reports to the hosting ConfActivity when the
 * prompt closes. It closes either through the Got it button or through a cancel. Both paths go
 * through leaveConf, which calls onMeetingPermissionPromptClosed.
 */
package com.belrozo.videobox.dialog.meeting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.ConfActivity;

import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.widget.ZMAlertDialog;
import us.zoom.resources.R;

public class PermissionDialog extends ZMDialogFragment {
    public static void showDialog(FragmentManager fragmentManager) {
        PermissionDialog dialog = new PermissionDialog();
        dialog.show(fragmentManager, PermissionDialog.class.getName());
    }

    private void leaveConf() {
        ConfActivity activity = (ConfActivity) getActivity();
        if (activity == null) {
            return;
        }

        // Reached from both the button and onCancel. Nothing is reported after the fragment has
        // detached.
        activity.onMeetingPermissionPromptClosed();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        leaveConf();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ZMAlertDialog dialog = new ZMAlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(R.string.zm_title_permission_prompt)
                .setMessage(R.string.zm_msg_meeting_permission)
                .setPositiveButton(R.string.zm_btn_got_it, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        leaveConf();
                    }
                }).create();
        // Touching outside does not cancel the dialog. Back still cancels, because the builder is
        // cancelable, and that also ends in leaveConf.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
