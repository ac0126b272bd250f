/*
 * Wraps the fragment manager of a live activity. Callers get a helper from from, check it for
 * null, then call show; the helper holds only the manager.
 */
package com.belrozo.videobox.fragment;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import us.zoom.androidlib.app.ZMActivity;

/**
 * Shows dialog fragments in an activity's fragment manager.
 */
public class DialogFragmentHelper {
    /**
     * The activity's support fragment manager, taken once when from runs.
     */
    private final FragmentManager fragmentManager;

    private DialogFragmentHelper(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Null when there is no activity or it is finishing, so nothing can be shown in it.
     */
    @Nullable
    public static DialogFragmentHelper from(@Nullable ZMActivity activity) {
        // Both checks cover the same case: an activity that is gone or closing cannot host a new
        // dialog.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return new DialogFragmentHelper(activity.getSupportFragmentManager());
    }

    public void show(DialogFragment fragment, String tag) {
        // The tag lets the fragment manager find the dialog later, e.g. through findFragmentByTag.
        fragment.show(fragmentManager, tag);
    }
}
