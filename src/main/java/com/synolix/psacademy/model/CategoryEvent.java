/*
 * Holds a fixed name and url plus an expanded flag, which is both public and settable, so a list
 * can toggle a header open or closed by flipping it.
 */
package com.synolix.psacademy.model;

/**
 * A category header of the store's category browser, or a study-material button: its name, the
 * page it opens, and whether its subcategories are shown.
 */
public class CategoryEvent {
    private String name, url;
    public boolean expanded;

    public CategoryEvent(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
