package com.belrozo.videobox.markdown.image;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Supplies the pictures of rich text. The host loads them as it likes and renders the text again
 * once a picture is ready.
 */
public interface MarkdownCallback {

    /**
     * The picture at url if it is ready, else null: the text then shows the picture's alt text as a
     * link to it.
     */
    @Nullable
    Drawable getImage(@NonNull String url);
}
