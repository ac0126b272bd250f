/*
 * Holds one action button of a card, made of a label text, a value and a style name, and applies
 * that style to a TextView. fromJson fills the three strings from primitive values. applyStyle
 * maps the style name to a background drawable and a text color list, and isDisabled reports the
 * "disabled" style.
 */
package com.belrozo.videobox.messagecard;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import us.zoom.res.R;

public class MessageAction {

    private String text;
    private String value;
    private String style;

    @Nullable
    public static MessageAction fromJson(@Nullable JsonObject json) {
        if (json == null) {
            return null;
        }
        MessageAction action = new MessageAction();
        if (json.has("text")) {
            JsonElement element = json.get("text");
            if (element.isJsonPrimitive()) {
                action.setText(element.getAsString());
            }
        }
        if (json.has("value")) {
            JsonElement element = json.get("value");
            if (element.isJsonPrimitive()) {
                action.setValue(element.getAsString());
            }
        }
        if (json.has("style")) {
            JsonElement element = json.get("style");
            if (element.isJsonPrimitive()) {
                action.setStyle(element.getAsString());
            }
        }

        return action;
    }

    /**
     * The match ignores case, so "Disabled" and "DISABLED" both count; a null style gives false.
     */
    public boolean isDisabled() {
        return "disabled".equalsIgnoreCase(style);
    }

    public void applyStyle(@Nullable TextView textView) {
        if (textView == null) {
            return;
        }
        if (TextUtils.isEmpty(style)) {
            // The fallback is written back into the field, so after applyStyle a null or empty
            // style reads as "default" and isDisabled stays false.
            style = "default";
        }
        // The view is enabled first because an earlier call with an unknown style may have
        // disabled it; only the unknown-style branch below disables it again.
        textView.setEnabled(true);
        int background;
        int colorRes;
        // Matching ignores case, so "Primary" selects the primary drawable and color.
        if ("danger".equalsIgnoreCase(style)) {
            background = R.drawable.zm_msg_template_action_btn_danger_bg;
            colorRes = R.color.zm_msg_template_action_danger_btn_text_color;
        } else if ("primary".equalsIgnoreCase(style)) {
            background = R.drawable.zm_msg_template_action_btn_primary_bg;
            colorRes = R.color.zm_msg_template_action_primary_btn_text_color;
        } else if ("default".equalsIgnoreCase(style)) {
            background = R.drawable.zm_msg_template_action_btn_normal_bg;
            colorRes = R.color.zm_msg_template_action_normal_btn_text_color;
        } else {
            // unknown styles render as a disabled button
            textView.setEnabled(false);
            // The early return leaves the view's existing background and text color as they were;
            // the "disabled" style itself ends up in this branch.
            return;
        }
        textView.setBackgroundResource(background);
        // getColorStateList loads a color state list, so the text color can vary with the view's
        // state, enabled or not.
        textView.setTextColor(
           ContextCompat.getColorStateList(textView.getContext(),
               colorRes));
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
