/*
 * Browse screen for Shop.BONPRIX that builds its first page itself. After the owner's campaign is
 * requested, the shop list from the Bonprix DAO becomes the categories of a new page, and that
 * page is handed to populate.
 */
package com.torroto.plaza.fragments.bonprix;

import com.torroto.model.PageModel;
import com.torroto.model.RefinementModel;
import com.torroto.plaza.fragments.BaseScrapedBrowseFragment;
import com.torroto.shops.Shop;
import com.torroto.shops.bonprix.dao.BonprixDao;
import com.torroto.utils.ShopHelper;

import java.util.List;

public class BrowseFragment extends BaseScrapedBrowseFragment {
    public static final Shop OWNER = Shop.BONPRIX;
    /**
     * Must stay below OWNER, because static fields initialize in order; the result is
     * BONPRIX_BROWSE.
     */
    public static final String ACTION = OWNER.name() + "_BROWSE";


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
        BonprixDao bonprixDao = (BonprixDao) ShopHelper.getDao(OWNER);
        List<RefinementModel> shops = bonprixDao.getShops();
        PageModel shopsFirstPage = new PageModel();
        shopsFirstPage.getCategories().addAll(shops);
        populate(shopsFirstPage);
    }

}
