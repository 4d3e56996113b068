package com.torroto.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A product family, such as "Kleur", with one member per variant.
 */
public class ProductFamilyModel implements Serializable {

    private final String label;
    /**
     * Final and live: V4Mapper fills it in place.
     */
    private final List<ProductFamilyMemberModel> productFamilyMembers = new ArrayList<>();

    public ProductFamilyModel(final String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public List<ProductFamilyMemberModel> getProductFamilyMembers() {
        return productFamilyMembers;
    }
}
