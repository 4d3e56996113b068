/*
 * Browse screen for Shop.EUROFLORIST that only names its action and owner. Without a loadFirstPage
 * override, the inherited first-page load is used.
 */
package com.torroto.plaza.fragments.euroFlorist;

import com.torroto.plaza.fragments.BaseScrapedBrowseFragment;
import com.torroto.shops.Shop;

public class BrowseFragment extends BaseScrapedBrowseFragment {
    public static final String ACTION = "EUROFLORIST_BROWSE";
    public static final Shop OWNER = Shop.EUROFLORIST;

    @Override
    protected String getAction() {
        return ACTION;
    }

    @Override
    protected Shop getOwner() {
        return OWNER;
    }

}
