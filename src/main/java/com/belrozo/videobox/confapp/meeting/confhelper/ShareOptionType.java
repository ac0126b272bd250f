/*
 * Carries no data or behaviour; renaming a constant changes the text that is logged.
 */
package com.belrozo.videobox.confapp.meeting.confhelper;

/**
 * What a meeting participant chose to share; its name is what gets logged.
 */
public enum ShareOptionType {
    SHARE_SCREEN, SHARE_IMAGE, SHARE_DOCUMENT, SHARE_URL, SHARE_WHITEBOARD
}
