/*
 * Describes a named group of refinement options with an optional numeric range; the option list is
 * final and filled through getRefinement.
 */
package com.torroto.shops.wehkamp.dto;

import java.util.ArrayList;
import java.util.List;

public class WehkampRefinementGroupDTO {
    private final List<WehkampCategoryDTO> refinement = new ArrayList<WehkampCategoryDTO>();
    private String id;
    private String name;
    /**
     * Null until setMaxMinRefinement is called.
     */
    private MaxMinRefinementDTO maxMinRefinement;

    public String getId() {
        return id;
    }

    public MaxMinRefinementDTO getMaxMinRefinement() {
        return maxMinRefinement;
    }

    public String getName() {
        return name;
    }

    public List<WehkampCategoryDTO> getRefinement() {
        return refinement;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMaxMinRefinement(MaxMinRefinementDTO maxMinRefinementDTO) {
        this.maxMinRefinement = maxMinRefinementDTO;
    }

    public void setName(String name) {
        this.name = name;
    }

}
