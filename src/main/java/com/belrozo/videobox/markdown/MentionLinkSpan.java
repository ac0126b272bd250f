/*
 * A ForegroundColorSpan that also carries the mentioned JID; MarkdownSpanBuilder.applyMention
 * places it over the whole builder, including any leading "@".
 */
package com.belrozo.videobox.markdown;

import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;

/**
 * An @mention of one user (by JID) or, in bold, of everyone, shown in link colour.
 */
public class MentionLinkSpan extends ForegroundColorSpan {

    private final String jid;
    private final boolean all;

    public MentionLinkSpan(String jid, boolean all) {
        // Uses ProfileLinkSpan's colour so that mentions and profile links look the same.
        super(ProfileLinkSpan.LINK_COLOR);
        this.jid = jid;
        this.all = all;
    }

    public String getJid() {
        return jid;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        // Set on every draw; fake bold thickens the strokes on the paint instead of changing
        // typeface, so it works with any font.
        ds.setFakeBoldText(all);
    }
}
