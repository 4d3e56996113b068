// Stand-in for the outside pager library's ScalePageTransformer: scales one child of each page down to the given scale on neighbouring pages.
package com.pager.transformer;

import android.view.View;

import com.pager.transforms.BaseTransformer;

public class ScalePageTransformer extends BaseTransformer {

    private final int childViewId;
    private float scale = 1f;

    public ScalePageTransformer(int childViewId) {
        this.childViewId = childViewId;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void transformPage(View page, float position) {
        // Pages without that child (such as inspiration pages) are left as they are.
        final View child = page.findViewById(childViewId);
        if (child == null) {
            return;
        }
        // Full size on the centred page, the given scale on the pages beside it.
        final float s = 1f - (1f - scale) * Math.min(1f, Math.abs(position));
        child.setScaleX(s);
        child.setScaleY(s);
    }
}
