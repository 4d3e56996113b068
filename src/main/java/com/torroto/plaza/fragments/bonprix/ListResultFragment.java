/*
 * List-result screen bound to Shop.BONPRIX.
 */
package com.torroto.plaza.fragments.bonprix;

import com.torroto.plaza.fragments.ScrapeBasedListResultFragment;
import com.torroto.shops.Shop;

public class ListResultFragment extends ScrapeBasedListResultFragment {
    private static Shop OWNER = Shop.BONPRIX;
    /**
     * Declared after OWNER so that OWNER is already set when it is read here; the value is
     * BONPRIX_LIST_RESULT.
     */
    public static final String ACTION = OWNER.name() + "_LIST_RESULT";

    @Override
    public Shop getOwner() {
        return OWNER;
    }
}
