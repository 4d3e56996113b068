package com.torroto.plaza.fragments.coolblue;

import com.torroto.plaza.fragments.ScrapeBasedListResultFragment;
import com.torroto.shops.Shop;

/**
 * List results for Shop.COOLBLUE; cosmox.ListResultFragment is the COSMOX counterpart.
 */
public class ListResultFragment extends ScrapeBasedListResultFragment {
    public static final String ACTION = "COOLBLUE_LIST_RESULT";
    private static Shop OWNER = Shop.COOLBLUE;

    /* (non-Javadoc)
     * @see com.torroto.plaza.fragments.ScrapeBasedListResultFragment#getOwner()
     */
    @Override
    public Shop getOwner() {
        return OWNER;
    }

}
