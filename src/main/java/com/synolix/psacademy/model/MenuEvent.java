/*
 * An immutable holder of six strings for one recommended product, set once by the constructor and
 * only read back; the prices stay text, so any formatting happens where they are shown.
 */
package com.synolix.psacademy.model;

/**
 * A recommended product of the store's Others tab: price is the regular price (price_1),
 * discountedPrice the offer price (price_2), url the product page (href).
 */
public class MenuEvent {
    private String productId, imageUrl, name, price, discountedPrice, url;

    /**
     * Every parameter is a String, so callers must keep this order: id, image, name, regular
     * price, offer price, page.
     */
    public MenuEvent(String productId, String imageUrl, String name, String price, String discountedPrice, String url) {
        this.productId = productId;
        this.imageUrl = imageUrl;
        this.name = name;
        this.price = price;
        this.discountedPrice = discountedPrice;
        this.url = url;
    }

    public String getProductId() {
        return productId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscountedPrice() {
        return discountedPrice;
    }

    public String getUrl() {
        return url;
    }
}
