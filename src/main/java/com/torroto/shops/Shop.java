package com.torroto.shops;

/**
 * The shops of the app. Declaration order matters: values()[0] is the single-shop owner and the
 * fallback shop, and every switch lists the shops in this order.
 */
public enum Shop {

    BOLCOM(1, 0),
    WEHKAMP(2, 1),
    CONRAD(3, 4),
    COOLBLUE(4, 2),
    EUROFLORIST(5, 5),
    ZALANDO(6, 3),
    COSMOX(7, 4),
    BONPRIX(8, 5);

    /**
     * Small and distinct, below 100: it is added to the LoaderId bases as a loader-id offset.
     */
    private final int id;
    /**
     * The home screen sorts shops by ascending order.
     */
    private final int order;

    Shop(final int id, final int order) {
        this.id = id;
        this.order = order;
    }

    public int getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }
}
