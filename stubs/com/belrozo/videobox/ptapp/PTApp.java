package com.belrozo.videobox.ptapp;

import androidx.annotation.Nullable;

import com.belrozo.videobox.ptapp.mm.ZoomMessageTemplate;

/**
 * Stand-in for the meeting engine's app-wide (PT) object of the native meeting SDK, which is not
 * part of this build. It holds what a caller gives it.
 */
public class PTApp {

    private static final PTApp instance = new PTApp();

    @Nullable
    private ZoomMessageTemplate zoomMessageTemplate;

    public static PTApp getInstance() {
        return instance;
    }

    /**
     * Null until the host sets the template support table.
     */
    @Nullable
    public ZoomMessageTemplate getZoomMessageTemplate() {
        return zoomMessageTemplate;
    }

    public void setZoomMessageTemplate(@Nullable ZoomMessageTemplate zoomMessageTemplate) {
        this.zoomMessageTemplate = zoomMessageTemplate;
    }
}
