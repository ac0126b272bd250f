package com.belrozo.videobox.confapp;

/**
 * Stand-in for the meeting engine's conference user (native, not rebuilt here).
 */
public class CmmUser {
    private ConfAppProtos.CmmAudioStatus audioStatus;

    public ConfAppProtos.CmmAudioStatus getAudioStatusObj() {
        return audioStatus;
    }

    public void setAudioStatusObj(ConfAppProtos.CmmAudioStatus audioStatus) {
        this.audioStatus = audioStatus;
    }
}
