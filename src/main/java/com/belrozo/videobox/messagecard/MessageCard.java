/*
 * Holds a parsed message card: an optional head, optional settings and an ordered list of body
 * blocks. parse builds it from a Gson JsonObject, and the card is later searched by event ID.
 * parse reads each part only when its JSON has the expected shape, so a missing or malformed part
 * stays null instead of failing the whole card. findEditableField and findSelect walk the
 * top-level blocks and, one level down, the children of each SectionBlock, returning the first
 * match in list order.
 */
package com.belrozo.videobox.messagecard;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import us.zoom.androidlib.util.CollectionsUtil;

public class MessageCard {
    private final static String TAG = "MessageCard";

    private MessageHead head;
    private MessageSettings settings;
    /**
     * Null when the JSON had no body array. Otherwise it holds the parsed blocks in JSON order,
     * and the list may be empty.
     */
    private List<TemplateBase> blocks;

    @Nullable
    public static MessageCard parse(@Nullable JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        // A card is returned even when head, settings and body are all absent, so {} gives an
        // empty card rather than null.
        MessageCard ret = new MessageCard();

        // head
        if (jsonObject.has("head")) {
            JsonElement jsonElement = jsonObject.get("head");
            if (jsonElement.isJsonObject()) {
                ret.setHead(MessageHead.fromJson(jsonElement.getAsJsonObject()));
            }
        }

        // settings
        if (jsonObject.has("settings")) {
            JsonElement jsonElement = jsonObject.get("settings");
            if (jsonElement.isJsonObject()) {
                ret.setSettings(MessageSettings.parse(jsonElement.getAsJsonObject()));
            }
        }

        // body
        if (jsonObject.has("body")) {
            JsonElement jsonElement = jsonObject.get("body");
            if (jsonElement.isJsonArray()) {
                JsonArray array = jsonElement.getAsJsonArray();
                if (array != null) {
                    List<TemplateBase> blocks = new ArrayList<>();
                    for (int i = 0; i < array.size(); ++i) {
                        JsonElement item = array.get(i);
                        // Entries that are not objects, that lack "type", or whose type is not a
                        // primitive are skipped. The remaining entries keep their relative order.
                        if (!item.isJsonObject()) {
                            continue;
                        }

                        JsonObject blockJson = item.getAsJsonObject();
                        if (!blockJson.has("type")) {
                            continue;
                        }

                        JsonElement typeJson = blockJson.get("type");
                        if (!typeJson.isJsonPrimitive()) {
                            continue;
                        }

                        TemplateBase itemBlock = null;
                        String type = typeJson.getAsString();
                        // The type string picks the parser, for example {"type":"image"} goes to
                        // ImageBlock.fromJson. Matching is exact and case-sensitive, so "Image"
                        // falls to the default branch.
                        switch (type) {
                            case "actions":
                                itemBlock = ItemListTemplate.fromJson(blockJson);
                                break;

                            case "attachments":
                                itemBlock = FileAttachment.fromJson(blockJson);
                                break;

                            case "section":
                                itemBlock = SectionBlock.fromJson(blockJson);
                                break;

                            case "image":
                                itemBlock = ImageBlock.fromJson(blockJson);
                                break;

                            case "fields":
                                itemBlock = FieldsBlock.fromJson(blockJson);
                                break;

                            case "select":
                                itemBlock = SelectBlock.fromJson(blockJson);
                                break;

                            case "message":
                                itemBlock = MessageBlock.fromJson(blockJson);
                                break;

                            default:
                                // Unknown types are still kept: parseCommon fills a new
                                // SectionBlock, so they appear in the list as sections unless
                                // parseCommon returns null.
                                itemBlock = TemplateBase.parseCommon(blockJson, new SectionBlock());
                                break;
                        }

                        // A parser that returns null drops only that entry.
                        if (itemBlock != null) {
                            blocks.add(itemBlock);
                        }
                    }

                    ret.setBlocks(blocks);
                }
            }
        }

        return ret;
    }

    public MessageHead getHead() {
        return head;
    }

    public MessageSettings getSettings() {
        return settings;
    }

    public List<TemplateBase> getBlocks() {
        return blocks;
    }

    public void setHead(MessageHead head) {
        this.head = head;
    }

    public void setSettings(MessageSettings settings) {
        this.settings = settings;
    }

    public void setBlocks(List<TemplateBase> blocks) {
        this.blocks = blocks;
    }

    /**
     * Returns the edit target for an event, which is either a MessageBlock or a FieldItem, hence
     * the Object return type. An empty eventId or no blocks gives null. The first editable
     * MessageBlock with this eventId wins. For a FieldsBlock with this eventId, the first editable
     * item whose key equals fieldId is returned. fieldId plays no part in MessageBlock matches.
     */
    @Nullable
    public Object findEditableField(String eventId, String fieldId) {
        if (TextUtils.isEmpty(eventId)) {
            return null;
        }
        if (blocks == null || blocks.isEmpty()) {
            return null;
        }

        // Flattening first means each section child is checked at its section's position, before
        // later top-level blocks. Section children are added whatever their type, and the loop
        // below acts only on MessageBlock and FieldsBlock.
        List<TemplateBase> blocksWithMessage = new ArrayList<>();
        for (TemplateBase block : blocks) {
            if (block instanceof SectionBlock) {
                List<TemplateBase> items = ((SectionBlock) block).getBlocks();
                if (!CollectionsUtil.isCollectionEmpty(items)) {
                    blocksWithMessage.addAll(items);
                }
            } else if (block instanceof MessageBlock || block instanceof FieldsBlock) {
                blocksWithMessage.add(block);
            }
        }

        for (TemplateBase block : blocksWithMessage) {
            if (block instanceof MessageBlock) {
                MessageBlock msgBlock = (MessageBlock) block;
                if (!msgBlock.isEditable() || !TextUtils.equals(eventId, msgBlock.getEventId())) {
                    continue;
                }

                return msgBlock;
            } else if (block instanceof FieldsBlock) {
                FieldsBlock fieldsBlock = (FieldsBlock) block;
                // A FieldsBlock with a matching eventId but no matching editable item does not end
                // the search, so later blocks are still tried.
                if (!TextUtils.equals(fieldsBlock.getEventId(), eventId)) {
                    continue;
                }

                List<FieldItem> items = fieldsBlock.getItems();
                if (items == null) {
                    continue;
                }

                for (FieldItem item : items) {
                    if (!item.isEditable() || !TextUtils.equals(item.getKey(), fieldId)) {
                        continue;
                    }

                    return item;
                }
            }
        }

        return null;
    }

    /**
     * 查找一个select 块
     *
     * @param eventId 事件ID
     */
    @Nullable
    public SelectBlock findSelect(String eventId) {
        // Searches the top-level blocks and the direct children of each SectionBlock. It returns
        // the first SelectBlock whose eventId equals the argument, so a top-level match beats any
        // later section child. Deeper nesting is not searched.
        if (TextUtils.isEmpty(eventId)) {
            return null;
        }

        if (blocks == null || blocks.isEmpty()) {
            return null;
        }

        for (TemplateBase block : blocks) {
            if (block instanceof SelectBlock) {
                SelectBlock selectBlock = (SelectBlock) block;
                if (TextUtils.equals(selectBlock.getEventId(), eventId)) {
                    return selectBlock;
                }
                continue;
            }

            if (block instanceof SectionBlock) {
                SectionBlock sectionBlock = (SectionBlock) block;
                // This local list shadows the field only inside this branch. The outer loop still
                // iterates the card's own blocks.
                List<TemplateBase> blocks = sectionBlock.getBlocks();
                if (CollectionsUtil.isCollectionEmpty(blocks)) {
                    continue;
                }

                for (TemplateBase child : blocks) {
                    if (child instanceof SelectBlock) {
                        SelectBlock selectBlock = (SelectBlock) child;
                        if (TextUtils.equals(selectBlock.getEventId(), eventId)) {
                            return selectBlock;
                        }
                    }
                }
            }
        }
        return null;
    }
}
