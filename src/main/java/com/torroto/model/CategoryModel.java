package com.torroto.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of refinements, such as a filter group or the sort options, with an optional min/max
 * range.
 */
public class CategoryModel implements Serializable {

    /**
     * True when the group holds categories rather than filters.
     */
    private boolean category;
    private String id;
    private MaxMinRefinementModel maxMinRefinement;
    private String name;
    /**
     * Final and without a setter. The getter returns the live list, which callers fill in place.
     */
    private final List<RefinementModel> refinements = new ArrayList<>();

    public MaxMinRefinementModel getMaxMinRefinement() {
        return maxMinRefinement;
    }

    public String getName() {
        return name;
    }

    public List<RefinementModel> getRefinements() {
        return refinements;
    }

    public boolean isCategory() {
        return category;
    }

    public void setCategory(final boolean category) {
        this.category = category;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setMaxMinRefinement(final MaxMinRefinementModel maxMinRefinement) {
        this.maxMinRefinement = maxMinRefinement;
    }

    public void setName(final String name) {
        this.name = name;
    }
}
