/*
 * Immutable product card data held as nine strings. The nine-argument constructor takes the
 * trending order. The eight-argument one reorders its arguments into that order and fills
 * totalSave with an empty string. Every value keeps the text form it arrived in.
 */
package com.synolix.psacademy.model;

/**
 * A product card of a store tab. The trending list and the product groups give the getStore fields
 * in two orders, hence the two constructors; total_save comes only with trending products.
 */
public class NoticeItem {
    private String productId, imageUrl, totalSave, price, discountedPrice, href, productName, rentalPeriod, discount;

    public NoticeItem(String productId, String imageUrl, String totalSave, String price, String discountedPrice, String href, String productName, String rentalPeriod, String discount) {
        this.productId = productId;
        this.imageUrl = imageUrl;
        this.totalSave = totalSave;
        this.price = price;
        this.discountedPrice = discountedPrice;
        this.href = href;
        this.productName = productName;
        this.rentalPeriod = rentalPeriod;
        this.discount = discount;
    }

    /**
     * Here the name comes second and the image third, which is the group order. Example: (id,
     * name, img, ...) sets imageUrl to img and productName to name in the full constructor.
     */
    public NoticeItem(String productId, String productName, String imageUrl, String price, String discountedPrice, String href, String rentalPeriod, String discount) {
        // An empty string rather than null is stored for totalSave, so cards built from groups
        // never carry null there.
        this(productId, imageUrl, "", price, discountedPrice, href, productName, rentalPeriod, discount);
    }

    public String getProductId() {
        return productId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscountedPrice() {
        return discountedPrice;
    }

    public String getHref() {
        return href;
    }

    public String getRentalPeriod() {
        return rentalPeriod;
    }

    /**
     * The "upto" percentage without the sign; the card appends "%".
     */
    public String getDiscount() {
        return discount;
    }
}
