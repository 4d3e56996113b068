/*
 * Collects what was parsed from one shop page: products, mini products, categories, campaign
 * entries, refinement and sorting groups, plus paging, title and search-not-found state. Every
 * collection is final and created up front, so its getter never returns null, and callers fill it
 * by adding to the returned list because no list setters exist. Whether another page follows is
 * derived from nextPageUrl rather than stored.
 */
package com.torroto.shops.wehkamp.dto;

import com.torroto.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class WehkampPageDTO {
    private final List<WehkampProductDTO> products = new ArrayList<WehkampProductDTO>();
    private String currentUrl;
    private final List<WehkampCategoryDTO> campaign = new ArrayList<WehkampCategoryDTO>();
    private final List<WehkampCategoryDTO> categories = new ArrayList<WehkampCategoryDTO>();
    private final List<WehkampRefinementGroupDTO> refinements = new ArrayList<WehkampRefinementGroupDTO>();
    private final List<WehkampRefinementGroupDTO> sorting = new ArrayList<WehkampRefinementGroupDTO>();
    private final List<MiniProduct> miniProducts = new ArrayList<MiniProduct>();
    /**
     * Stays 0 until setProductsPerPage is called.
     */
    private int productsPerPage;
    private boolean hasNextPage;
    private boolean searchNotFound;
    private String newProductsUrl;
    private String nextPageUrl;
    private String title;

    public WehkampPageDTO() {
        super();
    }

    public List<WehkampCategoryDTO> getCampaign() {
        return campaign;
    }

    public List<WehkampCategoryDTO> getCategories() {
        return categories;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public List<MiniProduct> getMiniProducts() {
        return miniProducts;
    }

    public String getNewProductsUrl() {
        return newProductsUrl;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public List<WehkampProductDTO> getProducts() {
        return products;
    }

    public int getProductsPerPage() {
        return productsPerPage;
    }

    public List<WehkampRefinementGroupDTO> getRefinements() {
        return refinements;
    }

    public List<WehkampRefinementGroupDTO> getSorting() {
        return sorting;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Derived from nextPageUrl, so setting that URL to null or an empty value makes this false;
     * the hasNextPage field plays no part.
     */
    public boolean isHasNextPage() {
        return !StringUtil.isEmpty(nextPageUrl);
    }

    public boolean isSearchNotFound() {
        return searchNotFound;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public void setNewProductsUrl(String newProductsUrl) {
        this.newProductsUrl = newProductsUrl;
    }

    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    public void setProductsPerPage(int productsPerPage) {
        this.productsPerPage = productsPerPage;
    }

    public void setSearchNotFound(boolean searchNotFound) {
        this.searchNotFound = searchNotFound;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
