/*
 * Adds nothing to RefinementMTO; the constructor only forwards the selector rules to its parent.
 */
package com.torroto.shops.wehkamp.mto.deprecated;

import com.torroto.jsoupselector.selector.SelectorRule;
import com.torroto.mto.RefinementMTO;

import java.util.List;

public class CategoryMTO extends RefinementMTO
{
    public CategoryMTO(List<SelectorRule> cssQuery)
    {
        super(cssQuery);
    }
}
