/*
 * Parses an item-list card. The common template fields come through TemplateBase.parseCommon,
 * followed by a limit, an event id, and an "items" array that is turned element by element into
 * MessageAction objects. Fields keep their defaults when a key is missing or of the wrong JSON
 * kind.
 */
package com.belrozo.videobox.messagecard;

import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ItemListTemplate extends TemplateBase {

    private String eventId;
    /**
     * Stays 0 when "limit" is absent or not a primitive.
     */
    private int limit;
    /**
     * Null, not an empty list, when "items" is absent or not an array; an empty JSON array gives
     * an empty list.
     */
    private List<MessageAction> items;

    @Nullable
    public static ItemListTemplate fromJson(@Nullable JsonObject json) {
        if (json == null) {
            return null;
        }

        ItemListTemplate template = TemplateBase.parseCommon(json, new ItemListTemplate());
        if (template == null) {
            return null;
        }

        if (json.has("limit")) {
            JsonElement element = json.get("limit");
            if (element.isJsonPrimitive()) {
                template.setLimit(element.getAsInt());
            }
        }
        if (json.has("event_id")) {
            JsonElement element = json.get("event_id");
            if (element.isJsonPrimitive()) {
                template.setEventId(element.getAsString());
            }
        }
        if (json.has("items")) {
            JsonElement element = json.get("items");
            if (element.isJsonArray()) {
                List<MessageAction> actions = new ArrayList<>();
                JsonArray arrayItems = element.getAsJsonArray();
                // Array order is kept, so element i of "items" becomes actions.get(i); every
                // element is read with getAsJsonObject before MessageAction.fromJson sees it.
                for (int i = 0; i < arrayItems.size(); i++) {
                    actions.add(MessageAction.fromJson(arrayItems.get(i).getAsJsonObject()));
                }
                template.setItems(actions);
            }
        }
        return template;
    }

    public String getEventId() {
        return eventId;
    }

    public List<MessageAction> getItems() {
        return items;
    }

    public int getLimit() {
        return limit;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setItems(List<MessageAction> items) {
        this.items = items;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
