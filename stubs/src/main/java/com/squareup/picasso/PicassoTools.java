// Stand-in for the outside PicassoTools helper (not part of Picasso 2.5.2): empties a Picasso instance's memory cache.
package com.squareup.picasso;

public class PicassoTools {

    public static void clearCache(Picasso picasso) {
        // Same package as Picasso, so its package-private cache field is reachable.
        picasso.cache.clear();
    }
}
