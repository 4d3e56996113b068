package com.torroto.plaza.viewMVC.inspiration;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the inspiration grid.
 */
public class HomeGridItemAnimator extends DefaultItemAnimator {
}
