// Stand-in for the bol.com Open API v4 data class com.bol.api.openapi_4_0.Offer: one offer of a product (filled by Gson).
package com.bol.api.openapi_4_0;

public class Offer {
    private String id;
    private String condition;
    private double price;
    private double listPrice;
    private String availabilityCode;
    private String availabilityDescription;
    private Seller seller;

    public String getId() {
        return id;
    }

    public String getCondition() {
        return condition;
    }

    public double getPrice() {
        return price;
    }

    public double getListPrice() {
        return listPrice;
    }

    public String getAvailabilityCode() {
        return availabilityCode;
    }

    public String getAvailabilityDescription() {
        return availabilityDescription;
    }

    public Seller getSeller() {
        return seller;
    }
}
