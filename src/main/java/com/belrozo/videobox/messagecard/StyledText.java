/*
 * Pairs a text string with an optional TextStyle read from JSON. fromJson takes "text" only from a
 * primitive and "style" only from an object handed to TextStyle.parse, and leaves either field
 * null otherwise. TitleDescription uses this type for its description.
 */
package com.belrozo.videobox.messagecard;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class StyledText {

    private TextStyle style;
    private String text;

    @Nullable
    public static StyledText fromJson(@Nullable JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        // An instance is returned even for an empty object, in which case both fields are null.
        StyledText text = new StyledText();
        if (jsonObject.has("text")) {
            JsonElement element = jsonObject.get("text");
            if (element.isJsonPrimitive()) {
                text.setText(element.getAsString());
            }
        }
        if (jsonObject.has("style")) {
            JsonElement element = jsonObject.get("style");
            if (element.isJsonObject()) {
                text.setStyle(TextStyle.parse(element.getAsJsonObject()));
            }
        }

        return text;
    }

    public TextStyle getStyle() {
        return style;
    }

    public void setStyle(TextStyle style) {
        this.style = style;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
