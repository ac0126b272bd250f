package com.belrozo.videobox.confapp.meeting.confhelper;

/**
 * What a share started from the share menu shows; logged through its toString().
 */
public enum ShareOptionType {
}
