package com.belrozo.videobox.confapp;

/**
 * Stand-in for the meeting engine's conference protobuf messages (not rebuilt here).
 */
public class ConfAppProtos {

    public static final class CmmAudioStatus {
        private final long audiotype;

        public CmmAudioStatus(long audiotype) {
            this.audiotype = audiotype;
        }

        public long getAudiotype() {
            return audiotype;
        }
    }
}
