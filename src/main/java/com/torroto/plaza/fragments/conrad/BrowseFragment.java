/*
 * Browse screen for Shop.CONRAD that only names its action and owner. It does not override
 * loadFirstPage, so the inherited first-page load applies.
 */
package com.torroto.plaza.fragments.conrad;

import com.torroto.plaza.fragments.BaseScrapedBrowseFragment;
import com.torroto.shops.Shop;

public class BrowseFragment extends BaseScrapedBrowseFragment {
    public static final String ACTION = "CONRAD_BROWSE";
    public static final Shop OWNER = Shop.CONRAD;

    @Override
    protected String getAction() {
        return BrowseFragment.ACTION;
    }

    @Override
    protected Shop getOwner() {
        return OWNER;
    }

}
