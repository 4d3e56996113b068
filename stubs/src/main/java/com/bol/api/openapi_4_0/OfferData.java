// Stand-in for the bol.com Open API v4 data class com.bol.api.openapi_4_0.OfferData: the offerData block of a product or offers response (filled by Gson; the app never names this class, so its name is chosen here).
package com.bol.api.openapi_4_0;

import java.util.List;

public class OfferData {
    private List<Offer> offers;

    public List<Offer> getOffers() {
        return offers;
    }
}
