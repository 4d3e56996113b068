/*
 * Product detail screen bound to Shop.COSMOX, with the fixed action key COSMOX_PRODUCT and all
 * other behaviour inherited.
 */
package com.torroto.plaza.fragments.cosmox;

import com.torroto.plaza.fragments.BaseScrapedProductDetailFragment;
import com.torroto.shops.Shop;

public class ProductFragment extends BaseScrapedProductDetailFragment {
    public static final String ACTION = "COSMOX_PRODUCT";
    public static Shop OWNER = Shop.COSMOX;

    @Override
    public Shop getOwner() {

        return OWNER;
    }



}
