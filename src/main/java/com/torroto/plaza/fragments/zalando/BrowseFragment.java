/*
 * Browse screen for Shop.ZALANDO that builds its first page itself. After the owner's campaign is
 * requested, the Zalando DAO's shop list becomes the categories of a new page, which is then
 * handed to populate.
 */
package com.torroto.plaza.fragments.zalando;

import com.torroto.model.PageModel;
import com.torroto.model.RefinementModel;
import com.torroto.plaza.fragments.BaseScrapedBrowseFragment;
import com.torroto.shops.Shop;
import com.torroto.shops.zalando.dao.ZalandoDao;
import com.torroto.utils.ShopHelper;

import java.util.List;

public class BrowseFragment extends BaseScrapedBrowseFragment {
    public static final String ACTION = "ZALANDO_BROWSE";
    public static final Shop OWNER = Shop.ZALANDO;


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
        // The cast holds only if ShopHelper returns a ZalandoDao for ZALANDO; otherwise a
        // ClassCastException is thrown here.
        ZalandoDao zalandoDao = (ZalandoDao) ShopHelper.getDao(OWNER);
        List<RefinementModel> shops = zalandoDao.getShops();
        PageModel shopsFirstPage = new PageModel();
        shopsFirstPage.getCategories().addAll(shops);
        populate(shopsFirstPage);
    }

}
