/*
 * Asks the user to confirm switching to another call, then passes the switch to the hosting
 * ConfActivity. The caller supplies screenName, urlAction and isStart in the fragment arguments.
 * onCreateDialog reads them once, and the Yes listener captures them, so only the values present
 * when the dialog is built are used.
 */
package com.belrozo.videobox.dialog.meeting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.belrozo.videobox.ConfActivity;

import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.widget.ZMAlertDialog;
import us.zoom.resources.R;

public class ConfirmSwitchCallDialog extends ZMDialogFragment {

    public ConfirmSwitchCallDialog() {
        setCancelable(true);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments there is nothing to switch to, so a placeholder dialog from the base
        // class is returned instead.
        Bundle args = getArguments();
        if (args == null) {
            return createEmptyDialog();
        }

        final String screenName = args.getString("screenName");
        final String urlAction = args.getString("urlAction");
        boolean isStart = args.getBoolean("isStart", false);
        // isStart only picks the title, and both titles lead to the same Yes action. A missing
        // isStart key counts as false.
        return new ZMAlertDialog.Builder(getActivity())
                .setTitle(isStart ? R.string.zm_alert_switch_call_start : R.string.zm_alert_switch_call)
                .setCancelable(true)
                .setNegativeButton(R.string.zm_btn_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.zm_btn_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The cast expects the host to be a ConfActivity. getActivity() is
                                // null once the fragment has detached, and then the click does
                                // nothing. Note that switchCall takes urlAction first and
                                // screenName second.
                                ConfActivity confActivity = (ConfActivity) getActivity();
                                if (confActivity != null) {
                                    confActivity.switchCall(urlAction, screenName);
                                }
                            }
                        })
                .create();
    }
}
