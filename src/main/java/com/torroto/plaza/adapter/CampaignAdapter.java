/*
 * Feeds a ViewPager with one page per Notification campaign. instantiateItem builds a
 * CampaignItemView, binds the campaign, adds its root view to the container and returns that view
 * as the page key, which isViewFromObject compares by identity and destroyItem removes. Every page
 * gets a new view; none are reused.
 */
package com.torroto.plaza.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torroto.model.Notification;
import com.torroto.plaza.viewMVC.CampaignItemView;
import com.torroto.plaza.viewMVC.CampaignItemView.CampaignListener;

import java.util.List;

public class CampaignAdapter extends PagerAdapter {

    private final LayoutInflater inflater;
    private CampaignListener campaignListener;

    public static final int CAMPAIGN_LOADER_ID = 120291;
    private List<Notification> campaigns;

    public CampaignAdapter(LayoutInflater inflater, List<Notification> campaigns,
                           CampaignListener campaignListener) {
        this.campaigns = campaigns;
        this.inflater = inflater;
        this.campaignListener = campaignListener;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public View getCampaignView(Notification campaign) {
        CampaignItemView view = new CampaignItemView(inflater, null,campaignListener);
        view.bind(campaign);
        return view.getRootView();
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero pages, so campaigns is never read by index in that case.
        return campaigns == null || campaigns.isEmpty() ? 0 : campaigns.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Notification campaign = campaigns.get(position);
        View view;

        // Both campaign types currently use the same view
        if ("Select_category".equals(campaign.getType())) {
            view = getCampaignView(campaign);
        } else {
            view = getCampaignView(campaign);
        }
        // The page is inserted at child index 0 instead of being appended.
        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object arg1) {
        // instantiateItem returns the view itself as the key, so an identity check is enough.
        return view == arg1;
    }

}
