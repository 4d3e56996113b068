/*
 * Product detail screen bound to Shop.ZALANDO, with the fixed action key ZALANDO_PRODUCT and all
 * other behaviour inherited.
 */
package com.torroto.plaza.fragments.zalando;

import com.torroto.plaza.fragments.BaseScrapedProductDetailFragment;
import com.torroto.shops.Shop;

public class ProductFragment extends BaseScrapedProductDetailFragment {
    public static final String ACTION = "ZALANDO_PRODUCT";
    public static Shop OWNER = Shop.ZALANDO;

    @Override
    public Shop getOwner() {

        return OWNER;
    }

}
