/*
 * Parses one drop-down block of a message card from Gson JSON. The fields shared by all blocks
 * come first, then the event id, the prompt and the list of choices. Getters expose the parsed
 * values as they were read.
 */
package com.belrozo.videobox.messagecard;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down: its prompt text, its choices ("select_items") and the event id a choice reports.
 */
public class SelectBlock extends TemplateBase {

    private String eventId;
    private String text;
    private List<CardItem> items;

    @Nullable
    public static SelectBlock fromJson(@Nullable JsonObject json) {
        // When the shared parsing yields no block, nothing else is read and the whole block is
        // null.
        SelectBlock block = parseCommon(json, new SelectBlock());
        if (block == null) {
            return null;
        }
        block.eventId = getString(json, "event_id");
        block.text = getString(json, "text");
        // Items stays null when select_items is missing or is not an array. An array with no
        // objects in it gives an empty list instead.
        JsonElement items = json.get("select_items");
        if (items != null && items.isJsonArray()) {
            block.items = new ArrayList<>();
            for (JsonElement item : items.getAsJsonArray()) {
                // Entries that are not objects are skipped, so ["a", {...}] gives a one-item list.
                if (item.isJsonObject()) {
                    block.items.add(CardItem.fromJson(item.getAsJsonObject()));
                }
            }
        }
        return block;
    }

    public String getEventId() {
        return eventId;
    }

    public String getText() {
        return text;
    }

    public List<CardItem> getItems() {
        return items;
    }
}
