// Stand-in for the bol.com Open API v4 data class com.bol.api.openapi_4_0.WishList: the wish-list response (filled by Gson).
package com.bol.api.openapi_4_0;

import java.util.List;

public class WishList {
    private List<WishListItem> wishListItems;

    public List<WishListItem> getWishListItems() {
        return wishListItems;
    }
}
