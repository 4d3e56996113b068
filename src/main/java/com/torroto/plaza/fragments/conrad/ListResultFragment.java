/*
 * List-result screen bound to Shop.CONRAD. The action key is a fixed literal, so it does not
 * depend on the order in which OWNER is initialized.
 */
package com.torroto.plaza.fragments.conrad;

import com.torroto.plaza.fragments.ScrapeBasedListResultFragment;
import com.torroto.shops.Shop;

public class ListResultFragment extends ScrapeBasedListResultFragment {
    public static final String ACTION = "CONRAD_LIST_RESULT";
    private static Shop OWNER = Shop.CONRAD;

    /* (non-Javadoc)
     * @see com.torroto.plaza.fragments.ScrapeBasedListResultFragment#getOwner()
     */
    @Override
    public Shop getOwner() {
        return OWNER;
    }

}
