/*
 * Parses an image block: parseCommon fills the shared block fields, then three strings are read
 * from snake_case keys. A null from parseCommon means no block.
 */
package com.belrozo.videobox.messagecard;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

/**
 * A picture: its address, alt text and the link it opens.
 */
public class ImageBlock extends TemplateBase {

    private String resourceUrl;
    private String alt;
    private String link;

    @Nullable
    public static ImageBlock fromJson(@Nullable JsonObject json) {
        ImageBlock image = parseCommon(json, new ImageBlock());
        if (image == null) {
            return null;
        }
        // Any of the three may be null when its key is missing, so renderers must check before
        // loading or linking.
        image.resourceUrl = getString(json, "resource_url");
        image.alt = getString(json, "alt");
        image.link = getString(json, "link");
        return image;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getAlt() {
        return alt;
    }

    public String getLink() {
        return link;
    }
}
