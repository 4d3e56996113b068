/*
 * Groups selector rules for one form data item: the cssQuery list is kept as the reference passed
 * in, while the name and value lists start empty and are filled through their getters.
 */
package com.torroto.mto;

import com.torroto.jsoupselector.selector.SelectorRule;

import java.util.ArrayList;
import java.util.List;

public class FormDataMTO {
	private final List<SelectorRule> cssQuery;
	private final List<SelectorRule> name = new ArrayList<>();
	private final List<SelectorRule> value = new ArrayList<>();
	
	public FormDataMTO(List<SelectorRule> cssQuery) {
		this.cssQuery = cssQuery;
	}

	public List<SelectorRule> getCssQuery() {
		return cssQuery;
	}

	public List<SelectorRule> getName() {
		return name;
	}

	public List<SelectorRule> getValue() {
		return value;
	}
}
