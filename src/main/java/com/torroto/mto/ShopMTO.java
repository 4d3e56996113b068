/*
 * Holds HTML selector rules for shop data: the query list given at construction, an id rule list
 * that starts empty and is filled in place through its getter, and an optional nested refinement.
 */
package com.torroto.mto;

import com.torroto.jsoupselector.selector.SelectorRule;

import java.util.ArrayList;
import java.util.List;

public class ShopMTO {

	private final List<SelectorRule> cssQuery;

	public ShopMTO(List<SelectorRule> cssQuery) {
		this.cssQuery = cssQuery;
	}

	public List<SelectorRule> getCssQuery() {
		return cssQuery;
	}

	private final List<SelectorRule> id = new ArrayList<SelectorRule>();

	public List<SelectorRule> getId() {
		return id;
	}

	private RefinementMTO shops;

	public RefinementMTO getShops() {
		return shops;
	}

	public void setShops(RefinementMTO shops) {
		this.shops = shops;
	}

}
