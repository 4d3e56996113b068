/*
 * Wraps the home header. It inflates the header layout either through a LayoutInflater or by
 * filling a ViewStub, then looks up the search field, search action, scan, menu toggle and
 * clear-search views. Clicks on these views are forwarded to a HeaderViewListener, with both the
 * search field and the search action reporting searchClicked. The search action starts hidden. The
 * getters expose these views to callers, and the setters only replace the stored references.
 */
package com.torroto.plaza.viewMVC.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AutoCompleteTextView;

import com.torroto.plaza.R;
import com.torroto.plaza.viewMVC.ViewMvc;

/**
 * Representation of the top header that contains the menu toggle, scan and search items.
 */
public class HeaderView
        implements ViewMvc {

    private HeaderViewListener listener;

    private View                     rootView;
    private AutoCompleteTextView     searchField;
    private View                     search;
    private View                     scan;
    private View                     toggle;
    private View                     searchFieldClear;

    public HeaderView(LayoutInflater inflater, ViewGroup parent, HeaderViewListener listener) {
        // With a non-null parent, inflate attaches the layout to it and returns the parent, so
        // rootView, and every lookup in initView, then covers the whole parent.
        rootView = inflater.inflate(R.layout.tem_home_header, parent);
        this.listener = listener;
        initView();
    }

    /**
     * The parent argument is not used; the ViewStub replaces itself in its own parent with the
     * header layout, and rootView is that inflated layout.
     */
    public HeaderView(ViewStub stub, ViewGroup parent, HeaderViewListener listener) {
        stub.setLayoutResource(R.layout.tem_home_header);
        rootView = stub.inflate();
        this.listener = listener;
        initView();
    }

    private void initView() {
        searchField = (AutoCompleteTextView) rootView.findViewById(R.id.tHeaderSearchField);
        search = rootView.findViewById(R.id.tHeaderSearchAction);
        scan = rootView.findViewById(R.id.tHeaderScan);
        toggle = rootView.findViewById(R.id.tHeaderMenuToggle);
        searchFieldClear = rootView.findViewById(R.id.fHeaderSearchFieldClear);

        // Tapping the field reports searchClicked, the same callback as the search action.
        searchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.searchClicked();
                }
            }
        });

        // Hide the search button
        search.setVisibility(View.GONE);
        // The listener is still attached, so the action works if a caller makes it visible again
        // through getSearch.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.searchClicked();
                }
            }
        });

        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.scanClicked();
                }
            }
        });

        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.menuToggleClicked();
                }
            }
        });
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    public View getScan() {
        return scan;
    }

    public View getSearch() {
        return search;
    }

    public AutoCompleteTextView getSearchField() {
        return searchField;
    }

    public View getSearchFieldClear() {
        return searchFieldClear;
    }

    @Override
    public Bundle getViewState() {
        return null;
    }

    /**
     * Setters replace only the stored reference; the click listeners set in initView stay on the
     * original views.
     */
    public void setScan(View scan) {
        this.scan = scan;
    }

    public void setSearch(View search) {
        this.search = search;
    }

    public void setSearchField(AutoCompleteTextView searchField) {
        this.searchField = searchField;
    }

    public void setSearchFieldClear(View searchFieldClear) {
        this.searchFieldClear = searchFieldClear;
    }

    public interface HeaderViewListener {
        /**
         * Invoked when the menu toggle is clicked.
         */
        void menuToggleClicked();

        /**
         * Invoked when the scan action is clicked.
         */
        void scanClicked();

        /**
         * Invoked when the search action is clicked.
         */
        void searchClicked();
    }
}
