// Stand-in for the bol.com Open API v4 data class com.bol.api.openapi_4_0.Product: a catalog product; fields are the v4 JSON keys (filled by Gson).
package com.bol.api.openapi_4_0;

import java.util.List;

public class Product {
    private String id;
    private String ean;
    private String title;
    private String specsTag;
    private String summary;
    private int rating;
    private String shortDescription;
    private String longDescription;
    private List<AttributeGroup> attributeGroups;
    private List<Entry> urls;
    private List<MediaEntry> images;
    private List<MediaEntry> media;
    private OfferData offerData;
    private List<Promotion> promotions;

    public String getId() {
        return id;
    }

    public String getEan() {
        return ean;
    }

    public String getTitle() {
        return title;
    }

    public String getSpecsTag() {
        return specsTag;
    }

    public String getSummary() {
        return summary;
    }

    public int getRating() {
        return rating;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public List<AttributeGroup> getAttributeGroups() {
        return attributeGroups;
    }

    public List<Entry> getUrls() {
        return urls;
    }

    public List<MediaEntry> getImages() {
        return images;
    }

    public List<MediaEntry> getMedia() {
        return media;
    }

    public OfferData getOfferData() {
        return offerData;
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }
}
