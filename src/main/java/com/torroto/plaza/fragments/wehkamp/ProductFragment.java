/*
 * Product detail screen bound to Shop.WEHKAMP, with all other behaviour inherited from the scraped
 * product base.
 */
package com.torroto.plaza.fragments.wehkamp;

import com.torroto.plaza.fragments.BaseScrapedProductDetailFragment;
import com.torroto.shops.Shop;

public class ProductFragment extends BaseScrapedProductDetailFragment {
    public static final String ACTION = "WEHKAMP_PRODUCT";
    private static final Shop OWNER = Shop.WEHKAMP;

    @Override
    public Shop getOwner() {
        return OWNER;
    }

}
