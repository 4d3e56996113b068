// Stand-in for the bol.com Open API v4 data class com.bol.api.openapi_4_0.Category: a category of a list or search response (also the original request's category) (filled by Gson; the app never names this class, so its name is chosen here).
package com.bol.api.openapi_4_0;

public class Category {
    private String id;
    private String name;
    private int productCount;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getProductCount() {
        return productCount;
    }
}
