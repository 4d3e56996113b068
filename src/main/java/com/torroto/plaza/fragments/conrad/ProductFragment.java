/*
 * Product detail screen bound to Shop.CONRAD. getOwner is its only override, so all other
 * behaviour comes from the base class.
 */
package com.torroto.plaza.fragments.conrad;

import com.torroto.plaza.fragments.BaseScrapedProductDetailFragment;
import com.torroto.shops.Shop;

public class ProductFragment extends BaseScrapedProductDetailFragment {
    public static final String ACTION = "CONRAD_PRODUCT";
    private static final Shop OWNER = Shop.CONRAD;

    @Override
    public Shop getOwner() {

        return OWNER;
    }
}
