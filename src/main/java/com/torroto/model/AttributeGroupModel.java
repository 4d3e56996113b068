package com.torroto.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of specification rows of a product.
 */
public class AttributeGroupModel implements Serializable {

    /**
     * Final and without a setter. The getter returns the live list, which callers fill in place.
     */
    private final List<EntityModel> attributes = new ArrayList<>();

    public List<EntityModel> getAttributes() {
        return attributes;
    }
}
