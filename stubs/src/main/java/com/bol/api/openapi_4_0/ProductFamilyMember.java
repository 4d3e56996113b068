// Stand-in for the bol.com Open API v4 data class com.bol.api.openapi_4_0.ProductFamilyMember: one variant of a product family (filled by Gson; the app never names this class, so its name is chosen here).
package com.bol.api.openapi_4_0;

public class ProductFamilyMember {
    private String label;
    private String productId;

    public String getLabel() {
        return label;
    }

    public String getProductId() {
        return productId;
    }
}
