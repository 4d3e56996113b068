/*
 * Browse screen for Shop.COOLBLUE whose first page is not built from a shop list. After the
 * owner's campaign is requested, a list-result load is started with the shops URL supplied by the
 * Coolblue DAO.
 */
package com.torroto.plaza.fragments.coolblue;

import com.torroto.plaza.fragments.BaseScrapedBrowseFragment;
import com.torroto.shops.Shop;
import com.torroto.shops.coolblue.dao.CoolblueDao;

/**
 * Browse screen for Shop.COOLBLUE; cosmox.BrowseFragment covers COSMOX.
 */
public class BrowseFragment extends BaseScrapedBrowseFragment {
    public static final String ACTION = "COOLBLUE_BROWSE";
    public static final Shop OWNER = Shop.COOLBLUE;

    @Override
    protected String getAction() {
        return ACTION;
    }

    @Override
    protected Shop getOwner() {
        return OWNER;
    }

    @Override
    protected void loadFirstPage() {
        loadCampaign(getOwner());
        // The DAO is obtained through its static getInstance rather than ShopHelper, so no cast is
        // needed.
        CoolblueDao dao = CoolblueDao.getInstance();
        loadListResult(dao.getShopsUrl());
    }

}
