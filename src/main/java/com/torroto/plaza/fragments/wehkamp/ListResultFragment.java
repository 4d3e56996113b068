/*
 * List-result screen bound to Shop.WEHKAMP. The action key is a literal, and getOwner is the only
 * override of ScrapeBasedListResultFragment.
 */
package com.torroto.plaza.fragments.wehkamp;

import com.torroto.plaza.fragments.ScrapeBasedListResultFragment;
import com.torroto.shops.Shop;

public class ListResultFragment extends ScrapeBasedListResultFragment {
    public static final String ACTION = "WEHKAMP_LIST_RESULT";
    private static Shop OWNER = Shop.WEHKAMP;

    /* (non-Javadoc)
     * @see com.torroto.plaza.fragments.ScrapeBasedListResultFragment#getOwner()
     */
    @Override
    public Shop getOwner() {
        return OWNER;
    }

}
