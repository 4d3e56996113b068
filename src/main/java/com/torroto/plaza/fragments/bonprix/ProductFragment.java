/*
 * Product detail screen bound to Shop.BONPRIX.
 */
package com.torroto.plaza.fragments.bonprix;

import com.torroto.plaza.fragments.BaseScrapedProductDetailFragment;
import com.torroto.shops.Shop;

public class ProductFragment extends BaseScrapedProductDetailFragment {

    public static Shop OWNER = Shop.BONPRIX;
    /**
     * Needs OWNER to be initialized first, because statics run in order; the result is
     * BONPRIX_PRODUCT.
     */
    public static final String ACTION = OWNER.name() + "_PRODUCT";

    @Override
    public Shop getOwner() {
        return OWNER;
    }

}
