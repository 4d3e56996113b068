package com.torroto.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a bol.com list: products, the total hit count, the filter groups, the subcategories
 * and the request the result answers. Built by V4Mapper; travels in Bundles as "Result".
 */
public class ListModel implements Serializable {

    /**
     * The lists are final and live: V4Mapper fills them in place.
     */
    private final List<ProductModel> products = new ArrayList<>();
    private final List<CategoryModel> refinements = new ArrayList<>();
    private final List<RefinementModel> categories = new ArrayList<>();
    private Long totalCount;
    private OriginalRequestModel originalRequest;

    public List<ProductModel> getProducts() {
        return products;
    }

    public Long getTotalCount() {
        return totalCount;
    }

    /**
     * The filter groups of the result.
     */
    public List<CategoryModel> getRefinements() {
        return refinements;
    }

    /**
     * The subcategories of the result; never null.
     */
    public List<RefinementModel> getCategories() {
        return categories;
    }

    public OriginalRequestModel getOriginalRequest() {
        return originalRequest;
    }

    public void setTotalCount(final Long totalCount) {
        this.totalCount = totalCount;
    }

    public void setOriginalRequest(final OriginalRequestModel originalRequest) {
        this.originalRequest = originalRequest;
    }
}
