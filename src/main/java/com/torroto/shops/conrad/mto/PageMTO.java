/*
 * Deprecated holder for the selector configuration of one shop page. It holds the rule lists for
 * the page title and the next-page link, the product list and product detail groups, categories,
 * sorting, refinements, control URLs and the click URL template. The three list fields are final,
 * start empty, and are filled through their getters. The remaining fields stay null until their
 * setters run.
 */
package com.torroto.shops.conrad.mto;

import com.torroto.jsoupselector.selector.SelectorRule;
import com.torroto.mto.ControlUrlMTO;
import com.torroto.mto.RefinementGroupMTO;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class PageMTO{
   
    private final List<SelectorRule> title = new ArrayList<SelectorRule>() ;
    /**
     * No setter exists, and MTOGenerator adds nothing here, so it stays empty in that
     * configuration.
     */
    private final List<ControlUrlMTO> controlUrls = new ArrayList<ControlUrlMTO>() ;
	private final List<SelectorRule> nextPage = new ArrayList<SelectorRule>() ;  
	/**
	 * The product detail uses the same ProductListMTO type as the product list, with a different
	 * root and different rules.
	 */
	private ProductListMTO productDetail ;
	private CategoryMTO categories ;
	private ProductListMTO products ;
	private RefinementGroupMTO refinements ;
	/**
	 * Sorting reuses CategoryMTO: id, name and selected flag per option.
	 */
	private CategoryMTO sorting;
	private String clickUrl ;
	
	public CategoryMTO getCategories() {
        return this.categories;
    }

    public String getClickUrl() {
        return this.clickUrl;
    }

    public List<ControlUrlMTO> getControlUrls() {
        return this.controlUrls;
    }

    public List<SelectorRule> getNextPage() {
        return this.nextPage;
    }

    public ProductListMTO getProductDetail() {
        return this.productDetail;
    }

    public ProductListMTO getProducts() {
        return this.products;
    }

    public RefinementGroupMTO getRefinements() {
        return this.refinements;
    }

    public CategoryMTO getSorting() {
        return this.sorting;
    }

    public List<SelectorRule> getTitle() {
        return this.title;
    }

    public void setCategories(CategoryMTO categories) {
        this.categories = categories;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setProductDetail(ProductListMTO productDetail) {
        this.productDetail = productDetail;
    }

    public void setProducts(ProductListMTO products) {
        this.products = products;
    }

    public void setRefinements(RefinementGroupMTO refinements) {
        this.refinements = refinements;
    }

    public void setSorting(CategoryMTO sorting) {
        this.sorting = sorting;
    }

}
