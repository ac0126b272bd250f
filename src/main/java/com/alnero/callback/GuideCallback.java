/*
 * Lets the host react once a step is already off the screen. dismiss calls it at most once per
 * shown step, so the host may build and show the next step right away.
 */
package com.alnero.callback;

import android.view.View;

/**
 * Told when a guide step goes away: which view the step pointed at and whether Previous or Close
 * ended it (neither means Next).
 */
public interface GuideCallback
{
    void onDismiss(View targetView, boolean isPreviousClicked, boolean isCloseClicked);
}
