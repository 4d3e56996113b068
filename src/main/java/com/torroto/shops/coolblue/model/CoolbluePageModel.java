/*
 * Extends the base page model with a list of category refinements, created with the object and
 * handed out directly for callers to fill, plus a replaceable shops model.
 */
package com.torroto.shops.coolblue.model;

import com.torroto.model.PageModel;
import com.torroto.model.RefinementModel;

import java.util.ArrayList;
import java.util.List;

public class CoolbluePageModel extends PageModel{
    private final List<RefinementModel> categoryShops = new ArrayList<>();
    private ShopsModel shops;

    public List<RefinementModel> getCategoryShops() {
        return categoryShops;
    }

    public ShopsModel getShops() {
        return shops;
    }

    public void setShops(ShopsModel shops) {
        this.shops = shops;
    }
}
