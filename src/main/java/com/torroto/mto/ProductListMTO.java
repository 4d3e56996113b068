/*
 * Lists the selector rules for reading products from a list page. cssQuery is kept as passed to
 * the constructor, and each other list is final, created empty and filled in place through its
 * getter. Unlike ProductDetailMTO, it has hasNextPage rules, no setter at all, and only private
 * fields.
 */
package com.torroto.mto;

import com.torroto.jsoupselector.selector.SelectorRule;

import java.util.ArrayList;
import java.util.List;

public class ProductListMTO {
	private final List<SelectorRule> cssQuery;
	private final List<SelectorRule> id = new ArrayList<>();
	private final List<SelectorRule> title = new ArrayList<>();
	private final List<SelectorRule> subTitle = new ArrayList<>();
	private final List<SelectorRule> imageUrl = new ArrayList<>();
	private final List<SelectorRule> rating = new ArrayList<>();
	private final List<SelectorRule> availability = new ArrayList<>();
	private final List<SelectorRule> price = new ArrayList<>();
	private final List<SelectorRule> listPrice = new ArrayList<>();
	private final List<SelectorRule> stampText = new ArrayList<>();
	/**
	 * Kept apart from PageMTO's nextPage rules; both are plain rule lists and nothing here links
	 * them.
	 */
	private final List<SelectorRule> hasNextPage = new ArrayList<>();
	private final List<SelectorRule> stampUrl = new ArrayList<>();
	
	public ProductListMTO(List<SelectorRule> cssQuery) {
		this.cssQuery = cssQuery;
	}

	public List<SelectorRule> getAvailability() {
		return availability;
	}

	public List<SelectorRule> getCssQuery() {
		return cssQuery;
	}
	
	public List<SelectorRule> getHasNextPage() {
		return hasNextPage;
	}
	
	public List<SelectorRule> getId() {
		return id;
	}
	
	public List<SelectorRule> getImageUrl() {
		return imageUrl;
	}
	
	public List<SelectorRule> getListPrice() {
		return listPrice;
	}
	
	public List<SelectorRule> getPrice() {
		return price;
	}
	
	public List<SelectorRule> getRating() {
		return rating;
	}

	public List<SelectorRule> getStampText() {
		// The field is final and assigned at construction, so this returns the field's own list
		// and callers' additions to it persist.
		return stampText != null ? stampText : new ArrayList<>();
	}

	public List<SelectorRule> getStampUrl() { return stampUrl; }
	
	public List<SelectorRule> getSubTitle() {
		return subTitle;
	}
	
	public List<SelectorRule> getTitle() {
		return title;
	}
}
