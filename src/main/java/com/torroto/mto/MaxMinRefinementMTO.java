/*
 * Describes a range refinement with selector rules: cssQuery is kept as passed in, while minValue
 * and maxValue start empty and are filled through their getters.
 */
package com.torroto.mto;

import com.torroto.jsoupselector.selector.SelectorRule;

import java.util.ArrayList;
import java.util.List;

public class MaxMinRefinementMTO {
	private final List<SelectorRule> cssQuery;
	private final List<SelectorRule> minValue = new ArrayList<>();
	private final List<SelectorRule> maxValue = new ArrayList<>();
	/**
	 * The only settable field; it is null until setUrlTemplate is called, and nothing here fills
	 * it from the min and max values.
	 */
	private String urlTemplate;
	
	public MaxMinRefinementMTO(List<SelectorRule> cssQuery) {
		this.cssQuery = cssQuery;
	}

	public List<SelectorRule> getCssQuery() {
		return cssQuery;
	}

	public List<SelectorRule> getMaxValue() {
		return maxValue;
	}

	public List<SelectorRule> getMinValue() {
		return minValue;
	}

	public String getUrlTemplate() {
		return urlTemplate;
	}
	
	public void setUrlTemplate(String urlTemplate) {
		this.urlTemplate = urlTemplate;
	}
}
