// Stand-in for the bol.com Open API v4 data class com.bol.api.openapi_4_0.WishListItem: one wish-list entry (filled by Gson).
package com.bol.api.openapi_4_0;

public class WishListItem {
    private String id;
    private Product product;

    public String getId() {
        return id;
    }

    public Product getProduct() {
        return product;
    }
}
