/*
 * Describes how to read a site's pages as a tree of selector rule holders: single refinements,
 * refinement groups, a shop description, product list and product detail rules, next-page rules,
 * headers and a table of shops. MTO holds one instance through setPage. Object-typed fields stay
 * null until their setters are called, and productPerPage stays 0. The final collections start
 * empty and are filled in place through their getters, so all callers share one instance of each.
 */
package com.torroto.mto;

import com.torroto.jsoupselector.selector.SelectorRule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PageMTO {
    private RefinementMTO categories;
    private RefinementMTO categoryShop;
    /**
     * Plain sorting uses one RefinementMTO, while parameterizedSorting below is a whole
     * RefinementGroupMTO with its own id, name and nested refinements.
     */
    private RefinementMTO sorting;
    private RefinementGroupMTO parameterizedSorting;
    private RefinementMTO accessories;
    /**
     * refinements and refinementLinks share the RefinementGroupMTO type; nothing here ties them to
     * each other or to categories.
     */
    private RefinementGroupMTO refinements;
    private RefinementGroupMTO refinementLinks;
    private ShopMTO shop;
    private ProductListMTO productList;
    private ProductDetailMTO productDetail;
    private int productPerPage;
    private final List<SelectorRule> nextPage = new ArrayList<>();
    /**
     * LinkedHashMap, so shops iterate in the order they were put.
     */
    private final Map<String, String> shops = new LinkedHashMap<>();
    private final List<Link> shopLinks = new ArrayList<>();
    /**
     * Each header is one KeyValuePairMto, a pair of key and value rule lists.
     */
    private final List<KeyValuePairMto> headers = new ArrayList<>();

    public RefinementMTO getAccessories() {
        return accessories;
    }

    public RefinementMTO getCategories() {
        return categories;
    }

    public RefinementMTO getCategoryShop() {
        return categoryShop;
    }

    public List<KeyValuePairMto> getHeaders() {
        return headers;
    }

    public List<SelectorRule> getNextPage() {
        return nextPage;
    }

    public RefinementGroupMTO getParameterizedSorting() {
        return parameterizedSorting;
    }

    public ProductDetailMTO getProductDetail() {
        return productDetail;
    }

    public ProductListMTO getProductList() {
        return productList;
    }

    public int getProductPerPage() {
        return productPerPage;
    }

    public RefinementGroupMTO getRefinementLinks() {
        return refinementLinks;
    }

    public RefinementGroupMTO getRefinements() {
        return refinements;
    }

    public ShopMTO getShop() {
        return shop;
    }

    public List<Link> getShopLinks() {
        return shopLinks;
    }

    public Map<String, String> getShops() {
        return shops;
    }

    public RefinementMTO getSorting() {
        return sorting;
    }

    public void setAccessories(RefinementMTO accessories) {
        this.accessories = accessories;
    }

    public void setCategories(RefinementMTO categories) {
        this.categories = categories;
    }

    public void setCategoryShop(RefinementMTO categoryShop) {
        this.categoryShop = categoryShop;
    }

    public void setParameterizedSorting(RefinementGroupMTO parameterizedSorting) {
        this.parameterizedSorting = parameterizedSorting;
    }

    public void setProductDetail(ProductDetailMTO productDetail) {
        this.productDetail = productDetail;
    }

    public void setProductList(ProductListMTO productList) {
        this.productList = productList;
    }

    public void setProductPerPage(int productPerPage) {
        this.productPerPage = productPerPage;
    }

    public void setRefinementLinks(RefinementGroupMTO refinementLinks) {
        this.refinementLinks = refinementLinks;
    }

    public void setRefinements(RefinementGroupMTO refinements) {
        this.refinements = refinements;
    }

    public void setShop(ShopMTO shop) {
        this.shop = shop;
    }

    public void setSorting(RefinementMTO sorting) {
        this.sorting = sorting;
    }
}
