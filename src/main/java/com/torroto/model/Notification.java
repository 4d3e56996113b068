package com.torroto.model;

import com.torroto.shops.Shop;

import java.util.Map;

/**
 * One campaign banner from campaigns.php. The type tells what a tap opens (DEALS, PRODUCT, SEARCH,
 * SECTION, CAMPAIGN, Select_category); the owner is set by the app after parsing.
 */
public class Notification {

    private String bgcolor;
    private String image;
    private String itemId;
    /**
     * Label to bol refinement ids, used by the CAMPAIGN type.
     */
    private Map<String, String> itemsMap;
    /**
     * Transient, so Gson neither reads nor writes it.
     */
    private transient Object onClickListener;
    private Shop owner;
    private String title;
    private String type;

    public String getBgcolor() {
        return bgcolor;
    }

    public String getImage() {
        return image;
    }

    public String getItemId() {
        return itemId;
    }

    public Map<String, String> getItemsMap() {
        return itemsMap;
    }

    public Object getOnClickListener() {
        return onClickListener;
    }

    public Shop getOwner() {
        return owner;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setOwner(final Shop owner) {
        this.owner = owner;
    }
}
