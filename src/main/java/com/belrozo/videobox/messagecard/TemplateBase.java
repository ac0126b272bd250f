/*
 * Base class for card templates, holding the type, fall-back text and version that every template
 * shares and deciding whether the app can show a template. Subclass parsers call parseCommon on a
 * fresh instance before reading their own keys. isSupported later passes the type and version to
 * the template-support object from PTApp. The package helpers getString and getBoolean read a
 * single key without a separate has check.
 */
package com.belrozo.videobox.messagecard;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.mm.ZoomMessageTemplate;

public class TemplateBase {

    @Nullable
    private String fallBack = null;
    /**
     * Stays 0 when "version" is absent or not a primitive.
     */
    private int version;
    protected String type;

    /**
     * The method is generic so a subclass gets its own type back, as in parseCommon(json, new
     * FileAttachment()); it fills and returns the instance it is given, and returns null only when
     * json or template is null.
     */
    @Nullable
    public static <T extends TemplateBase> T parseCommon(@Nullable JsonObject json, @Nullable T template) {
        if (template == null || json == null) {
            return null;
        }

        if (json.has("type")) {
            JsonElement element = json.get("type");
            if (element.isJsonPrimitive()) {
                template.setType(element.getAsString());
            }
        }

        if (json.has("fall_back")) {
            JsonElement element = json.get("fall_back");
            if (element.isJsonPrimitive()) {
                template.setFallBack(element.getAsString());
            }
        }

        if (json.has("version")) {
            JsonElement element = json.get("version");
            if (element.isJsonPrimitive()) {
                template.setVersion(element.getAsInt());
            }
        }

        return template;
    }

    public boolean isSupported() {
        ZoomMessageTemplate zoomMessageTemplate = PTApp.getInstance().getZoomMessageTemplate();
        // Without the support object, every template counts as unsupported.
        if (zoomMessageTemplate == null) {
            return false;
        }
        // A template parsed without "type" passes a null type here, with version 0 if "version"
        // was missing too.
        return zoomMessageTemplate.isSupportItem(type, version);
    }

    /**
     * The key's value as text, or null when it is absent or not a primitive.
     */
    @Nullable
    static String getString(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    /**
     * The key's value as a boolean, or false when it is absent or not a primitive.
     */
    static boolean getBoolean(JsonObject json, String key) {
        JsonElement element = json.get(key);
        // For a non-boolean primitive Gson parses its string form, so "true" gives true but the
        // number 1 gives false.
        return element != null && element.isJsonPrimitive() && element.getAsBoolean();
    }

    @Nullable
    public String getFallBack() {
        return fallBack;
    }

    public void setFallBack(@Nullable String fallBack) {
        this.fallBack = fallBack;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
