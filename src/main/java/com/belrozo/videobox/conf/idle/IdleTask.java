/*
 * Runnable that performs one idle pass. The controller, if present, handles idle work and
 * optionally a tick; PTApp then dispatches idle messages, and the configured callback is called
 * last.
 */
package com.belrozo.videobox.conf.idle;

import androidx.annotation.Nullable;

import com.belrozo.videobox.VideoBoxController;
import com.belrozo.videobox.ptapp.PTApp;

public class IdleTask implements Runnable
{
    private static final String TAG = "IdleTask";

    @Nullable
    private IdleCallback callback;
    private boolean notifyOnTick = false;

    /**
     * Can be called again to replace both settings; passing null removes the callback.
     */
    public void configure(@Nullable IdleCallback callback, boolean notifyOnTick)
    {
        this.callback = callback;
        this.notifyOnTick = notifyOnTick;

    }

    @Override
    public void run()
    {
        VideoBoxController controller = VideoBoxController.getInstance();
        // With no controller, its two steps are skipped, but the PTApp dispatch and the callback
        // still run.
        if (controller != null)
        {
            controller.onIdle();
            if (notifyOnTick)
            {
                controller.notifyTick();
            }
        }

        PTApp.getInstance().dispatchIdleMessage();
        if(callback != null){
           callback.onIdle();
        }
    }
}
