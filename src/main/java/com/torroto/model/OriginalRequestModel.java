package com.torroto.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The request a bol.com list result answers: its category, its active filters and the retail id
 * (sent again as "ra" when refining).
 */
public class OriginalRequestModel implements Serializable {

    private RefinementModel category;
    /**
     * Final and live: V4Mapper fills it in place.
     */
    private final List<CategoryModel> refinements = new ArrayList<>();
    private String retailId;

    public RefinementModel getCategory() {
        return category;
    }

    /**
     * The active filters, grouped.
     */
    public List<CategoryModel> getRefinements() {
        return refinements;
    }

    public String getRetailId() {
        return retailId;
    }

    public void setCategory(final RefinementModel category) {
        this.category = category;
    }

    public void setRetailId(final String retailId) {
        this.retailId = retailId;
    }
}
