/*
 * Holds shop refinements grouped under string keys in a map created with the object, plus one
 * category refinement set separately.
 */
package com.torroto.shops.coolblue.model;

import com.torroto.model.RefinementModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopsModel {
    private final Map<String, List<RefinementModel>> shops = new HashMap<>();
    private RefinementModel categoryShop;

    public Map<String, List<RefinementModel>> getShops() {
        return shops;
    }

    public void setCategoryShop(RefinementModel categoryShop) {
        this.categoryShop = categoryShop;
    }
}
