package com.torroto.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The relations of a bol.com product: accessory product ids and the product families (variants).
 */
public class RelatedProductsModel implements Serializable {

    /**
     * Final and live: V4Mapper fills them in place.
     */
    private final List<String> accessories = new ArrayList<>();
    private final List<ProductFamilyModel> productFamilies = new ArrayList<>();

    public List<String> getAccessories() {
        return accessories;
    }

    public List<ProductFamilyModel> getProductFamilies() {
        return productFamilies;
    }
}
