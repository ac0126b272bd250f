/*
 * Base dialog fragment with one helper that builds a bare platform Dialog on the hosting activity.
 */
package us.zoom.androidlib.app;

import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Base class of the SDK's dialog fragments.
 */
public class ZMDialogFragment extends DialogFragment {

    /**
     * A dialog without title, message or buttons, for a fragment that lacks the arguments it
     * needs (for example one restored without them).
     */
    @NonNull
    public Dialog createEmptyDialog() {
        // requireActivity throws IllegalStateException when the fragment is not attached, so call
        // this only while it is.
        return new Dialog(requireActivity());
    }
}
