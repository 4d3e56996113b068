/*
 * Describes one refinement by selector rules for id, name, selected state and value, which start
 * empty and are filled through their getters, plus cssQuery from the constructor and an optional
 * FormMTO.
 */
package com.torroto.mto;

import com.torroto.jsoupselector.selector.SelectorRule;

import java.util.ArrayList;
import java.util.List;

public class RefinementMTO {
	protected final List<SelectorRule> id = new ArrayList<SelectorRule>();
	protected final List<SelectorRule> name = new ArrayList<SelectorRule>();
	private final List<SelectorRule> isSelected = new ArrayList<SelectorRule>();
	private final List<SelectorRule> value = new ArrayList<SelectorRule>();
	private final List<SelectorRule> cssQuery;
	/**
	 * Null unless setForm is called, so code reading getForm must handle a refinement with no
	 * form.
	 */
	private FormMTO form;
	
	public RefinementMTO(List<SelectorRule> cssQuery) {
		this.cssQuery = cssQuery;
	}

	public List<SelectorRule> getCssQuery() {
		return cssQuery;
	}

	public FormMTO getForm() {
		return form;
	}

	public List<SelectorRule> getId() {
		return id;
	}

	public List<SelectorRule> getIsSelected() {
		return isSelected;
	}

	public List<SelectorRule> getName() {
		return name;
	}

	public List<SelectorRule> getValue() {
		return value;
	}

	public void setForm(FormMTO form) {
		this.form = form;
	}
}
