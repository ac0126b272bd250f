/*
 * Builds a file-attachment card from a Gson JsonObject and holds its fields for reading. fromJson
 * first has TemplateBase.parseCommon fill the type, fall-back text and version on a new instance.
 * It then copies the resource URL, image URL, extension, size and event id from primitive values,
 * and hands an "information" object to TitleDescription.fromJson. A key that is missing or of the
 * wrong JSON kind is skipped, and its field keeps its default.
 */
package com.belrozo.videobox.messagecard;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class FileAttachment extends TemplateBase {

    private String resourceUrl;
    private String imgUrl;
    private String ext;
    /**
     * Stays -1 when "size" is absent or not a primitive, which keeps that case apart from a
     * reported size of 0.
     */
    private long size = -1;
    private String eventId;
    private TitleDescription information;

    @Nullable
    public static FileAttachment fromJson(@Nullable JsonObject json) {
        if (json == null) {
            return null;
        }

        // parseCommon fills and returns the same instance it is given, so template is the new
        // FileAttachment with type, fall-back and version already set.
        FileAttachment template = TemplateBase.parseCommon(json, new FileAttachment());
        if (template == null) {
            return null;
        }

        if (json.has("resource_url")) {
            JsonElement element = json.get("resource_url");
            if (element.isJsonPrimitive()) {
                template.setResourceUrl(element.getAsString());
            }
        }
        if (json.has("img_url")) {
            JsonElement element = json.get("img_url");
            if (element.isJsonPrimitive()) {
                template.setImgUrl(element.getAsString());
            }
        }
        if (json.has("ext")) {
            JsonElement element = json.get("ext");
            if (element.isJsonPrimitive()) {
                template.setExt(element.getAsString());
            }
        }
        if (json.has("size")) {
            JsonElement element = json.get("size");
            if (element.isJsonPrimitive()) {
                // For a string primitive getAsLong parses the text, so "2048" gives 2048; a
                // non-numeric string throws NumberFormatException out of fromJson.
                template.setSize(element.getAsLong());
            }
        }
        if (json.has("event_id")) {
            JsonElement element = json.get("event_id");
            if (element.isJsonPrimitive()) {
                template.setEventId(element.getAsString());
            }
        }
        if (json.has("information")) {
            JsonElement element = json.get("information");
            if (element.isJsonObject()) {
                // The nested object supplies a title and a description; an "information" value
                // that is a string or an array leaves information null.
                template.setInformation(TitleDescription.fromJson(element.getAsJsonObject()));
            }
        }


        return template;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getExt() {
        return ext;
    }

    public TitleDescription getInformation() {
        return information;
    }

    public void setInformation(TitleDescription information) {
        this.information = information;
    }

    public long getSize() {
        return size;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
