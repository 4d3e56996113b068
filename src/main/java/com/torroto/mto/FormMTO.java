/*
 * Describes a form by selector rules: cssQuery is kept as passed to the constructor, the method
 * and url rule lists start empty, and formData holds one FormDataMTO per data item, all filled in
 * place through the getters since there are no setters.
 */
package com.torroto.mto;

import com.torroto.jsoupselector.selector.SelectorRule;

import java.util.ArrayList;
import java.util.List;

public class FormMTO {
	private final List<SelectorRule> cssQuery;
	private final List<SelectorRule> method = new ArrayList<>();
	private final List<SelectorRule> url = new ArrayList<>();
	private final List<FormDataMTO> formData = new ArrayList<>();
	
	public FormMTO(List<SelectorRule> cssQuery) {
		this.cssQuery = cssQuery;
	}

	public List<SelectorRule> getCssQuery() {
		return cssQuery;
	}

	public List<FormDataMTO> getFormData() {
		return formData;
	}

	public List<SelectorRule> getMethod() {
		return method;
	}

	public List<SelectorRule> getUrl() {
		return url;
	}
}
