package com.torroto.model;

import java.io.Serializable;

/**
 * One variant of a product family: the product it opens and its label.
 */
public class ProductFamilyMemberModel implements Serializable {

    private final String productId;
    private final String label;

    public ProductFamilyMemberModel(final String productId, final String label) {
        this.productId = productId;
        this.label = label;
    }

    public String getProductId() {
        return productId;
    }

    public String getLabel() {
        return label;
    }
}
