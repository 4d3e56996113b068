/*
 * Plain holder for one category or refinement option: its id, its name, whether it is a campaign
 * entry and a selection flag.
 */
package com.torroto.shops.wehkamp.dto;

public class WehkampCategoryDTO {
    private boolean campaign;
    /**
     * Protected, unlike the other fields, so subclasses can assign id and name directly.
     */
    protected String id;
    private String isSelected;
    protected String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCampaign() {
        return campaign;
    }

    /**
     * Returns the flag as the String that was set, not as a boolean.
     */
    public String isSelected() {
        return isSelected;
    }

    public void setCampaign(boolean campaign) {
        this.campaign = campaign;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(String isSelected) {
        this.isSelected = isSelected;
    }
}
