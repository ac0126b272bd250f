package com.belrozo.videobox.confapp;

/**
 * Stand-in for the engine's meeting participant: its audio status.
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
