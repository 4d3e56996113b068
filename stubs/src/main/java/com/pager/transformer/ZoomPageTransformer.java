// Stand-in for the outside pager library's ZoomPageTransformer: shrinks one child of each page towards minScale as the page leaves the centre.
package com.pager.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomPageTransformer implements ViewPager.PageTransformer {

    private final int childViewId;
    private float minScale = 1f;

    public ZoomPageTransformer(int childViewId) {
        this.childViewId = childViewId;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void transformPage(View page, float position) {
        final View child = page.findViewById(childViewId);
        if (child == null) {
            return;
        }
        // 1 on the centred page, minScale from one page away on.
        final float scale = 1f - (1f - minScale) * Math.min(1f, Math.abs(position));
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
