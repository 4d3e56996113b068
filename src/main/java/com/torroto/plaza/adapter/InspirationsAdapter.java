/*
 * Supplies ViewPager pages for a list of InspirationCategory items, building a new InspirationView
 * for each position, binding the category and attaching its root view to the container. The view
 * doubles as the page key, so isViewFromObject compares by identity and destroyItem simply removes
 * it.
 */
package com.torroto.plaza.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torroto.plaza.dtos.InspirationCategory;
import com.torroto.plaza.viewMVC.home.InspirationView;
import com.torroto.plaza.viewMVC.home.InspirationView.InspirationClickListener;

import java.util.List;

public class InspirationsAdapter extends PagerAdapter {

    private static final int CAMPAIGN_LOADER_ID = 120293;
    private final LayoutInflater inflater;
    private InspirationClickListener inspirationClickListener;

    private List<InspirationCategory> campaigns;

    public InspirationsAdapter(LayoutInflater inflater, List<InspirationCategory> campaigns,
                               InspirationClickListener inspirationClickListener) {
        this.inflater = inflater;
        this.inspirationClickListener = inspirationClickListener;
        this.campaigns = campaigns;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The list is read directly with no null check, so the list given to the constructor must
        // not be null.
        return campaigns.size();
    }

    public View getView(InspirationCategory category) {
        InspirationView view = new InspirationView(inflater, null, inspirationClickListener);
        view.bind(category);
        return view.getRootView();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final InspirationCategory category = campaigns.get(position);
        View view = getView(category);

        // The view is appended to the container's children, and the same view is the key the pager
        // later passes back to destroyItem.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }


}
