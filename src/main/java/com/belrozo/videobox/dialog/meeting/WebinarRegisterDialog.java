/*
 * Tells the user that registration is required, worded for a webinar or a meeting according to the
 * conference context, and leaves the call on every way out of the dialog. Register leaves the call
 * and then opens the registration URL from the current meeting item; the cancel button and a
 * cancel by back press only leave. Touching outside does not dismiss it, so a button or back press
 * is the only exit.
 */
package com.belrozo.videobox.dialog.meeting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.ConfActivityNormal;
import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.ptapp.MeetingInfoProtos;
import com.belrozo.videobox.util.ConfLocalHelper;

import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.util.StringUtil;
import us.zoom.androidlib.util.UIUtil;
import us.zoom.androidlib.widget.ZMAlertDialog;
import us.zoom.app.R;

public class WebinarRegisterDialog extends ZMDialogFragment {

    /**
     * The call is left first, so the later early returns for a missing activity, context, meeting
     * item or URL still end with the call left; the host must be a ConfActivityNormal.
     */
    private void openRegistrationUrl() {
        ConfLocalHelper.leaveCall((ConfActivity)getActivity());
        ConfActivityNormal activity = (ConfActivityNormal)getActivity();
        if (activity == null) {
            return;
        }
        ConfMgr confMgr = ConfMgr.getInstance();
        CmmConfContext confContext = confMgr.getConfContext();
        if (confContext == null) {
            return;
        }
        MeetingInfoProtos.MeetingInfoProto meetingItem = confContext.getMeetingItem();
        if (meetingItem == null) {
            return;
        }
        String regUrl = meetingItem.getWebinarRegUrl();
        
        if (StringUtil.isEmptyOrNull(regUrl)) {
            return;
        }
        UIUtil.openURL(activity, regUrl);
    }
    
    /**
     * Covers the back press, which otherwise would close the dialog without leaving the call.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ConfLocalHelper.leaveCall((ConfActivity)getActivity());
    }
    
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ConfMgr confMgr = ConfMgr.getInstance();
        CmmConfContext context = confMgr.getConfContext();
        // A missing conference context falls back to the meeting wording.
        boolean isWebinar = (context != null && context.isWebinar());
        ZMAlertDialog.Builder builder = new ZMAlertDialog.Builder(getActivity());
        builder.setMessage(isWebinar ?
                           R.string.zm_msg_webinar_need_register
                           : R.string.zm_msg_meeting_need_register);
        
        builder.setPositiveButton(R.string.zm_btn_register,
                new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openRegistrationUrl();
            }
        });
        
        builder.setNegativeButton(R.string.zm_btn_cancel,
                new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfLocalHelper.leaveCall((ConfActivity)getActivity());
            }
        });
        ZMAlertDialog dialog = builder.create();
        // Forces the user through a button or back press, both of which leave the call.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
