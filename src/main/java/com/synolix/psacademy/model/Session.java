/*
 * Carries a record of eighteen string fields built by one of two constructors. The shorter
 * constructor fills eleven shared fields. The longer one takes those same eleven and adds the key,
 * secret, meeting and password fields. Each field has a getter and there are no setters, so
 * changing a value means building a new Session.
 */
package com.synolix.psacademy.model;

import java.io.Serializable;

/**
 * Every field is a String, including keys and dates, and the class stays Serializable. Nothing is
 * parsed or checked.
 */
public class Session implements Serializable{
    /**
     * Eighteen fields share one declaration, and in both constructors the first eleven parameters
     * fill productId through dateAdded.
     */
    private String  apiKey, name, description, meetingId, password,url,
            productLink, defaultFormat, apiSecret, sdkKey, sdkSecret, dateAdded, meetingEmail,productId,productType,imageUrl,optionName,optionValue;

    /**
     * Leaves apiKey, apiSecret, sdkKey, sdkSecret, meetingId, meetingEmail and password null, so
     * their getters return null.
     */
    public Session(String productId,String name, String imageUrl, String productType, String description, String optionName, String optionValue, String url, String productLink, String defaultFormat, String dateAdded) {
        // Each value is assigned in parameter order, and a null argument is stored and later
        // returned unchanged by its getter.
        this.productId=productId;
        this.name=name;
        this.imageUrl=imageUrl;
        this.productType=productType;
        this.description=description;
        this.optionName=optionName;
        this.optionValue=optionValue;
        this.url=url;
        this.productLink=productLink;
        this.defaultFormat=defaultFormat;
        this.dateAdded=dateAdded;
    }

    /**
     * Takes the same eleven leading parameters in the same order as the shorter constructor, then
     * apiKey, apiSecret, sdkKey, sdkSecret, meetingId, meetingEmail and password. All eighteen are
     * Strings, so a misordered argument compiles and lands in the wrong field.
     */
    public Session(String productId,String name, String imageUrl, String productType, String description, String optionName, String optionValue, String url, String productLink, String defaultFormat, String dateAdded, String apiKey, String apiSecret, String sdkKey, String sdkSecret, String meetingId, String meetingEmail, String password) {
        this.productId=productId;
        this.name=name;
        this.imageUrl=imageUrl;
        this.productType=productType;
        this.description=description;
        this.optionName=optionName;
        this.optionValue=optionValue;
        this.url=url;
        this.productLink=productLink;
        this.defaultFormat=defaultFormat;
        this.dateAdded=dateAdded;
        // These seven are copied as given with no null or empty check, so their getters return
        // whatever the caller passed.
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.sdkKey = sdkKey;
        this.sdkSecret = sdkSecret;
        this.meetingId = meetingId;
        this.meetingEmail = meetingEmail;
        this.password = password;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getDescription() {
        return description;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getUrl() {
        return url;
    }

    public String getProductLink() {
        return productLink;
    }

    public String getDefaultFormat() {
        return defaultFormat;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public String getSdkSecret() {
        return sdkSecret;
    }

    public String getMeetingEmail() {
        return meetingEmail;
    }

    /**
     * The meeting e-mail of a live class, the same value as getMeetingEmail.
     */
    public String getZoomUserId() {
        return meetingEmail;
    }

    public String getProductId() {
        return productId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns the productType value.
     */
    public String getProductType() {
        return productType;
    }

    public String getOptionName() {
        return optionName;
    }

    public String getOptionValue() {
        return optionValue;
    }
}
