package com.torroto.plaza.viewMVC.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroto.plaza.R;
import com.torroto.plaza.viewMVC.ViewMvc;
import com.squareup.picasso.Picasso;

/**
 * Representation of a shop category item
 */
public class CategoryBrowseButtonView
        implements ViewMvc {

    /**
     * Holds the value returned by inflate in the constructor.
     */
    private final View rootView;
    private BrowseButtonListener browseButtonListener;

    private ImageView logo;
    private TextView  titleView;
    private int       prio;

    public CategoryBrowseButtonView(LayoutInflater inflater, ViewGroup parent, BrowseButtonListener browseButtonListener) {
        // A non-null parent is returned here in place of the inflated layout, so the lookups and
        // the click listener below act on that parent.
        rootView = inflater.inflate(R.layout.tem_category_browse, parent);
        this.browseButtonListener = browseButtonListener;
        initView();
    }

    private void initView() {
        logo = (ImageView) rootView.findViewById(R.id.tCatBrowseLogo);
        titleView = (TextView) rootView.findViewById(R.id.tCatBrowseTitle);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored when no listener was given.
                if (browseButtonListener != null) {
                    browseButtonListener.clicked();
                }
            }
        });
    }

    /**
     * Bind a string title and image URL to the item
     *
     * @param title    the title to bind to the item
     * @param imageUrl the image URL to bind to the item
     */
    public void bind(String title, String imageUrl) {
        // fit() defers the load until the logo has a size. Loading into the same ImageView again
        // replaces the earlier request.
        Picasso.with(logo.getContext()).
                load(imageUrl).
                fit().
                centerInside().
                into(logo);

        titleView.setText(title);
    }

    public int getPrio() {
        // Stays 0 unless setPrio was called.
        return prio;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public Bundle getViewState() {
        // No state to save.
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
