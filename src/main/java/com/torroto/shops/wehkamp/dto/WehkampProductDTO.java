/*
 * Carries one parsed product: identifiers, texts and prices as strings, with images, URL
 * parameters and availability descriptions kept in final collections filled through their getters.
 * Every scalar field is null until set.
 */
package com.torroto.shops.wehkamp.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WehkampProductDTO {

    /**
     * Availability descriptions reuse the refinement group type, each holding a named list of
     * options.
     */
    private final List<WehkampRefinementGroupDTO> avDescriptions = new ArrayList<WehkampRefinementGroupDTO>();
    private final List<String> images = new ArrayList<String>();
    /**
     * HashMap, so a second put with the same key replaces the earlier value and iteration order is
     * not defined.
     */
    private final Map<String, String> urlParams = new HashMap<String, String>();
    private String rating;
    private String description;
    private String avLabel;
    private String add2BasketUrl;
    private String id;
    private String productUrl;
    /**
     * Prices are plain strings, so no numeric format is checked or converted here.
     */
    private String listPrice;
    private String price;
    private String title;
    private String subTitle;
    private String ean;

    public String getAdd2BasketUrl() {
        return add2BasketUrl;
    }

    public List<WehkampRefinementGroupDTO> getAvDescriptions() {
        return avDescriptions;
    }

    public String getAvLabel() {
        return avLabel;
    }

    public String getDescription() {
        return description;
    }

    public String getEan() {
        return ean;
    }

    public String getId() {
        return id;
    }

    public List<String> getImages() {
        return images;
    }

    public String getListPrice() {
        return listPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public String getRating() {
        return rating;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public Map<String, String> getUrlParams() {
        return urlParams;
    }

    public void setAdd2BasketUrl(String add2BasketUrl) {
        this.add2BasketUrl = add2BasketUrl;
    }

    public void setAvLabel(String avLabel) {
        this.avLabel = avLabel;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setListPrice(String listPrice) {
        this.listPrice = listPrice;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
