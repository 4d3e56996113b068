// Stand-in for the bol.com Open API v4 data class com.bol.api.openapi_4_0.ProductOffers: the offers response (filled by Gson).
package com.bol.api.openapi_4_0;

public class ProductOffers {
    private OfferData offerData;

    public OfferData getOfferData() {
        return offerData;
    }
}
