/*
 * Shows an incoming invitation over a running meeting and turns the user's answer into accept or
 * decline calls on IntegrationActivity. launch stores the InvitationItem in the arguments and
 * shows the dialog under its class-name tag. onCreateDialog copies the item into the invitation
 * field, which onCancel and dismissForMeeting then read. Accept sends the acceptance and leaves
 * the current call, while Decline and any cancel go through onCancel and decline.
 * dismissForMeeting closes the dialog without declining, because dismiss does not trigger
 * onCancel.
 */
package com.belrozo.videobox.dialog.meeting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.IntegrationActivity;
import com.belrozo.videobox.ptapp.PTAppProtos;
import com.belrozo.videobox.util.ConfLocalHelper;

import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.widget.ZMAlertDialog;
import us.zoom.resources.R;

/**
 * Display this dialog when someone sent an invitation to you. Click the "Accept" button will accept
 * the invitation and leave the current meeting, click the "Decline" button will cancel the invitation.
 */
public class InvitationDialog extends ZMDialogFragment {

    /**
     * Filled only in onCreateDialog from the arguments. It stays null before that, or when the
     * argument is absent.
     */
    @Nullable
    private PTAppProtos.InvitationItem invitation;

    public InvitationDialog() {
        setCancelable(true);
    }

    public static void launch(@NonNull ConfActivity activity, @NonNull PTAppProtos.InvitationItem item) {
        Bundle args = new Bundle();
        // Stored as a Serializable in the arguments, which the fragment keeps when it is
        // recreated.
        args.putSerializable("invitation", item);

        InvitationDialog fragment = new InvitationDialog();
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), InvitationDialog.class.getName());
    }

    /**
     * Join meeting
     */
    private void joinMeeting(PTAppProtos.InvitationItem item) {
        ConfActivity activity = (ConfActivity) getActivity();
        if (activity == null) {
            return;
        }

        // Order matters: the invitation is accepted first, then the current call is left. Nothing
        // happens if the fragment has already detached.
        IntegrationActivity.acceptInvitation(activity.getApplicationContext(), item);
        ConfLocalHelper.leaveCall(activity);
    }

    /**
     * Decline invite
     */
    private void declineInvitation(PTAppProtos.InvitationItem item) {
        // Reached only from onCancel, and it does nothing once the fragment has no activity.
        ConfActivity activity = (ConfActivity) getActivity();
        if (activity == null) {
            return;
        }

        IntegrationActivity.declineInvitation(activity.getApplicationContext(), item);
    }

    /**
     * Dismiss this dialog when its invitation is for the given meeting number
     */
    public static void dismissForMeeting(@NonNull ConfActivity activity, long meetingNo) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm == null) {
            return;
        }

        // Looks up the fragment by the same class-name tag that launch uses, so only a dialog
        // opened through launch is found.
        InvitationDialog dialog = (InvitationDialog) fm.findFragmentByTag(InvitationDialog.class.getName());
        if (dialog == null) {
            return;
        }

        // The field is filled in onCreateDialog, so while it is null nothing is dismissed. dismiss
        // is used rather than cancel, so onCancel does not run and no decline is sent.
        if (dialog.invitation != null && dialog.invitation.getMeetingNumber() == meetingNo) {
            dialog.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Covers the Decline button and the back key. A dialog built without an invitation
        // declines nothing.
        if (invitation != null) {
            declineInvitation(invitation);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null) {
            return createEmptyDialog();
        }

        invitation = (PTAppProtos.InvitationItem) args.getSerializable("invitation");

        ZMAlertDialog.Builder builder;
        // Without an invitation, the dialog has no title, message or buttons.
        if (invitation == null) {
            builder = new ZMAlertDialog.Builder(getActivity());
        } else {
            String msgAlert;
            // The group wording needs both a group ID and a name. For example, ID "g1", name
            // "Team" and count 5 give the group message formatted with "Team" and 5. An empty name
            // falls back to the one-to-one message.
            if (!TextUtils.isEmpty(invitation.getGroupID()) && !TextUtils.isEmpty(invitation.getGroupName())) {
                msgAlert = getResources().getString(R.string.zm_msg_calling_new_group_54639,
                        invitation.getGroupName(),
                        invitation.getGroupmembercount());
            } else {
                msgAlert = getResources().getString(R.string.zm_msg_calling_new_11_54639);
            }

            builder = new ZMAlertDialog.Builder(getActivity()).setTitleText(invitation.getFromUserScreenName())
                    .setMessageText(msgAlert)
                    .setNegativeButton(R.string.zm_btn_decline, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull DialogInterface dialog, int which) {
                            // Cancelling rather than just closing routes Decline through onCancel,
                            // so it declines exactly like the back key.
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(R.string.zm_btn_accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            joinMeeting(invitation);
                        }
                    });
        }
        return builder.create();
    }
}
