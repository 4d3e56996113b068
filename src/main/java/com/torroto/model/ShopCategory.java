/*
 * Pairs one Category constant with an id-to-name map that starts empty and is filled through
 * getIdNameMap. The map is a HashMap, so iterating it gives no fixed order.
 */
package com.torroto.model;

import java.util.HashMap;
import java.util.Map;

public class ShopCategory {
    public enum Category {
        BOOK_ENTERTAINMENT, ELECTRONICA, MOOI_GEZONDHEID, HUISHOUD, TUIN_KLUSSEN, SPORT_VRIJETIJD, DIEREN, BLOEMEN_KADO_BONNEN, BABY_KIND, MODE;
    }

    private Category category;
    private final Map<String, String> idNameMap = new HashMap<>();

    public ShopCategory(Category category) {
        this.category = category;
    }

    public Category getCategory() {
        return category;
    }

    public Map<String, String> getIdNameMap() {
        return idNameMap;
    }

    public void setCategory(Category category) {
        this.category = category;
    }
}
