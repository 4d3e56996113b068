// Stand-in for the bol.com Open API v4 data class com.bol.api.openapi_4_0.ProductFamily: a product family (variants) of the related-products response (filled by Gson; the app never names this class, so its name is chosen here).
package com.bol.api.openapi_4_0;

import java.util.List;

public class ProductFamily {
    private String label;
    private List<ProductFamilyMember> productFamilyMembers;

    public String getLabel() {
        return label;
    }

    public List<ProductFamilyMember> getProductFamilyMembers() {
        return productFamilyMembers;
    }
}
