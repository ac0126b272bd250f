/*
 * Turns the message resource into text when show runs and passes it in the fragment's arguments.
 * The framework keeps those arguments across recreation, so onCreateDialog can rebuild the same
 * dialog after a configuration change.
 */
package com.belrozo.videobox.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.widget.ZMAlertDialog;

/**
 * A message with an OK button.
 */
public class SimpleMessageDialog extends ZMDialogFragment {

    public static void show(ZMActivity activity, FragmentManager fragmentManager, @StringRes int messageId,
                            boolean cancelable) {
        Bundle args = new Bundle();
        // Resolving the string here stores plain text, so the dialog no longer needs the resource
        // id.
        args.putString("message", activity.getString(messageId));

        SimpleMessageDialog dialog = new SimpleMessageDialog();
        dialog.setArguments(args);
        // With cancelable false, the back key and outside taps leave the dialog open, and only the
        // button closes it.
        dialog.setCancelable(cancelable);
        // The class name serves as the fragment tag.
        dialog.show(fragmentManager, SimpleMessageDialog.class.getName());
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null) {
            // Without arguments there is no message, so the base class's empty dialog is returned
            // instead.
            return createEmptyDialog();
        }
        return new ZMAlertDialog.Builder(getActivity())
                .setMessageText(args.getString("message"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
