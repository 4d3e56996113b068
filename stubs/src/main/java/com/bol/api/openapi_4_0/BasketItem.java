// Stand-in for the bol.com Open API v4 data class com.bol.api.openapi_4_0.BasketItem: one basket entry (filled by Gson; the app never names this class, so its name is chosen here).
package com.bol.api.openapi_4_0;

public class BasketItem {
    private String id;
    private int quantity;
    private Product product;

    public String getId() {
        return id;
    }

    public int getQuantity() {
        return quantity;
    }

    public Product getProduct() {
        return product;
    }
}
