/*
 * Builds and fills one inspiration tile: a layout is inflated and its image and title views are
 * looked up once, then bind copies an InspirationCategory onto them. The background color string
 * is parsed when present. The title is shown as HTML or hidden. The image is loaded through
 * Picasso, and a blurred background is applied only after a load succeeds. Clicking the root
 * forwards the bound category to the listener given at construction. bind sets visibility,
 * padding, background, image and click handler on every call, so a tile can be rebound to another
 * category.
 */
package com.torroto.plaza.viewMVC.home;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroto.plaza.R;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.dtos.InspirationCategory;
import com.torroto.plaza.viewMVC.ViewMvc;
import com.torroto.utils.StringUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class InspirationView implements ViewMvc {
    private final View rootView;
    private InspirationClickListener inspirationClickListener;

    private ImageView campaignImageView;
    private TextView titleView;

    public interface InspirationClickListener {
        void onClick(InspirationCategory campaignItem);
    }

    public InspirationView(LayoutInflater inflater, ViewGroup container, InspirationClickListener inspirationClickListener) {
        // With a non-null container, the two-argument inflate attaches the layout to it and
        // returns the container itself, so rootView and the click handler set in bind belong to
        // that container; with a null container it returns the layout's own root.
        rootView = inflater.inflate(R.layout.tem_inspiration_item, container);
        this.inspirationClickListener = inspirationClickListener;
        initView();
    }

    private void initView() {
        campaignImageView = (ImageView) rootView.findViewById(R.id.tInspirationItemImage);
        titleView = (TextView) rootView.findViewById(R.id.tInspirationItemTitle);
    }

    public void bind(final InspirationCategory campaign) {
        String bgColor = campaign.getBgColor();
        // 0 stands for "no usable color". A parsed fully transparent value such as #00000000 also
        // yields 0 and ends up transparent, which gives the same result.
        int bgColorInt = 0;
        if (!StringUtil.isEmpty(bgColor)) {
            // parseColor throws on strings it does not recognise; the empty catch keeps bgColorInt
            // at 0, so a bad value falls back to a transparent background instead of failing the
            // bind.
            try {
                bgColorInt = Color.parseColor(bgColor);
            } catch (Exception e) {
            }
        }

        if (!StringUtil.isEmpty(campaign.getTitle())) {
            titleView.setVisibility(View.VISIBLE);
            // The title goes through Html.fromHtml, so markup in it is rendered rather than shown
            // as text.
            titleView.setText(Html.fromHtml(campaign.getTitle()));
        } else {
            titleView.setVisibility(View.GONE);
        }

        int paddingDefault = rootView.getResources().getDimensionPixelSize(R.dimen.default_padding);
        campaignImageView.setPadding(paddingDefault, paddingDefault, paddingDefault, paddingDefault);
        campaignImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Reached with 0 when the color string was empty, could not be parsed, or was fully
        // transparent.
        if (bgColorInt == 0) {
            campaignImageView.setBackgroundColor(rootView.getResources().getColor(android.R.color.transparent));
        } else {
            campaignImageView.setBackgroundColor(bgColorInt);
        }
        String imgsrc = campaign.getImage();
        if (!StringUtil.isEmpty(imgsrc)) {
            // The placeholder and the error image are both no_image, and onError does nothing, so
            // a failed load leaves no_image in place without a blurred background.
            Picasso.with(rootView.getContext())
                    .load(imgsrc)
                    .error(R.drawable.no_image)
                    .placeholder(R.drawable.no_image)
                    .into(campaignImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Runs only once a real image has been loaded into the view, so the
                            // blur is built from the campaign image and not from the placeholder.
                            ActivityUtils.setBlurredBackground(campaignImageView);
                        }

                        @Override
                        public void onError() {
                        }
                    });
        } else {
            // Resource 0 clears any image left from an earlier bind, so a reused tile does not
            // show a stale picture.
            campaignImageView.setImageResource(0);
        }
        // The listener captures this call's campaign, and each bind replaces it, so a click always
        // reports the most recently bound category.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inspirationClickListener != null) {
                    inspirationClickListener.onClick(campaign);
                }
            }
        });
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public Bundle getViewState() {
        // The tile keeps no state worth saving, so it returns null.
        return null;
    }
}
