/*
 * Browse screen for Shop.WEHKAMP that only supplies its action key and owner, leaving the
 * first-page load to the inherited implementation.
 */
package com.torroto.plaza.fragments.wehkamp;

import com.torroto.plaza.fragments.BaseScrapedBrowseFragment;
import com.torroto.shops.Shop;

public class BrowseFragment extends BaseScrapedBrowseFragment {
    public static final String ACTION = "WEHKAMP_BROWSE";
    public static final Shop OWNER = Shop.WEHKAMP;

    @Override
    protected String getAction() {
        return ACTION;
    }

    @Override
    protected Shop getOwner() {
        return OWNER;
    }

}
