/*
 * Shows a one-button notice whose title, message and button label all travel in the fragment's
 * arguments, so onCreateDialog can rebuild it after recreation. show refuses to add a second copy
 * under a tag already in the fragment manager.
 */
package com.belrozo.videobox.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.widget.ZMAlertDialog;

/**
 * Tells the user to choose the domain to sign in with; its one button closes it.
 */
public class ZMNoticeChoiceDomainDialog extends ZMDialogFragment {

    /** Shows the notice unless one with the same tag is already shown. */
    public static void show(FragmentManager fragmentManager, String tag, String title, boolean cancelable,
                            String message, String buttonText) {
        // The tag is both the duplicate check and the name the dialog is shown under, so notices
        // shown with different tags can be open together.
        if (fragmentManager.findFragmentByTag(tag) != null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("buttonText", buttonText);

        ZMNoticeChoiceDomainDialog dialog = new ZMNoticeChoiceDomainDialog();
        dialog.setArguments(args);
        // With cancelable false, only the button closes the notice.
        dialog.setCancelable(cancelable);
        dialog.show(fragmentManager, tag);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null) {
            // Missing arguments leave nothing to display, so the base class's empty dialog is
            // used.
            return createEmptyDialog();
        }
        return new ZMAlertDialog.Builder(getActivity())
                .setTitleText(args.getString("title"))
                .setMessageText(args.getString("message"))
                .setPositiveButton(args.getString("buttonText"), null)
                .create();
    }
}
