/*
 * An immutable pair of strings, set once by the constructor and read through two getters; it has
 * no logic, so each value means what the code that builds it puts in.
 */
package com.synolix.psacademy.model;

/**
 * A search suggestion of the store's search view: valueType is the keyword it searches for,
 * displayType "0" keeps a tap out of the search history.
 */
public class BannerItem {
    private String valueType, displayType;

    public BannerItem(String valueType, String displayType) {
        this.valueType = valueType;
        this.displayType = displayType;
    }

    public String getValueType() {
        return valueType;
    }

    public String getDisplayType() {
        return displayType;
    }
}
