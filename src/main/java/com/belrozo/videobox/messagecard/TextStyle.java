/*
 * Parses bold, italic and color settings for message-card text and applies them to a TextView.
 * parse copies each key only when it is a JSON primitive, so absent keys mean not bold, not italic
 * and no color. applyTo always sets the typeface. It changes the text color only when a color
 * string is present and can be parsed.
 */
package com.belrozo.videobox.messagecard;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 用于定义文本的样式
 */
public class TextStyle {

    private boolean bold;
    private boolean italic;
    private String color;

    @Nullable
    public static TextStyle parse(@Nullable JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        TextStyle ret = new TextStyle();

        // bold
        if (jsonObject.has("bold")) {
            JsonElement jsonElement = jsonObject.get("bold");
            if (jsonElement.isJsonPrimitive()) {
                ret.setBold(jsonElement.getAsBoolean());
            }
        }

        // color
        if (jsonObject.has("color")) {
            JsonElement jsonElement = jsonObject.get("color");
            if (jsonElement.isJsonPrimitive()) {
                ret.setColor(jsonElement.getAsString());
            }
        }

        // italic
        if (jsonObject.has("italic")) {
            JsonElement jsonElement = jsonObject.get("italic");
            if (jsonElement.isJsonPrimitive()) {
                ret.setItalic(jsonElement.getAsBoolean());
            }
        }

        return ret;
    }

    public String getColor() {
        return color;
    }

    public void applyTo(@Nullable TextView tvText) {
        if (tvText == null) {
            return;
        }

        // Each of the four flag combinations maps to one style; for example, bold true and italic
        // false gives BOLD. NORMAL is set explicitly, so a reused view loses earlier bold or
        // italic.
        if (isBold() && isItalic()) {
            tvText.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        } else if (isBold()) {
            tvText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        } else if (isItalic()) {
            tvText.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
        } else {
            tvText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }

        // An empty or missing color leaves the view's current text color as it was.
        if (!TextUtils.isEmpty(getColor())) {
            try {
                // Color.parseColor accepts #RRGGBB, #AARRGGBB and a fixed set of color names. It
                // throws IllegalArgumentException for anything else.
                tvText.setTextColor(Color.parseColor(getColor()));
            } catch (Exception e) {
                // this might be unsupported text color string, ignore it
                if ("orange".equalsIgnoreCase(getColor())) {
                    // Only "orange", matched ignoring case, gets this fixed value after parseColor
                    // fails. Any other rejected string leaves the text color unchanged.
                    tvText.setTextColor(Color.parseColor("#FFA500"));
                }
            }
        }
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

}
