// Stand-in for the bol.com Open API v4 data class com.bol.api.openapi_4_0.RelatedProducts: the related-products response (filled by Gson).
package com.bol.api.openapi_4_0;

import java.util.List;

public class RelatedProducts {
    private List<String> accessories;
    private List<ProductFamily> productFamilies;

    public List<String> getAccessories() {
        return accessories;
    }

    public List<ProductFamily> getProductFamilies() {
        return productFamilies;
    }
}
