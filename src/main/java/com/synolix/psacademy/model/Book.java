/*
 * An immutable holder for one store book: all eight values are strings set once by the constructor
 * and only read back, so prices and rental period keep the text form they arrived in.
 */
package com.synolix.psacademy.model;

/**
 * A store book row of MixedBookListAdapter: cover, name, author, rental period, regular and special
 * price, and the product page it opens.
 */
public class Book {
    private String productId, name, author, imageUrl, price, specialPrice, rentalPeriod, productUrl;

    /**
     * Argument order matters because every parameter is a String; swapping price and specialPrice,
     * or imageUrl and productUrl, would still compile but show the wrong values.
     */
    public Book(String productId, String name, String author, String imageUrl, String price, String specialPrice, String rentalPeriod, String productUrl) {
        this.productId = productId;
        this.name = name;
        this.author = author;
        this.imageUrl = imageUrl;
        this.price = price;
        this.specialPrice = specialPrice;
        this.rentalPeriod = rentalPeriod;
        this.productUrl = productUrl;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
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

    public String getRentalPeriod() {
        return rentalPeriod;
    }

    public String getProductUrl() {
        return productUrl;
    }
}
