/*
 * List-result screen bound to Shop.COSMOX. Only the owner is overridden, so everything else is
 * inherited from ScrapeBasedListResultFragment.
 */
package com.torroto.plaza.fragments.cosmox;

import com.torroto.plaza.fragments.ScrapeBasedListResultFragment;
import com.torroto.shops.Shop;

public class ListResultFragment extends ScrapeBasedListResultFragment {
    public static final String ACTION = "COSMOX_LIST_RESULT";
    private static Shop OWNER = Shop.COSMOX;

    /* (non-Javadoc)
     * @see com.torroto.plaza.fragments.ScrapeBasedListResultFragment#getOwner()
     */
    @Override
    public Shop getOwner() {
        return OWNER;
    }

}
