/*
 * Holds selector rules for reading a review: cssQuery is kept as passed to the constructor, while
 * rating, title and content start empty and are filled in place through their getters, as the
 * class has no setters.
 */
package com.torroto.mto;

import com.torroto.jsoupselector.selector.SelectorRule;

import java.util.ArrayList;
import java.util.List;

public class ReviewMTO {
	private final List<SelectorRule> cssQuery;
	private final List<SelectorRule> rating = new ArrayList<>();
	private final List<SelectorRule> title = new ArrayList<>();
	private final List<SelectorRule> content = new ArrayList<>();
	
	public ReviewMTO(List<SelectorRule> cssQuery) {
		this.cssQuery = cssQuery;
	}

	public List<SelectorRule> getContent() {
		return content;
	}

	public List<SelectorRule> getCssQuery() {
		return cssQuery;
	}

	public List<SelectorRule> getRating() {
		return rating;
	}
	
	public List<SelectorRule> getTitle() {
		return title;
	}
}
