/*
 * Parses a fields block. parseCommon first fills the fields every block shares; then the event id
 * is read and each object in the items array becomes a FieldItem. A null from parseCommon ends
 * parsing with null.
 */
package com.belrozo.videobox.messagecard;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of key/value fields ("items") with the event id that edits of them report.
 */
public class FieldsBlock extends TemplateBase {

    private String eventId;
    private List<FieldItem> items;

    /**
     * Items that are not objects are skipped; items stay null when the key is absent.
     */
    @Nullable
    public static FieldsBlock fromJson(@Nullable JsonObject json) {
        FieldsBlock block = parseCommon(json, new FieldsBlock());
        if (block == null) {
            return null;
        }
        // Read from the snake_case key "event_id".
        block.eventId = getString(json, "event_id");
        JsonElement items = json.get("items");
        // Absent or non-array items leave the list null, while an array without objects gives an
        // empty list, so readers must handle both.
        if (items != null && items.isJsonArray()) {
            block.items = new ArrayList<>();
            for (JsonElement item : items.getAsJsonArray()) {
                if (item.isJsonObject()) {
                    // FieldItem.fromJson returns null only for null input, so the list never holds
                    // nulls here.
                    block.items.add(FieldItem.fromJson(item.getAsJsonObject()));
                }
            }
        }
        return block;
    }

    public String getEventId() {
        return eventId;
    }

    public List<FieldItem> getItems() {
        return items;
    }
}
