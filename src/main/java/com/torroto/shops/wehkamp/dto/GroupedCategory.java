/*
 * Holds a titled group of category refinements; the getter never returns null.
 */
package com.torroto.shops.wehkamp.dto;

import java.util.Collections;
import java.util.List;

public class GroupedCategory {
    private List<WehkampCategoryDTO> refinements;
    private String title;

    public GroupedCategory(String title) {
        setTitle(title);
    }

    public List<WehkampCategoryDTO> getRefinements() {
        // The empty substitute is immutable, so adding to it throws UnsupportedOperationException;
        // callers must call setRefinements with their own list before adding.
        return refinements != null ? refinements:Collections.<WehkampCategoryDTO>emptyList();
    }

    public String getTitle() {
        return title;
    }

    public void setRefinements(List<WehkampCategoryDTO> refinements) {
        this.refinements = refinements;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
