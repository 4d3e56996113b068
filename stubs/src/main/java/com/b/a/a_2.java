// Stand-in for the obfuscated outside page transformer com.b.a.a_2: scales one child of each page by page position.
package com.b.a;

import android.view.View;

import com.pager.transforms.BaseTransformer;

public class a_2 extends BaseTransformer {

    private final int childViewId;
    private float scale = 1f;

    public a_2(int childViewId) {
        this.childViewId = childViewId;
    }

    /** Sets the scale of the child on the pages beside the centred one. */
    public void a(float scale) {
        this.scale = scale;
    }

    @Override
    public void transformPage(View page, float position) {
        // Pages without that child (such as inspiration pages) are left as they are.
        final View child = page.findViewById(childViewId);
        if (child == null) {
            return;
        }
        final float s = 1f - (1f - scale) * Math.min(1f, Math.abs(position));
        child.setScaleX(s);
        child.setScaleY(s);
    }
}
