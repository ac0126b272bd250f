/*
 * Extends the framework typeface span so that the code style is just another span class.
 * MarkdownSpanBuilder creates it for code text, and mergeCode finds it by this class.
 */
package com.belrozo.videobox.markdown;

import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import androidx.annotation.NonNull;

/**
 * Code text: monospace on a light grey background.
 */
public class MarkdownSpan extends TypefaceSpan {

    private static final int CODE_BG = 0xFFEDEFF2;

    public MarkdownSpan() {
        super("monospace");
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        // super applies the monospace family first; setting bgColor on the paint makes the text
        // view fill the background behind these characters on every draw.
        ds.bgColor = CODE_BG;
    }
}
