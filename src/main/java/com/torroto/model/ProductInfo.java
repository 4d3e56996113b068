package com.torroto.model;

/**
 * One shop that sells a product. The owner is a Shop name, kept as a String as the JSON gives it.
 */
public class ProductInfo {

    private String ean;
    private String owner;
    private String url;

    public String getEan() {
        return ean;
    }

    public String getOwner() {
        return owner;
    }

    public String getUrl() {
        return url;
    }
}
