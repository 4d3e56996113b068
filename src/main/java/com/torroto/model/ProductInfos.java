package com.torroto.model;

import java.util.List;

/**
 * The body of prod_info.php: the EAN of a product and the shops that sell it.
 */
public class ProductInfos {

    private String ean;
    private List<ProductInfo> products;

    public String getEan() {
        return ean;
    }

    public List<ProductInfo> getProducts() {
        return products;
    }
}
