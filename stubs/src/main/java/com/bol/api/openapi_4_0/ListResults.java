// Stand-in for the bol.com Open API v4 list response (lists, products and deals calls; type name chosen by the app's connector, filled by Gson).
package com.bol.api.openapi_4_0;

import java.util.List;

public class ListResults {
    private Long totalResultSize;
    private List<Product> products;
    private List<Category> categories;
    private List<RefinementGroup> refinementGroups;
    private OriginalRequest originalRequest;

    public Long getTotalResultSize() {
        return totalResultSize;
    }

    public List<Product> getProducts() {
        return products;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<RefinementGroup> getRefinementGroups() {
        return refinementGroups;
    }

    public OriginalRequest getOriginalRequest() {
        return originalRequest;
    }

    public void setOriginalRequest(OriginalRequest originalRequest) {
        this.originalRequest = originalRequest;
    }
}
