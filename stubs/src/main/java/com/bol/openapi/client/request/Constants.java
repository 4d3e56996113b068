// Stand-in for the bol.com Open API client's com.bol.openapi.client.request.Constants: the enums the app uses.
package com.bol.openapi.client.request;

public class Constants {

    /** Sections of a search or list response; sent lower-case in the "dataoutput" parameter. */
    public enum DataOutput {
        PRODUCTS, CATEGORIES, REFINEMENTS
    }

    /** Sort fields; sent as value + "asc"/"desc" in the "sort" parameter, e.g. "rankasc". */
    public enum SortingMethod {
        RANKING("rank"), PRICE("price"), TITLE("title"), DATE("date"), RATING("rating");

        private final String value;

        SortingMethod(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Which offers a response carries; sent lower-case in the "offers" parameter. */
    public enum OfferTypes {
        ALL, CHEAPEST
    }

    /** Relations asked for from the related-products call. */
    public enum RelatedProductType {
        ACCESSORIES, PRODUCT_FAMILY
    }

    /** List type; the app never sets one. */
    public enum Type {
    }
}
