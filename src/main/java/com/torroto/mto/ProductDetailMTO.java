/*
 * Lists the selector rules for reading one product detail page. cssQuery comes from the
 * constructor and is kept as given; every other rule list is final, starts empty and is filled in
 * place through its getter. specs is the only field set by a setter and is null until then. Most
 * field names match ProductListMTO, and this class adds articleNumber, description, accessories
 * and specs.
 */
package com.torroto.mto;

import com.torroto.jsoupselector.selector.SelectorRule;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailMTO {
	private final List<SelectorRule> cssQuery;
	private final List<SelectorRule> articleNumber = new ArrayList<>();
	/**
	 * The fields from id through description are protected rather than private, so subclasses and
	 * other classes in com.torroto.mto can reach them without the getters.
	 */
	protected final List<SelectorRule> id = new ArrayList<SelectorRule>();
	protected final List<SelectorRule> title = new ArrayList<SelectorRule>();
	protected final List<SelectorRule> subTitle = new ArrayList<SelectorRule>();
	protected final List<SelectorRule> imageUrl = new ArrayList<SelectorRule>();
	protected final List<SelectorRule> rating = new ArrayList<SelectorRule>();
	protected final List<SelectorRule> availability = new ArrayList<SelectorRule>();
	protected final List<SelectorRule> price = new ArrayList<SelectorRule>();
	protected final List<SelectorRule> listPrice = new ArrayList<SelectorRule>();
	protected final List<SelectorRule> description = new ArrayList<SelectorRule>();
	private final List<SelectorRule> accessories = new ArrayList<>();
	private final List<SelectorRule> stampText = new ArrayList<>();
	private final List<SelectorRule> stampUrl = new ArrayList<>();
	/**
	 * Null until setSpecs is called, so readers of getSpecs must allow for null.
	 */
	private SpecsMTO specs;
	
	public ProductDetailMTO(List<SelectorRule> cssQuery) {
		this.cssQuery = cssQuery;
	}
	
	public List<SelectorRule> getAccessories() {
		return accessories;
	}

	public List<SelectorRule> getArticleNumber() {
		return articleNumber;
	}

	public List<SelectorRule> getAvailability() {
		return availability;
	}

	public List<SelectorRule> getCssQuery() {
		return cssQuery;
	}

	public List<SelectorRule> getDescription() {
		return description;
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

	public SpecsMTO getSpecs() {
		return specs;
	}
	
	public List<SelectorRule> getStampText() {
		return stampText;
	}
	
	public List<SelectorRule> getStampUrl() {
		return stampUrl;
	}
	
	public List<SelectorRule> getSubTitle() {
		return subTitle;
	}
	
	public List<SelectorRule> getTitle() {
		return title;
	}
	
	
	public void setSpecs(SpecsMTO specs) {
		this.specs = specs;
	}
}
