// Stand-in for the obfuscated outside page transformer com.b.a.a_2: scales one child of each page by page position.
package com.b.a;

import com.pager.transformer.ScalePageTransformer;

public class a_2 extends ScalePageTransformer {

    public a_2(int childViewId) {
        super(childViewId);
    }

    /** Sets the scale of the child on the pages beside the centred one. */
    public void a(float scale) {
        setScale(scale);
    }
}
