// Stand-in for the bol.com Open API v4 data class com.bol.api.openapi_4_0.Basket: the basket response (type name chosen by the app's connector) (filled by Gson).
package com.bol.api.openapi_4_0;

import java.util.List;

public class Basket {
    private List<BasketItem> basketItems;
    private double totalPrice;

    public List<BasketItem> getBasketItems() {
        return basketItems;
    }

    public double getTotalPrice() {
        return totalPrice;
    }
}
