/*
 * Pairs a wish-list entry id with its product. Both are set once in the constructor and can only
 * be read after that.
 */
package com.torroto.model;

import java.io.Serializable;

/**
 * One entry of the bol.com wish list.
 */
public class WishListItemModel implements Serializable {

    private final String id;
    private final ProductModel product;

    public WishListItemModel(final String id, final ProductModel product) {
        this.id = id;
        this.product = product;
    }

    public String getId() {
        return id;
    }

    public ProductModel getProduct() {
        return product;
    }
}
