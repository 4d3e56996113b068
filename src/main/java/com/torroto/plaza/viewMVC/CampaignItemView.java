/*
 * Renders one campaign banner from a Notification. The constructor inflates the item layout and
 * looks up the title, image and logo views once. bind, called after construction, then fills them:
 * it shows the title as HTML or hides it, paints the image background from the campaign colour,
 * and loads the remote image or falls back to the owner logo. It also routes image clicks either
 * to the notification's own listener or to the CampaignListener.
 */
package com.torroto.plaza.viewMVC;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroto.model.Notification;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.utils.ShopHelper;
import com.torroto.utils.StringUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class CampaignItemView implements ViewMvc {

    private View view;
    private TextView titleView;
    private ImageView cpmView;
    private ImageView logo;
    private CampaignListener campaignListener;

    public CampaignItemView(LayoutInflater inflater, ViewGroup container, CampaignListener campaignListener) {
        // With a non-null container, Android's inflate attaches the layout to it and returns the
        // container itself, so view may be the parent rather than the item root.
        view = inflater.inflate(R.layout.tem_campaign_item, container);
        this.campaignListener = campaignListener;
        initView();
    }

    private int getDefaultImage(Notification notification) {
        return ShopHelper.getOwnerLogo(notification.getOwner());
    }

    private void initView() {
        cpmView = (ImageView) view.findViewById(R.id.tCampaignItemImage);
        titleView = (TextView) view.findViewById(R.id.tCampaignItemTitle);
        logo = (ImageView) view.findViewById(R.id.tCampaignItemLogo);
    }

    public void bind(final Notification campaign) {
        String bgcolor = campaign.getBgcolor();
        // Zero stands for "no colour given"; a string parseColor cannot read throws
        // IllegalArgumentException out of bind.
        int color = 0;
        if (!StringUtil.isEmpty(bgcolor)) {
            color = Color.parseColor(bgcolor);
        }
        if (!StringUtil.isEmpty(campaign.getTitle())) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(Html.fromHtml(campaign.getTitle()));
        } else {
            titleView.setVisibility(View.GONE);
        }
        // The same padding is applied on every side, so the fitted image sits inside a visible
        // band of background colour.
        int padding = getRootView().getResources().getDimensionPixelSize(R.dimen.default_padding);
        cpmView.setPadding(padding, padding, padding, padding);
        cpmView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A fully transparent colour such as "#00000000" also parses to 0 and lands here, with the
        // same visual result.
        if (color == 0) {
            cpmView.setBackgroundColor(getRootView().getResources().getColor(android.R.color.transparent));
        } else {
            cpmView.setBackgroundColor(color);
        }
        String image = campaign.getImage();
        // Only used in the else branch when the campaign has no image URL.
        int defaultImage = getDefaultImage(campaign);
        if (!StringUtil.isEmpty(image)) {
            // Placeholder and error share no_image, and onError is empty, so a failed load simply
            // leaves no_image showing.
            Picasso.with(getRootView().getContext()).load(image).error(R.drawable.no_image).placeholder(R.drawable.no_image).into(cpmView, new Callback() {
                @Override
                public void onSuccess() {
                    // Blurring runs only after success, so it works on the image actually loaded
                    // rather than the placeholder.
                    ActivityUtils.setBlurredBackground(cpmView);
                }

                @Override
                public void onError() {

                }
            });
        } else {
            cpmView.setImageResource(defaultImage);
        }
        // For this type the notification carries its own listener, which is cast to
        // View.OnClickListener; an object of another type throws ClassCastException here.
        if ("Select_category".equals(campaign.getType())) {
            cpmView.setOnClickListener((View.OnClickListener) campaign.getOnClickListener());
        } else {
            cpmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null listener is allowed and makes the image click do nothing.
                    if (campaignListener != null) {
                        campaignListener.clicked(campaign);
                    }
                }
            });
        }

        // Same lookup as getDefaultImage, so a campaign without an image shows the owner logo in
        // both places.
        int ownerLogo = ShopHelper.getOwnerLogo(campaign.getOwner());
        logo.setImageResource(ownerLogo);
    }

    @Override
    public View getRootView() {
        return view;
    }

    /**
     * These views keep no state to restore.
     */
    @Override
    public Bundle getViewState() {
        return null;
    }


    /**
     * Receives the whole campaign behind a clicked image, except for "Select_category" items.
     */
    public interface CampaignListener {

        void clicked(Notification notification);
    }
}
