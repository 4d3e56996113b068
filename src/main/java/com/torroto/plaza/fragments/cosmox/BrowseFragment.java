/*
 * Browse screen for Shop.COSMOX that builds its first page itself. After the owner's campaign is
 * requested, the Cosmox DAO's shop list becomes the categories of a new page, which is then handed
 * to populate.
 */
package com.torroto.plaza.fragments.cosmox;

import com.torroto.model.PageModel;
import com.torroto.model.RefinementModel;
import com.torroto.plaza.fragments.BaseScrapedBrowseFragment;
import com.torroto.shops.Shop;
import com.torroto.shops.cosmox.dao.CosmoxDao;
import com.torroto.utils.ShopHelper;

import java.util.List;

public class BrowseFragment extends BaseScrapedBrowseFragment {
    public static final String ACTION = "COSMOX_BROWSE";
    public static final Shop OWNER = Shop.COSMOX;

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
        // The cast holds only if ShopHelper returns a CosmoxDao for COSMOX; otherwise a
        // ClassCastException is thrown here.
        CosmoxDao cosmoxDao = (CosmoxDao) ShopHelper.getDao(OWNER);
        List<RefinementModel> shops = cosmoxDao.getShops();
        PageModel shopsFirstPage = new PageModel();
        shopsFirstPage.getCategories().addAll(shops);
        populate(shopsFirstPage);
    }

}
