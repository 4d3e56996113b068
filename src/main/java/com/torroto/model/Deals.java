package com.torroto.model;

import java.util.List;

/**
 * The body of daily_deals.php. The products are only checked for presence, so their JSON is kept
 * as Gson parses it untyped.
 */
public class Deals {

    private List<Object> products;

    public List<Object> getProducts() {
        return products;
    }
}
