/*
 * Gathers the scraping configuration for one listing page: selector lists for the title, the next
 * page, new products and search-not-found, plus a few URLs and nested configs for categories,
 * products, mini products, refinements and sorting. The lists are final and start empty, so
 * callers fill them through their getters. Every other reference stays null until its setter runs.
 */
package com.torroto.shops.wehkamp.mto.deprecated;

import com.torroto.jsoupselector.selector.SelectorRule;
import com.torroto.mto.ControlUrlMTO;
import com.torroto.mto.MaxMinRefinementMTO;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

public class PageMTO
{
    @Getter
    @Setter
    private CategoryMTO campaign;
    @Getter
    @Setter
    private CategoryMTO categories;
    @Getter
    @Setter
    private String clickUrl;
    @Getter
    private final List<ControlUrlMTO> controlUrls = new ArrayList<>();
    @Getter
    @Setter
    private MaxMinRefinementMTO maxMinRefinementMto;
    @Getter
    @Setter
    private MiniProductMTO miniProducts;
    @Getter
    private final List<SelectorRule> newProducts = new ArrayList<>();
    @Getter
    private final List<SelectorRule> nextPage = new ArrayList<>();
    @Getter
    @Setter
    private RefinementGroupMTO parameterizedSorting;
    @Getter
    @Setter
    private ProductMTO productDetail;
    /**
     * Stays 0 until setProductsPerPage is called, and Lombok names the getter getProductPerPage.
     */
    @Getter
    private int productPerPage;
    @Getter
    @Setter
    private ProductMTO products;
    @Getter
    @Setter
    private RefinementGroupMTO refinements;
    @Getter
    private final List<SelectorRule> searchNotFound = new ArrayList<>();
    @Getter
    @Setter
    private String searchUrl;
    @Getter
    @Setter
    private RefinementGroupMTO sorting;
    @Getter
    private final List<SelectorRule> title = new ArrayList<>();


    public PageMTO()
    {
    }

    public void setProductsPerPage(int productPerPage)
    {
        this.productPerPage = productPerPage;
    }
}
