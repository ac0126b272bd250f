/*
 * Parses a section, a block that holds other blocks. fromJson reads the shared fields through
 * parseCommon, then hands each object in "sections" to parseBlock, which picks the parser by the
 * "type" key. A nested "section" goes back into fromJson, so sections nest as deep as the JSON
 * does. Entries that are not objects, lack a type or parse to null are dropped, so the list holds
 * only blocks.
 */
package com.belrozo.videobox.messagecard;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of blocks ("sections"), parsed by their type as the card body is. An unknown type gives
 * a bare SectionBlock, as in the body.
 */
public class SectionBlock extends TemplateBase {

    /**
     * Null when the JSON has no sections array, and an empty list when the array has no usable
     * entries.
     */
    private List<TemplateBase> blocks;

    @Nullable
    public static SectionBlock fromJson(@Nullable JsonObject json) {
        SectionBlock section = parseCommon(json, new SectionBlock());
        if (section == null) {
            return null;
        }
        JsonElement sections = json.get("sections");
        if (sections != null && sections.isJsonArray()) {
            List<TemplateBase> blocks = new ArrayList<>();
            for (JsonElement item : sections.getAsJsonArray()) {
                // Non-object entries are turned into null here and dropped along with the rest.
                TemplateBase block = item.isJsonObject() ? parseBlock(item.getAsJsonObject()) : null;
                if (block != null) {
                    blocks.add(block);
                }
            }
            section.blocks = blocks;
        }
        return section;
    }

    @Nullable
    private static TemplateBase parseBlock(JsonObject json) {
        String type = getString(json, "type");
        // A block with no type cannot be routed, so the caller drops it.
        if (type == null) {
            return null;
        }
        switch (type) {
            case "actions":
                return ItemListTemplate.fromJson(json);
            case "attachments":
                return FileAttachment.fromJson(json);
            case "section":
                // Recurses with the same object, so a nested section gets its own shared fields
                // and its own sections.
                return fromJson(json);
            case "image":
                return ImageBlock.fromJson(json);
            case "fields":
                return FieldsBlock.fromJson(json);
            case "select":
                return SelectBlock.fromJson(json);
            case "message":
                return MessageBlock.fromJson(json);
            default:
                // Keeps the entry as a bare SectionBlock that carries only the shared fields, with
                // blocks null.
                return parseCommon(json, new SectionBlock());
        }
    }

    public List<TemplateBase> getBlocks() {
        return blocks;
    }
}
