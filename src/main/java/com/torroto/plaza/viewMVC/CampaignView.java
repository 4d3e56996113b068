/*
 * Shows a titled, auto-advancing carousel of campaign banners. The constructor inflates the layout
 * and finds the title, pager and page indicator. bind fills the title; with a non-empty list it
 * attaches a CampaignAdapter, the page transformer and the indicator. It then starts a Runnable on
 * a PagerHandler that moves one page forward and reposts itself. A null or empty list hides the
 * pager instead. getPagerHandler exposes the handler so a caller can stop the cycling.
 */
package com.torroto.plaza.viewMVC;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torroto.model.Notification;
import com.torroto.plaza.R;
import com.torroto.plaza.adapter.CampaignAdapter;
import com.torroto.plaza.handlers.PagerHandler;
import com.torroto.shops.Shop;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class CampaignView implements ViewMvc {

    private final View rootView;
    private final TextView titleView;
    private final ViewPager imagePager;
    private final CirclePageIndicator titleIndicator;
    private LayoutInflater inflater;
    private PagerHandler pagerHandler;
    private CampaignItemView.CampaignListener campaignListener;
    private ViewPager.PageTransformer transformer;

    public CampaignView(LayoutInflater inflater, ViewGroup container,ViewPager.PageTransformer transformer,CampaignItemView.CampaignListener campaignListener) {

        rootView = inflater.inflate(R.layout.tem_campaign, container);
        this.inflater = inflater;
        this.campaignListener = campaignListener;
        this.transformer = transformer;
        //initialize views
        titleView = (TextView) rootView.findViewById(R.id.tCampaignTitle);
        imagePager = (ViewPager) rootView.findViewById(R.id.tCampaignViewPager);
        titleIndicator = (CirclePageIndicator) rootView.findViewById(R.id.tCampaignIndicator);
    }

    public void bind(String title, final List<Notification> banners, final Shop shop) {
        titleView.setText(title);
        if(banners!=null && !banners.isEmpty()) {
            imagePager.setPageTransformer(false,transformer);
            // A single banner needs no page dots, so the indicator is hidden.
            if(banners.size()<=1){
                titleIndicator.setVisibility(View.GONE);
            }
            // A new handler is created on each bind, and getPagerHandler returns the most recent
            // one.
            pagerHandler=new PagerHandler();
            final CampaignAdapter campaignAdapter = new CampaignAdapter(inflater, banners, campaignListener);
            imagePager.setAdapter(campaignAdapter);
            titleIndicator.setViewPager(imagePager);
            final Runnable pager = new Runnable() {
                @Override
                public void run() {
                    // Advances by one and wraps: with 3 pages, from page 2 the next index is 3,
                    // which is at least 3, so it becomes 0.
                    int x = imagePager.getCurrentItem();
                    x = x + 1;
                    // wrap around after the last page
                    if (x >= campaignAdapter.getCount()) {
                        x = 0;
                    }
                    imagePager.setCurrentItem(x, true);
                    // After the first move, the pager advances every 15 seconds.
                    pagerHandler.postDelayed(this, 1000 * 15);
                }
            };
            pagerHandler.setRunnable(pager);
            // The first automatic advance comes 3 seconds after bind.
            pagerHandler.postDelayed(pager, 3000);
            imagePager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    // Removing the pending advance and reposting it restarts the 15-second wait,
                    // so a swipe is not followed at once by an automatic move. Returning false
                    // leaves the touch to the pager so swiping still works.
                    pagerHandler.removeCallbacks(pager);
                    pagerHandler.postDelayed(pager, 15000);
                    return false;
                }
            });
        } else {
            imagePager.setVisibility(View.GONE);
        }
    }

    public ViewPager getImagePager() {
        return imagePager;
    }

    /**
     * Null until bind has run with a non-empty banner list.
     */
    public PagerHandler getPagerHandler() {

        return pagerHandler;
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
