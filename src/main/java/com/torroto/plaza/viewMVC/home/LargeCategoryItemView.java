/*
 * Displays one large category tile built from resource IDs: an image, a title and a subtitle. The
 * layout is inflated and its views are looked up once at construction, and a click anywhere on the
 * root calls the ItemClickListener with no arguments. bindData sets the image first and then
 * applies the blurred background to the image view.
 */
package com.torroto.plaza.viewMVC.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroto.plaza.R;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.viewMVC.ViewMvc;

public class LargeCategoryItemView implements ViewMvc {
    private final View rootView;
    private ImageView imageView;
    private TextView subtitleView;
    private TextView titleView;
    private ViewMvc.ItemClickListener itemClickListener;

    public LargeCategoryItemView(LayoutInflater inflater, ViewGroup container, ItemClickListener itemClickListener) {
        rootView = inflater.inflate(R.layout.tem_large_cat_item, container);
        this.itemClickListener = itemClickListener;
        initView();
    }

    /**
     * Lookups are scoped to this tile's root, so IDs that also exist elsewhere in the screen
     * resolve to this tile's views.
     */
    private View findViewById(int id) {
        return rootView.findViewById(id);
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.tLargeCatItemTitle);
        subtitleView = (TextView) findViewById(R.id.tLargeCatItemSubtitle);
        imageView = (ImageView) findViewById(R.id.tLargeCatItemImage);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // No data is passed, so the listener has to know on its own which tile it
                    // belongs to.
                    itemClickListener.onItemClicked();
                }
            }
        });
    }

    public void bindData(int imageRes, int titleRes, int subtitleRes) {
        imageView.setImageResource(imageRes);
        // Called after setImageResource, so the blur is applied once the new image is in place.
        ActivityUtils.setBlurredBackground(imageView);
        titleView.setText(titleRes);
        subtitleView.setText(subtitleRes);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public Bundle getViewState() {
        return null;
    }
}
