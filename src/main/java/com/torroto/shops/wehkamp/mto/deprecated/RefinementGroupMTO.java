/*
 * Configures a group of refinements: a container query, id and name rule lists, an optional form,
 * and two CategoryMTO entries for plain and parameterized refinements.
 */
package com.torroto.shops.wehkamp.mto.deprecated;

import com.torroto.jsoupselector.selector.SelectorRule;
import com.torroto.mto.FormMTO;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

public class RefinementGroupMTO
{
    /**
     * Unlike the other configs here, the container query can be replaced after construction
     * through its setter.
     */
    @Getter
    @Setter
    private List<SelectorRule> cssQuery;
    @Getter
    @Setter
    private FormMTO form;
    @Getter
    private final List<SelectorRule> id = new ArrayList<>();
    @Getter
    private final List<SelectorRule> name = new ArrayList<>();
    @Getter
    @Setter
    private CategoryMTO parameterizedRefinement;
    @Getter
    @Setter
    protected CategoryMTO refinement;


    public RefinementGroupMTO(List<SelectorRule> cssQuery)
    {
        this.cssQuery = cssQuery;
    }
}
