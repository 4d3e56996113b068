/*
 * Deprecated set of selector rule lists that describes one product entry; MTOGenerator uses it for
 * both list items and the detail page. The constructor stores the given root rules as the CSS
 * query and creates every other rule list empty. Callers add rules through the getters. Only specs
 * has a setter, and it stays null until that setter is called.
 */
package com.torroto.shops.conrad.mto;

import com.torroto.jsoupselector.selector.SelectorRule;
import com.torroto.mto.SpecsMTO;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ProductListMTO {
    protected final List<SelectorRule> availability ;

    protected final List<SelectorRule> description ;
    protected final List<SelectorRule> id ;
    protected final List<SelectorRule> imageUrl ;
    protected final List<SelectorRule> listPrice ;

    protected final List<SelectorRule> price ;
    protected final List<SelectorRule> rating ;
    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through here;
     * null is accepted without a check.
     */
    private final List<SelectorRule> cssQuery;
    private SpecsMTO specs ;
    /**
     * No rules are added to this list in MTOGenerator, so it stays empty there.
     */
    protected final List<SelectorRule> subTitle;

    protected final List<SelectorRule> title;
    /**
     * Every rule list except the root query starts empty here, so getters never return null for
     * them.
     */
    public ProductListMTO(List<SelectorRule>  pageRootNode) {
        this.description = new ArrayList<SelectorRule>() ;
        this.subTitle = new ArrayList<SelectorRule>() ;
        this.title = new ArrayList<SelectorRule>() ;
        this.imageUrl = new ArrayList<SelectorRule>() ;
        this.rating = new ArrayList<SelectorRule>() ;
        this.availability = new ArrayList<SelectorRule>() ;
        this.price = new ArrayList<SelectorRule>() ;
        this.listPrice = new ArrayList<SelectorRule>() ;
        this.id = new ArrayList<SelectorRule>() ;
    	this.cssQuery = pageRootNode ;
     }

	public List<SelectorRule>  getAvailability() {
        return this.availability;
    }

	public List<SelectorRule> getCssQuery() {
		return this.cssQuery;
	}

	public List<SelectorRule>  getDescription() {
        return this.description;
    }

	public List<SelectorRule>  getId() {
        return this.id;
    }

	public List<SelectorRule>  getImageUrl() {
        return this.imageUrl;
    }

	public List<SelectorRule>  getListPrice() {
        return this.listPrice;
    }

	public List<SelectorRule>  getPrice() {
        return this.price;
    }

	public List<SelectorRule>  getRating() {
        return this.rating;
    }

    public SpecsMTO getSpecs() {
		return this.specs;
	}

	public List<SelectorRule>  getSubTitle() {
        return this.subTitle;
    }

	public List<SelectorRule>  getTitle() {
        return this.title;
    }

    public void setSpecs(SpecsMTO specs) {
		this.specs = specs;
	}

}
