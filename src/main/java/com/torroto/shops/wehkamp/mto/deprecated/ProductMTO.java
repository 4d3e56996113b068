/*
 * Describes how one product's fields are found: a container query fixed at construction, plus a
 * list of selector rules for each field (title, prices, images, EAN, rating, stamps and more).
 * Basket links come both as selector rules and as plain strings for the mobile URL and a redirect
 * template. Reviews, specs and the availability description are nested configs that remain null
 * until set. Each list starts empty and is filled through its getter.
 */
package com.torroto.shops.wehkamp.mto.deprecated;

import com.torroto.jsoupselector.selector.SelectorRule;
import com.torroto.mto.ReviewMTO;
import com.torroto.mto.SpecsMTO;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

public class ProductMTO
{
    @Setter
    @Getter
    private String add2BasketRedirectUrlTemplate;
    @Setter
    @Getter
    private String add2BasketUrlMobile;
    @Getter
    private final List<SelectorRule> add2BasketUrl = new ArrayList<>();
    @Getter
    @Setter
    private RefinementGroupMTO avDescription;
    @Getter
    private final List<SelectorRule> avLabel = new ArrayList<>();
    /**
     * The only field without a default; the constructor sets it once to the caller's list, not a
     * copy.
     */
    @Getter
    private final List<SelectorRule> cssQuery;
    @Getter
    private final List<SelectorRule> description = new ArrayList<>();
    @Getter
    private final List<SelectorRule> ean = new ArrayList<>();
    @Getter
    private final List<SelectorRule> id = new ArrayList<>();
    @Getter
    private final List<SelectorRule> imageUrl = new ArrayList<>();
    @Getter
    private final List<SelectorRule> images = new ArrayList<>();
    @Getter
    private final List<SelectorRule> listPrice = new ArrayList<>();
    @Getter
    private final List<SelectorRule> price = new ArrayList<>();
    @Getter
    private final List<SelectorRule> productUrl = new ArrayList<>();
    @Getter
    private final List<SelectorRule> rating = new ArrayList<>();
    @Getter
    @Setter
    private ReviewMTO reviews;
    @Getter
    @Setter
    private SpecsMTO specs;
    @Getter
    private final List<SelectorRule> stampText = new ArrayList<>();
    @Getter
    private final List<SelectorRule> stampUrl = new ArrayList<>();
    @Getter
    private final List<SelectorRule> subTitle = new ArrayList<>();
    @Getter
    private final List<SelectorRule> title = new ArrayList<>();
    @Getter
    private final List<SelectorRule> urlParams = new ArrayList<>();


    public ProductMTO(List<SelectorRule> cssQuery)
    {
        this.cssQuery = cssQuery;
    }
}
