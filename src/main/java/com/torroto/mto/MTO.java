/*
 * Abstract base holding the settings for one site: URLs, a user agent, a priority, a PageMTO
 * describing how pages are read, and lists of test inputs, prefilled cookies, parsable pages, menu
 * items and shop and mode categories. Collection fields are final, created empty and filled in
 * place through their getters. Scalar fields and page are set through setters and stay null, or 0
 * for prio, until then. No method here checks or combines the values.
 */
package com.torroto.mto;

import com.torroto.diagnose.TestInput;
import com.torroto.model.PrefilledCookies;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MTO {

    private final List<TestInput> testInput = new ArrayList<>();
    private final List<PrefilledCookies> prefilledCookies = new ArrayList<>();
    private final List<String> parsablePages = new ArrayList<>();
    /**
     * HashMap, so menu items come back in no fixed order, unlike the LinkedHashMap used by the
     * categories' id-name maps.
     */
    private final Map<String, String> menuItems = new HashMap<>();
    /**
     * This means com.torroto.mto.ShopCategory, the class in this package, not the one in
     * com.torroto.model.
     */
    private final List<ShopCategory> shopCategories = new ArrayList<>();
    /**
     * The same-package ModeCategory class, not the nested enum of that name inside ShopCategory.
     */
    private final List<ModeCategory> modeCategories = new ArrayList<>();
    private String rootUrl;
    private String searchUrl;
    private String clickUrl;
    private String checkoutConfirmUrl;
    private PageMTO page;
    private String userAgent;
    /**
     * Stays 0 when setPrio is never called.
     */
    private int prio;

    public String getCheckoutConfirmUrl() {
        return checkoutConfirmUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public Map<String, String> getMenuItems() {
        return menuItems;
    }

    public List<ModeCategory> getModeCategories() {
        return modeCategories;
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

    public void setRootUrl(String url) {
        this.rootUrl = url;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
