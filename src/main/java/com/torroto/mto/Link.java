package com.torroto.mto;

/**
 * One shop link of a page: a label with an image, leading to a URL. Part of the MTO JSON.
 */
public class Link {

    private String label;
    private String imageUrl;
    private String url;

    public Link(String label, String imageUrl, String url) {
        this.label = label;
        this.imageUrl = imageUrl;
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }
}
