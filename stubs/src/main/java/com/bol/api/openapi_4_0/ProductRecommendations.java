// Stand-in for the bol.com Open API v4 data class com.bol.api.openapi_4_0.ProductRecommendations: the recommendations response (filled by Gson).
package com.bol.api.openapi_4_0;

import java.util.List;

public class ProductRecommendations {
    private List<Product> products;

    public List<Product> getProducts() {
        return products;
    }
}
