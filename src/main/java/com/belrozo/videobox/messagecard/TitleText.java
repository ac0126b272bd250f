/*
 * Reads a title as a text string plus an optional TextStyle. "text" is taken only from a primitive
 * and "style" only from an object, which TextStyle.parse turns into the style; otherwise the field
 * stays null. TitleDescription builds its title with this type.
 */
package com.belrozo.videobox.messagecard;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class TitleText {

    private TextStyle style;
    private String text;

    @Nullable
    public static TitleText fromJson(@Nullable JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        // An instance is returned even for an empty object, with both fields null.
        TitleText titleText = new TitleText();
        if (jsonObject.has("text")) {
            JsonElement element = jsonObject.get("text");
            if (element.isJsonPrimitive()) {
                titleText.setText(element.getAsString());
            }
        }
        if (jsonObject.has("style")) {
            JsonElement element = jsonObject.get("style");
            if (element.isJsonObject()) {
                titleText.setStyle(TextStyle.parse(element.getAsJsonObject()));
            }
        }
        return titleText;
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
