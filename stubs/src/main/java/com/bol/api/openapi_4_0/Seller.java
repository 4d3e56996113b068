// Stand-in for the bol.com Open API v4 data class com.bol.api.openapi_4_0.Seller: the seller of an offer (id "0" is bol.com itself) (filled by Gson; the app never names this class, so its name is chosen here).
package com.bol.api.openapi_4_0;

public class Seller {
    private String id;
    private String displayName;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
