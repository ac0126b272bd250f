/*
 * A read-only pair built only by fromJson, which reads both keys through TemplateBase.getString,
 * so missing or mistyped values follow the same rules as in the card blocks.
 */
package com.belrozo.videobox.messagecard;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One choice of a select block: the text shown and the value sent back.
 */
public class CardItem {

    private String text;
    private String value;

    /**
     * A key that is absent or not a primitive leaves its field null.
     */
    @Nullable
    public static CardItem fromJson(@Nullable JsonObject json) {
        if (json == null) {
            // A null object gives a null item, so callers can pass an optional element straight
            // in.
            return null;
        }
        CardItem item = new CardItem();
        item.text = TemplateBase.getString(json, "text");
        item.value = TemplateBase.getString(json, "value");
        return item;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
