/*
 * Single-method hook that IdleTask calls at the end of each run when one is configured.
 */
package com.belrozo.videobox.conf.idle;

public interface IdleCallback
{
    void onIdle();
}
