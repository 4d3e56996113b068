// Stand-in for the outside pager-transforms library's BaseTransformer: the common type of its ViewPager page transformers.
package com.pager.transforms;

import android.support.v4.view.ViewPager;

public abstract class BaseTransformer implements ViewPager.PageTransformer {
}
