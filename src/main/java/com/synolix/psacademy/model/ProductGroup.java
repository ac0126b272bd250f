/*
 * An immutable section holder. The constructor keeps the caller's list itself rather than a copy,
 * and getProducts returns that same list, so a change made by either side shows in the section.
 */
package com.synolix.psacademy.model;

import java.util.List;

/**
 * A product section of a store tab: its name, its products (the list the section's adapter shows)
 * and the "View all" page.
 */
public class ProductGroup {
    private String categoryName, url;
    private List<NoticeItem> products;

    public ProductGroup(String categoryName, List<NoticeItem> products, String url) {
        this.categoryName = categoryName;
        this.products = products;
        this.url = url;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public List<NoticeItem> getProducts() {
        return products;
    }

    public String getUrl() {
        return url;
    }
}
