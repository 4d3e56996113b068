package com.torroto.plaza.viewMVC.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroto.plaza.R;
import com.torroto.plaza.viewMVC.ViewMvc;
import com.torroto.shops.Shop;
import com.torroto.utils.ShopHelper;
import com.squareup.picasso.Picasso;

/**
 * Clickable browse item showing a logo and a title.
 */
public class BrowseButtonView
        implements ViewMvc {

    /**
     * Equals the value that inflate returns in the constructor, which is not always the layout's
     * own root.
     */
    private final View rootView;
    private BrowseButtonListener browseButtonListener;

    private ImageView logo;
    private TextView  titleView;
    private int       prio;

    public BrowseButtonView(LayoutInflater inflater, ViewGroup parent, BrowseButtonListener browseButtonListener) {
        // With a non-null parent, inflate attaches the layout to the parent and returns the parent
        // itself. In that case rootView, the view lookups and the click listener all act on the
        // parent.
        rootView = inflater.inflate(R.layout.tem_browse, parent);
        this.browseButtonListener = browseButtonListener;
        initView();
    }

    private void initView() {
        logo = (ImageView) rootView.findViewById(R.id.tBrowseLogo);
        titleView = (TextView) rootView.findViewById(R.id.tBrowseTitle);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dropped when no listener was given.
                if (browseButtonListener != null) {
                    browseButtonListener.clicked();
                }
            }
        });
    }

    /**
     * Bind a shop to the item.
     *
     * @param owner the shop to bind to the item
     */
    public void bind(Shop owner) {
        // Sets the priority and the logo only. The title keeps whatever was bound before.
        prio = ShopHelper.getShopPrio(owner);
        int logoRes = ShopHelper.getOwnerLogo(owner);
        logo.setImageResource(logoRes);
    }

    /**
     * Bind a string title and image URL to the item
     *
     * @param title    the title to bind to the item
     * @param imageUrl the image URL to bind to the item
     */
    public void bind(String title, String imageUrl) {
        // fit() waits until the logo has been measured. A new load into the same ImageView
        // replaces any earlier request for it.
        Picasso.with(logo.getContext()).
                load(imageUrl).
                fit().
                centerInside().
                into(logo);

        titleView.setText(title);
    }

    public int getPrio() {
        // Stays 0 until bind(Shop) or setPrio stores a value.
        return prio;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public Bundle getViewState() {
        // This item has no state to save.
        return null;
    }

    public void setPrio(int prio) {
        this.prio = prio;
    }

    public interface BrowseButtonListener {
        /**
         * Invoked when the associated item is clicked.
         */
        void clicked();
    }
}
