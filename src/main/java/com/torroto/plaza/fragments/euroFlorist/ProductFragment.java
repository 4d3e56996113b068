/*
 * Product detail screen bound to Shop.EUROFLORIST, with all other behaviour inherited from the
 * scraped product base.
 */
package com.torroto.plaza.fragments.euroFlorist;

import com.torroto.plaza.fragments.BaseScrapedProductDetailFragment;
import com.torroto.shops.Shop;

public class ProductFragment extends BaseScrapedProductDetailFragment {
    public static final String ACTION = "EUROFLORIST_PRODUCT";
    public static Shop OWNER = Shop.EUROFLORIST;

    @Override
    public Shop getOwner() {

        return OWNER;
    }
}
