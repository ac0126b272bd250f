/*
 * An immutable set of six strings for one product card, filled only by the constructor and read
 * through getters; nothing here parses the prices, so they keep their text form.
 */
package com.synolix.psacademy.model;

/**
 * A recommended product card of RecommendedProductAdapter: cover, name, regular and special price,
 * and the product page it opens.
 */
public class Product {
    private String productId, name, imageUrl, price, specialPrice, productUrl;

    /**
     * Six strings in a fixed order; swapping name and imageUrl, or price and specialPrice, would
     * still compile.
     */
    public Product(String productId, String name, String imageUrl, String price, String specialPrice, String productUrl) {
        this.productId = productId;
        this.name = name;
        this.imageUrl = imageUrl;
        this.price = price;
        this.specialPrice = specialPrice;
        this.productUrl = productUrl;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPrice() {
        return price;
    }

    public String getSpecialPrice() {
        return specialPrice;
    }

    public String getProductUrl() {
        return productUrl;
    }
}
