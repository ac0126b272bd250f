/*
 * Asks for a web address and starts sharing it as a web view through ZMConfComponentMgr. The Share
 * button checks and prefixes the typed text before calling startShareWebview. The Cancel button
 * and any cancel of the dialog call stopShare instead. The hosting activity is cast to
 * ConfActivityNormal, which is used only to show the invalid-address message.
 */
package com.belrozo.videobox.dialog.meeting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.ConfActivityNormal;
import com.belrozo.videobox.confapp.component.ZMConfComponentMgr;
import com.belrozo.videobox.dialog.SimpleMessageDialog;

import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.widget.ZMAlertDialog;
import us.zoom.resources.R;

public class ShareUrlDialog extends ZMDialogFragment {

    public ShareUrlDialog() {
        setCancelable(true);
    }


    /**
     * The arguments are an empty bundle, and the class name serves as the fragment tag.
     */
    public static void launch(FragmentManager fragmentManager) {
        Bundle args = new Bundle();

        ShareUrlDialog fragment = new ShareUrlDialog();
        fragment.setArguments(args);
        fragment.show(fragmentManager, ShareUrlDialog.class.getName());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Backing out stops the share, the same as the Cancel button.
        ZMConfComponentMgr.getInstance().stopShare();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent, since the dialog takes the view through setView.
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.zm_inputurl, null, false);
        final EditText urlEditText = view.findViewById(R.id.inputurl);

        ZMAlertDialog.Builder builder = new ZMAlertDialog.Builder(getActivity())
                .setTitle(R.string.zm_btn_share_url)
                .setView(view)
                .setPositiveButton(R.string.zm_btn_share,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String url = urlEditText.getText().toString();
                                ConfActivityNormal activity = (ConfActivityNormal) getActivity();
                                // Blank or whitespace-only input shows an invalid-address message
                                // and starts nothing. For example, "  " trims to "" and returns
                                // here.
                                if ("".equals(url.trim())) {
                                    if (activity != null) {
                                        SimpleMessageDialog.show(activity, activity.getSupportFragmentManager(), R.string.zm_alert_invlid_url, true);
                                    }
                                    return;
                                }
                                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                    url = "http://" + url;
                                }
                                ZMConfComponentMgr.getInstance().startShareWebview(url);
                            }
                        })
                .setNegativeButton(R.string.zm_btn_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ZMConfComponentMgr.getInstance().stopShare();
                            }
                        });
        ZMAlertDialog dialog = builder.create();
        // Touching outside does not close the dialog, so the typed address survives a stray tap.
        // Back still cancels and stops the share.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

}
