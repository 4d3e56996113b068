/*
 * Serializable result of reading one page. It holds the page URL, title and headers, the next-page
 * and new-products links, one product detail, and lists of products, categories, campaigns,
 * refinements and sorting options. The list fields are final, start empty and have no setters, so
 * callers fill them through the getters. The scalar fields are set one by one.
 */
package com.torroto.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageModel implements Serializable {

    private String currentUrl;
    /**
     * Each list is created once here and shared with every caller of its getter. Changes made
     * through the returned list change this page.
     */
    private final List<RefinementModel> campaign = new ArrayList<>();
    private final List<RefinementModel> categories = new ArrayList<>();
    private boolean hasNextPage;

    /**
     * Unlike the lists, this map can be replaced, or set to null, through setHeaders.
     */
    private Map<String, String> headers = new HashMap<>();

    private String newProductsUrl;

    private String nextPageUrl;

    private ProductModel productDetail;
    private final List<ProductModel> products = new ArrayList<>();
    /**
     * Stays 0 until set; hasNextPage and searchNotFound likewise stay false until set.
     */
    private int productsPerPage;
    private final List<CategoryModel> refinements = new ArrayList<>();

    private boolean searchNotFound;
    private final List<CategoryModel> sorting = new ArrayList<>();

    private String title;

    public List<RefinementModel> getCampaign() {
        return campaign;
    }

    public List<RefinementModel> getCategories() {
        return categories;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getNewProductsUrl() {
        return newProductsUrl;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public ProductModel getProductDetail() {
        return productDetail;
    }

    public List<ProductModel> getProducts() {
        return this.products;
    }

    public int getProductsPerPage() {
        return productsPerPage;
    }

    public List<CategoryModel> getRefinements() {
        return refinements;
    }

    public List<CategoryModel> getSorting() {
        return sorting;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public boolean isSearchNotFound() {
        return searchNotFound;
    }

    public void setCurrentUrl(final String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public void setHasNextPage(final boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public void setHeaders(final Map<String, String> headers) {
        this.headers = headers;
    }

    public void setNewProductsUrl(final String newProductsUrl) {
        this.newProductsUrl = newProductsUrl;
    }

    public void setNextPageUrl(final String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    public void setProductDetail(final ProductModel productDetail) {
        this.productDetail = productDetail;
    }

    public void setProductsPerPage(final int productsPerPage) {
        this.productsPerPage = productsPerPage;
    }

    public void setSearchNotFound(final boolean searchNotFound) {
        this.searchNotFound = searchNotFound;
    }

    public void setTitle(final String title) {
        this.title = title;
    }
}
