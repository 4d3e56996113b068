// Stand-in for the outside pager library's ZoomPageTransformer: shrinks one child of each page towards minScale as the page leaves the centre.
package com.pager.transformer;

public class ZoomPageTransformer extends ScalePageTransformer {

    public ZoomPageTransformer(int childViewId) {
        super(childViewId);
    }

    public void setMinScale(float minScale) {
        setScale(minScale);
    }
}
