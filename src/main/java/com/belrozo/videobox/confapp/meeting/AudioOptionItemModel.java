/*
 * An immutable pair of a row type and its payload; what data holds depends on type, so readers
 * must check type before casting it.
 */
package com.belrozo.videobox.confapp.meeting;

/**
 * One row of the audio option list: type 0 is the audio-type header, 1 a dial-in country (data is
 * its code) and 2 the footer.
 */
public class AudioOptionItemModel {
    public final int type;
    public final Object data;

    public AudioOptionItemModel(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
