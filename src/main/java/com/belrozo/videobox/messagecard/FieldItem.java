/*
 * Built only by fromJson from one JSON object. Key, value and editable go through the shared
 * TemplateBase helpers, so they follow the same rules for missing or mistyped keys as the other
 * card blocks.
 */
package com.belrozo.videobox.messagecard;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

/**
 * One key/value field of a fields block; an editable one can be changed by the user.
 */
public class FieldItem {

    private String key;
    private String value;
    private boolean editable;

    @Nullable
    public static FieldItem fromJson(@Nullable JsonObject json) {
        if (json == null) {
            // A null object gives a null item rather than an empty one.
            return null;
        }
        FieldItem item = new FieldItem();
        item.key = TemplateBase.getString(json, "key");
        item.value = TemplateBase.getString(json, "value");
        // Whatever getBoolean yields for an absent key is what an item without "editable" gets.
        item.editable = TemplateBase.getBoolean(json, "editable");
        return item;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isEditable() {
        return editable;
    }
}
