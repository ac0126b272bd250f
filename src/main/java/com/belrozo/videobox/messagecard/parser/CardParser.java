/*
 * Turns a card JSON string into a MessageCard. It returns null for an empty string, for JSON whose
 * top level is not an object, or for text Gson cannot parse.
 */
package com.belrozo.videobox.messagecard.parser;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.belrozo.videobox.messagecard.MessageCard;

import us.zoom.androidlib.util.ZMLog;

public class CardParser {
    private final static String TAG = "CardParser";

    /**
     * 解析一张消息卡片
     */
    public static MessageCard parseCard(@Nullable String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        try {
            JsonParser parser = new JsonParser();
            JsonElement jsonElement = parser.parse(content);
            if (jsonElement.isJsonObject()) {
                return MessageCard.parse(jsonElement.getAsJsonObject());
            }
        } catch (Exception e) {
            // Parse failures are only logged at debug level, and the method then returns null
            // below.
            ZMLog.d(TAG, e.getMessage());
        }

        return null;
    }
}
