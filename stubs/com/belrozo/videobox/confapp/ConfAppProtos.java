package com.belrozo.videobox.confapp;

/**
 * Stand-in for the engine's conference protocol messages.
 */
public class ConfAppProtos {
    /**
     * A participant's audio connection; the type is 0 VoIP, 1 telephone, 2 none.
     */
    public static class CmmAudioStatus {
        private final long audiotype;

        public CmmAudioStatus(long audiotype) {
            this.audiotype = audiotype;
        }

        public long getAudiotype() {
            return audiotype;
        }
    }
}
