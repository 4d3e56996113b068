/*
 * Holds one shop's configuration: its URLs, user agent and priority, the page and product selector
 * configs from this package, and lists of categories, parsable pages, prefilled cookies and test
 * input. The lists are final and start empty, so they are filled through their getters. Strings
 * and nested configs stay null, and prio stays 0, until set. getMenuItems turns four of the URLs
 * into a labelled map on demand.
 */
package com.torroto.shops.wehkamp.mto.deprecated;

import com.torroto.diagnose.TestInput;
import com.torroto.model.PrefilledCookies;
import com.torroto.mto.ModeCategory;
import com.torroto.mto.ShopCategory;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WehkampMTO
{
    private final Map<String, String> menuItems = new HashMap<>();
    @Getter
    private final List<ModeCategory> modeCategories = new ArrayList<>();
    @Getter
    private final List<String> parsablePages = new ArrayList<>();
    @Getter
    private final List<PrefilledCookies> prefilledCookies = new ArrayList<>();
    @Getter
    private final List<ShopCategory> shopCategories = new ArrayList<>();
    @Getter
    private final List<TestInput> testInput = new ArrayList<>();
    @Getter
    private String basketUrl;
    @Getter
    @Setter
    private String checkoutConfirmUrl;
    @Getter
    @Setter
    private String clickUrl;
    @Getter
    @Setter
    private String orderHistoryUrl;
    @Getter
    private PageMTO page;
    @Getter
    private int prio;
    @Getter
    private ProductMTO product;
    @Getter
    @Setter
    private String rootUrl;
    @Getter
    @Setter
    private String searchUrl;
    @Getter
    @Setter
    private String serviceUrl;
    @Getter
    @Setter
    private String userAgent;
    @Getter
    private String wishListUrl;


    // Builds a fresh menu from the current URLs on every call
    public Map<String, String> getMenuItems()
    {
        // Double-brace initialization creates an anonymous HashMap subclass whose initializer
        // block runs the puts; the subclass keeps a reference to this WehkampMTO.
        return new HashMap<String, String>()
        {
            {
                // Values are read at call time and may be null if a URL was never set, since
                // HashMap accepts null values; editing the returned map does not change this
                // object.
                put("Winkelwagentje", WehkampMTO.this.getBasketUrl());
                put("Verlanglijstje", WehkampMTO.this.getWishListUrl());
                put("Bestellingen", WehkampMTO.this.getOrderHistoryUrl());
                put("Klantenservice", WehkampMTO.this.getServiceUrl());
            }
        };
    }

    public void setBasketUrl(String basketUrl)
    {
        this.basketUrl = basketUrl;
    }

    public void setPage(PageMTO page)
    {
        this.page = page;
    }

    public void setPrio(int prio)
    {
        this.prio = prio;
    }

    public void setProduct(ProductMTO product)
    {
        this.product = product;
    }

    public void setWishListUrl(String wishListUrl)
    {
        this.wishListUrl = wishListUrl;
    }
}
