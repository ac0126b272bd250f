/*
 * Groups a title and a description read from one JSON object. "title" goes to TitleText.fromJson
 * and "description" goes to StyledText.fromJson, each only when the value is a JSON object.
 * FileAttachment keeps one of these as its information. Missing or wrongly typed keys leave the
 * matching field null, but an instance is still returned.
 */
package com.belrozo.videobox.messagecard;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class TitleDescription {

    private TitleText title;
    private StyledText description;

    @Nullable
    public static TitleDescription fromJson(@Nullable JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        TitleDescription titleDescription = new TitleDescription();
        if (jsonObject.has("title")) {
            JsonElement element = jsonObject.get("title");
            if (element.isJsonObject()) {
                titleDescription.setTitle(TitleText.fromJson(element.getAsJsonObject()));
            }
        }
        if (jsonObject.has("description")) {
            JsonElement element = jsonObject.get("description");
            if (element.isJsonObject()) {
                titleDescription.setDescription(StyledText.fromJson(element.getAsJsonObject()));
            }
        }

        return titleDescription;
    }

    public TitleText getTitle() {
        return title;
    }

    public StyledText getDescription() {
        return description;
    }

    public void setDescription(StyledText description) {
        this.description = description;
    }

    public void setTitle(TitleText title) {
        this.title = title;
    }
}
