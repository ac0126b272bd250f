/*
 * Parses a message block the same way as the other blocks. Shared fields come through parseCommon;
 * then text, link, event id, the editable flag and an optional style object are read. A null from
 * parseCommon ends parsing with null.
 */
package com.belrozo.videobox.messagecard;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A text message, optionally styled and linked; an editable one reports edits with its event id.
 */
public class MessageBlock extends TemplateBase {

    private String text;
    private String link;
    private TextStyle style;
    private String eventId;
    private boolean editable;

    @Nullable
    public static MessageBlock fromJson(@Nullable JsonObject json) {
        MessageBlock block = parseCommon(json, new MessageBlock());
        if (block == null) {
            return null;
        }
        block.text = getString(json, "text");
        block.link = getString(json, "link");
        block.eventId = getString(json, "event_id");
        // Read through the shared helper, so a missing key follows the same rule as in FieldItem.
        block.editable = getBoolean(json, "editable");
        JsonElement style = json.get("style");
        // Only a JSON object is passed to TextStyle.parse; any other value, or none, leaves style
        // null, so readers must check it.
        if (style != null && style.isJsonObject()) {
            block.style = TextStyle.parse(style.getAsJsonObject());
        }
        return block;
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    public TextStyle getStyle() {
        return style;
    }

    public String getEventId() {
        return eventId;
    }

    public boolean isEditable() {
        return editable;
    }
}
