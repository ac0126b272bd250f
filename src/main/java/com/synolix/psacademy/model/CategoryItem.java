/*
 * An immutable cell value; index is stored by the constructor but has no getter, so only name and
 * url can be read from outside.
 */
package com.synolix.psacademy.model;

/**
 * A subcategory cell under a CategoryEvent: its name, its position in the category and the page it
 * opens. An empty name and url mark the padding cell of an odd row.
 */
public class CategoryItem {
    private String name, url;
    private int index;

    public CategoryItem(String name, int index, String url) {
        this.name = name;
        this.index = index;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
