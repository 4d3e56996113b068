/*
 * Holds HTML selector rules for specification entries: the query list given at construction, plus
 * key and value rule lists that start empty and are filled in place through their getters.
 */
package com.torroto.mto;

import com.torroto.jsoupselector.selector.SelectorRule;

import java.util.ArrayList;
import java.util.List;

public class SpecsMTO {

	private final List<SelectorRule> cssQuery;

	public SpecsMTO(List<SelectorRule> cssQuery) {
		this.cssQuery = cssQuery;
	}

	public List<SelectorRule> getCssQuery() {
		return cssQuery;
	}

	private final List<SelectorRule> key = new ArrayList<SelectorRule>();

	public List<SelectorRule> getKey() {
		return key;
	}

	private final List<SelectorRule> value = new ArrayList<SelectorRule>();

	public List<SelectorRule> getValue() {
		return value;
	}

}
