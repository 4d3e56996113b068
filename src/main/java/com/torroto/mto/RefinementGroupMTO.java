/*
 * Describes a group of refinements: id and name rules for the group itself, an optional
 * RefinementMTO for its entries, an optional parameterized RefinementMTO and an optional min-max
 * range, each null until its setter is called. cssQuery is taken from the constructor.
 */
package com.torroto.mto;

import com.torroto.jsoupselector.selector.SelectorRule;

import java.util.ArrayList;
import java.util.List;

public class RefinementGroupMTO {
	protected final List<SelectorRule> id = new ArrayList<SelectorRule>();
	protected final List<SelectorRule> name = new ArrayList<SelectorRule>();
	protected RefinementMTO refinement;
	/**
	 * Protected and not final, unlike in RefinementMTO, so subclasses and package code can replace
	 * the list after construction.
	 */
	protected List<SelectorRule> cssQuery;
	private RefinementMTO parameterizedRefinement;
	private MaxMinRefinementMTO maxMinRefinementMto;

	public RefinementGroupMTO(List<SelectorRule> cssQuery) {
		this.cssQuery = cssQuery;
	}

	public List<SelectorRule> getCssQuery() {
		return cssQuery;
	}

	public List<SelectorRule> getId() {
		return id;
	}

	public MaxMinRefinementMTO getMaxMinRefinementMto() {
		return maxMinRefinementMto;
	}

	public List<SelectorRule> getName() {
		return name;
	}

	public RefinementMTO getParameterizedRefinement() {
		return parameterizedRefinement;
	}

	public RefinementMTO getRefinement() {
		return refinement;
	}

	public void setMaxMinRefinementMto(MaxMinRefinementMTO maxMinRefinementMto) {
		this.maxMinRefinementMto = maxMinRefinementMto;
	}

	public void setParameterizedRefinement(RefinementMTO parameterizedRefinement) {
		this.parameterizedRefinement = parameterizedRefinement;
	}
	
	public void setRefinement(RefinementMTO refinement) {
		this.refinement = refinement;
	}
}
