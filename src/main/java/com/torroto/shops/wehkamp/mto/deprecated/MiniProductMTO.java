/*
 * Holds selector-rule lists for a compact product entry. The container query comes from the
 * constructor, while the id, image and price lists start empty and are filled through their
 * getters.
 */
package com.torroto.shops.wehkamp.mto.deprecated;

import com.torroto.jsoupselector.selector.SelectorRule;
import lombok.Getter;

import java.util.ArrayList;
import java.util.List;

public class MiniProductMTO
{
    @Getter
    private final List<SelectorRule> cssQuery;
    @Getter
    private final List<SelectorRule> id = new ArrayList<>();
    @Getter
    private final List<SelectorRule> image = new ArrayList<>();
    @Getter
    private final List<SelectorRule> price = new ArrayList<>();


    /**
     * Stores the caller's list itself, not a copy, so later changes by the caller show through
     * getCssQuery.
     */
    public MiniProductMTO(List<SelectorRule> cssQuery)
    {
        this.cssQuery = cssQuery;
    }
}
