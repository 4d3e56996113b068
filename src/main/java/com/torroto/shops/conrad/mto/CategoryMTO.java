/*
 * Deprecated RefinementMTO subtype that only passes its root selector rules to the parent
 * constructor.
 */
package com.torroto.shops.conrad.mto;

import com.torroto.jsoupselector.selector.SelectorRule;
import com.torroto.mto.RefinementMTO;

import java.util.List;

@Deprecated
public class CategoryMTO extends RefinementMTO {
	public CategoryMTO(List<SelectorRule> cssQuery) {
		super(cssQuery);
	}
}
