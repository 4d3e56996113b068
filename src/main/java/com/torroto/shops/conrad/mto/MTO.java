/*
 * Plain configuration holder for one shop. Scalar URLs and settings have setters, while the
 * collections are final, created empty, and filled in place through the getters that return them.
 * The page selector setup lives in a PageMTO, and the click URL is read from there.
 */
package com.torroto.shops.conrad.mto;

import com.torroto.diagnose.TestInput;
import com.torroto.model.PrefilledCookies;
import com.torroto.mto.ShopCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MTO {

    private String basketUrl;
    private String checkoutConfirmUrl;
    private String clickUrl;
    /**
     * A HashMap, so iteration need not follow insertion order, and putting an existing label
     * replaces its URL.
     */
    private final Map<String, String> menuItems = new HashMap<String, String>();
    /**
     * These final lists have no setters; callers add entries to the list that the getter returns.
     */
    private final List<String> openPageUrl = new ArrayList<String>();
    private PageMTO page;
    private final List<String> parsablePages = new ArrayList<String>();
    private final List<PrefilledCookies> prefilledCookies = new ArrayList<PrefilledCookies>();
    /**
     * Stays 0 unless setPrio is called.
     */
    private int prio;
    private String rootUrl;
    private String searchUrl;
    private final List<ShopCategory> shopCategories = new ArrayList<ShopCategory>();
    private final List<TestInput> testInput = new ArrayList<TestInput>();
    private String userAgent;

    public String getBasketUrl() {
        return basketUrl;
    }

    public String getCheckoutConfirmUrl() {
        return checkoutConfirmUrl;
    }

    /**
     * Reads the click URL from the page, not from the clickUrl field written by setClickUrl.
     * setPage must have run first, or this throws NullPointerException.
     */
    public String getClickUrl() {
       return this.page.getClickUrl();
    }

    public Map<String, String> getMenuItems() {
        return menuItems;
    }

    public List<String> getOpenPageUrl() {
        return openPageUrl;
    }

    public PageMTO getPage() {
        return page;
    }

    public List<String> getParsablePages() {
        return parsablePages;
    }

    public List<PrefilledCookies> getPrefilledCookies() {
        return prefilledCookies;
    }

    public int getPrio() {
        return prio;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public List<ShopCategory> getShopCategories() {
        return shopCategories;
    }

    public List<TestInput> getTestInput() {
        return testInput;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setBasketUrl(String basketUrl) {
        this.basketUrl = basketUrl;
    }

    public void setCheckoutConfirmUrl(String checkoutConfirmUrl) {
        this.checkoutConfirmUrl = checkoutConfirmUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setPage(PageMTO page) {
        this.page = page;
    }

    public void setPrio(int prio) {
        this.prio = prio;
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }


}
