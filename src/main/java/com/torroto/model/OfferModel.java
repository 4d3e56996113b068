/*
 * Holds one product offer as plain fields, each with a getter and a setter and no checks. The
 * prices and codes stay strings, and only the rating and id are numeric. It implements
 * Serializable, and every field is either a String or a primitive.
 */
package com.torroto.model;

import java.io.Serializable;

/**
 * One offer of a product: price, availability and seller. Seller id "0" is the shop itself, and
 * availability code "-1" means not deliverable.
 */
public class OfferModel implements Serializable {

    private String avCode;
    private String avDescription;
    private String condition;
    /**
     * Numeric, since it goes into basket calls and URLs. 0 until set.
     */
    private long id;
    /**
     * Both prices are kept as the strings they were set with; nothing here parses or compares
     * them.
     */
    private String listPrice;
    private String price;
    /**
     * 0 until set, the same as id.
     */
    private float rating;
    private String sellerId;
    private String sellerName;

    public String getAvCode() {
        return avCode;
    }

    public String getAvDescription() {
        return avDescription;
    }

    public String getCondition() {
        return condition;
    }

    public long getId() {
        return id;
    }

    public String getListPrice() {
        return listPrice;
    }

    public String getPrice() {
        return price;
    }

    public float getRating() {
        return rating;
    }

    public String getSellerId() {
        return sellerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setAvCode(final String avCode) {
        this.avCode = avCode;
    }

    public void setAvDescription(final String avDescription) {
        this.avDescription = avDescription;
    }

    public void setCondition(final String condition) {
        this.condition = condition;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public void setListPrice(final String listPrice) {
        this.listPrice = listPrice;
    }

    public void setPrice(final String price) {
        this.price = price;
    }

    public void setRating(final float rating) {
        this.rating = rating;
    }

    public void setSellerId(final String sellerId) {
        this.sellerId = sellerId;
    }

    public void setSellerName(final String sellerName) {
        this.sellerName = sellerName;
    }
}
