/*
 * Holds a JID alongside the colour, so the link is found and read by span class rather than by
 * URL.
 */
package com.belrozo.videobox.markdown;

import android.text.style.ForegroundColorSpan;

/**
 * A link to a user's profile, shown in link colour; the host finds it by class to open the
 * profile of its JID.
 */
public class ProfileLinkSpan extends ForegroundColorSpan {

    /**
     * Package-private so that MentionLinkSpan can share it.
     */
    static final int LINK_COLOR = 0xFF0E71EB;

    private final String jid;

    public ProfileLinkSpan(String jid) {
        super(LINK_COLOR);
        this.jid = jid;
    }

    public String getJid() {
        return jid;
    }
}
