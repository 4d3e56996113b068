/*
 * Product detail screen bound to Shop.COOLBLUE. getOwner is the only override, so all other
 * behaviour is inherited.
 */
package com.torroto.plaza.fragments.coolblue;

import com.torroto.plaza.fragments.BaseScrapedProductDetailFragment;
import com.torroto.shops.Shop;

public class ProductFragment extends BaseScrapedProductDetailFragment {
    public static final String ACTION = "COOLBLUE_PRODUCT";
    public static Shop OWNER = Shop.COOLBLUE;

    @Override
    public Shop getOwner() {

        return OWNER;
    }
}
