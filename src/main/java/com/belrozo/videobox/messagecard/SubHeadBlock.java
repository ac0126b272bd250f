/*
 * Parses a sub-head entry of a message card into text, link, style, a markdown flag and a list of
 * extracted text runs. parse first lets parseCommon fill the shared TemplateBase part, then sets
 * the type. It reads each optional key only when its JSON shape fits, and leaves the others at
 * their defaults. Extracted runs are passed to MarkdownUtils as they are stored.
 */
package com.belrozo.videobox.messagecard;

import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belrozo.videobox.markdown.MarkdownUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于描述消息卡片的子头
 */
public class SubHeadBlock extends TemplateBase {

    // 文本
    private String text;

    // 链接地址
    private String link;

    // 文本样式
    private TextStyle style;

    // 是否支持Markdown
    private boolean markdown;

    // extract message
    private List<TextRun> extractedMessages;

    @Nullable
    public static SubHeadBlock parse(@Nullable JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        // If parseCommon returns null, the whole sub-head is dropped.
        SubHeadBlock ret = parseCommon(jsonObject, new SubHeadBlock());
        if (ret == null) {
            return null;
        }

        // Set after parseCommon, so "sub_head" is the type the block keeps.
        ret.setType("sub_head");

        if(jsonObject.has("text")){
            JsonElement jsonElement = jsonObject.get("text");
            if (jsonElement.isJsonPrimitive()) {
                ret.setText(jsonElement.getAsString());
            }
        }

        if (jsonObject.has("link")) {
            JsonElement jsonElement = jsonObject.get("link");
            if (jsonElement.isJsonPrimitive()) {
                ret.setLink(jsonElement.getAsString());
            }
        }

        if (jsonObject.has("style")) {
            JsonElement jsonElement = jsonObject.get("style");
            if (jsonElement.isJsonObject()) {
                // A style that is not a JSON object is ignored. For keys the object lacks,
                // TextStyle.parse leaves bold and italic false and color null.
                ret.setStyle(TextStyle.parse(jsonElement.getAsJsonObject()));
            }
        }

        if (jsonObject.has("markdown")) {
            JsonElement jsonElement = jsonObject.get("markdown");
            if (jsonElement.isJsonPrimitive()) {
                ret.setMarkdown(jsonElement.getAsBoolean());
            }
        }

        if (jsonObject.has("extracted_messages")) {
            JsonElement jsonElement = jsonObject.get("extracted_messages");
            if (jsonElement.isJsonArray()) {
                JsonArray jsonArray = jsonElement.getAsJsonArray();
                // Non-object entries, and runs for which TextRun.fromJson returns null, are
                // dropped. An empty array stores an empty list, while a missing key leaves the
                // field null.
                List<TextRun> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); ++i) {
                    JsonElement item = jsonArray.get(i);
                    if (item.isJsonObject()) {
                        TextRun textRun = TextRun.fromJson(item.getAsJsonObject());
                        if (textRun != null) {
                            list.add(textRun);
                        }
                    }
                }
                ret.setExtractedMessages(list);
            }
        }

        return ret;
    }

    public List<TextRun> getExtractedMessages() {
        return extractedMessages;
    }

    public void setExtractedMessages(List<TextRun> extractedMessages) {
        // The list passed in goes through MarkdownUtils before it is stored. This happens for
        // every list set here, including the one built by parse.
        MarkdownUtils.processExtractedMessages(extractedMessages);
        this.extractedMessages = extractedMessages;
    }

    public TextStyle getStyle() {
        return style;
    }

    public void setStyle(TextStyle style) {
        this.style = style;
    }

    public void setMarkdown(boolean markdown) {
        this.markdown = markdown;
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }


    public void setText(String text) {
        this.text = text;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
