/*
 * Parses and holds card-level settings: whether the sidebar is split and its default color. Each
 * key is copied only when its value is a JSON primitive. An absent key, a JSON null or an object
 * value leaves the default of false or null.
 */
package com.belrozo.videobox.messagecard;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 'settings' 用于消息卡片中的配置项
 */
public class MessageSettings {

    // 是否分离侧边栏
    private boolean splitSidebar;
    // 默认侧边栏颜色
    private String defaultSidebarColor;

    @Nullable
    public static MessageSettings parse(@Nullable JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        MessageSettings ret = new MessageSettings();

        // is_split_sidebar
        if (jsonObject.has("is_split_sidebar")) {
            JsonElement jsonElement = jsonObject.get("is_split_sidebar");
            if (jsonElement.isJsonPrimitive()) {
                // Gson reads a non-boolean primitive through Boolean.parseBoolean. So "true" gives
                // true, while 1 or "yes" give false.
                ret.setSplitSidebar(jsonElement.getAsBoolean());
            }
        }

        // default_sidebar_color
        if (jsonObject.has("default_sidebar_color")) {
            JsonElement jsonElement = jsonObject.get("default_sidebar_color");
            if (jsonElement.isJsonPrimitive()) {
                ret.setDefaultSidebarColor(jsonElement.getAsString());
            }
        }

        return ret;
    }

    public boolean isSplitSidebar() {
        return splitSidebar;
    }

    public String getDefaultSidebarColor() {
        return defaultSidebarColor;
    }

    public void setSplitSidebar(boolean splitSidebar) {
        this.splitSidebar = splitSidebar;
    }

    public void setDefaultSidebarColor(String defaultSidebarColor) {
        this.defaultSidebarColor = defaultSidebarColor;
    }
}
