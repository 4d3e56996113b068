/*
 * List-result screen bound to Shop.EUROFLORIST. getOwner is the only override, so all other list
 * behaviour comes from ScrapeBasedListResultFragment.
 */
package com.torroto.plaza.fragments.euroFlorist;

import com.torroto.plaza.fragments.ScrapeBasedListResultFragment;
import com.torroto.shops.Shop;

public class ListResultFragment extends ScrapeBasedListResultFragment {
    public static final String ACTION = "EUROFLORIST_LIST_RESULT";
    private static Shop OWNER = Shop.EUROFLORIST;

    /* (non-Javadoc)
     * @see com.torroto.plaza.fragments.ScrapeBasedListResultFragment#getOwner()
     */
    @Override
    public Shop getOwner() {
        return OWNER;
    }

}
