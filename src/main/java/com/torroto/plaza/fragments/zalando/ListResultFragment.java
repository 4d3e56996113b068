/*
 * List-result screen bound to Shop.ZALANDO. Only the owner is overridden, so everything else is
 * inherited from ScrapeBasedListResultFragment.
 */
package com.torroto.plaza.fragments.zalando;

import com.torroto.plaza.fragments.ScrapeBasedListResultFragment;
import com.torroto.shops.Shop;

public class ListResultFragment extends ScrapeBasedListResultFragment {
    public static final String ACTION = "ZALANDO_LIST_RESULT";
    private static Shop OWNER = Shop.ZALANDO;

    /* (non-Javadoc)
     * @see com.torroto.plaza.fragments.ScrapeBasedListResultFragment#getOwner()
     */
    @Override
    public Shop getOwner() {
        return OWNER;
    }

}
