/*
 * Parses the card heading from one JSON object. Unlike the blocks, it does not extend TemplateBase
 * and skips parseCommon, so it has no shared block fields and borrows only TemplateBase.getString.
 * Style and sub-head are parsed by their own classes when present.
 */
package com.belrozo.videobox.messagecard;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The card's heading: a styled text and an optional sub-head.
 */
public class MessageHead {

    private String text;
    private TextStyle style;
    private SubHeadBlock subHead;

    /**
     * Values of the wrong JSON kind leave their field null.
     */
    @Nullable
    public static MessageHead fromJson(@Nullable JsonObject json) {
        if (json == null) {
            // A null object gives a null head, so a card without one simply has none.
            return null;
        }
        MessageHead head = new MessageHead();
        head.text = TemplateBase.getString(json, "text");
        JsonElement style = json.get("style");
        if (style != null && style.isJsonObject()) {
            head.style = TextStyle.parse(style.getAsJsonObject());
        }
        JsonElement subHead = json.get("sub_head");
        if (subHead != null && subHead.isJsonObject()) {
            // Uses the key "sub_head"; anything but an object leaves the sub-head null.
            head.subHead = SubHeadBlock.parse(subHead.getAsJsonObject());
        }
        return head;
    }

    public String getText() {
        return text;
    }

    public TextStyle getStyle() {
        return style;
    }

    public SubHeadBlock getSubHead() {
        return subHead;
    }
}
