package com.synolix.psacademy.model;

/**
 * A search suggestion of the store's search view: valueType is the keyword it searches for,
 * displayType "0" keeps a tap out of the search history.
 * The static part is the search being typed: its text and how many suggestions match it. The
 * suggestion list records them with setSearch as it filters; StoreActivity reads them when a
 * search is submitted and when the keyword is saved to search_suggestions.
 */
public class BannerItem {
    private static String searchText = "", resultCount = "0";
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

    public static synchronized void setSearch(String text, int results) {
        searchText = text == null ? "" : text.trim();
        resultCount = String.valueOf(results);
    }

    public static synchronized String getSearchText() {
        return searchText;
    }

    public static synchronized String getResultCount() {
        return resultCount;
    }
}
