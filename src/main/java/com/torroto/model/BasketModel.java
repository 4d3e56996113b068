package com.torroto.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The bol.com basket: its entries and the formatted total price.
 */
public class BasketModel implements Serializable {

    /**
     * Final and live: V4Mapper fills it in place.
     */
    private final List<Item> items = new ArrayList<>();
    private String totalPrice;

    public List<Item> getItems() {
        return items;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(final String totalPrice) {
        this.totalPrice = totalPrice;
    }

    /**
     * One basket entry: its id (used to edit or delete it), the quantity and the product.
     */
    public static class Item implements Serializable {

        private final String id;
        private final int quantity;
        private final ProductModel product;

        public Item(final String id, final int quantity, final ProductModel product) {
            this.id = id;
            this.quantity = quantity;
            this.product = product;
        }

        public String getId() {
            return id;
        }

        public int getQuantity() {
            return quantity;
        }

        public ProductModel getProduct() {
            return product;
        }
    }
}
