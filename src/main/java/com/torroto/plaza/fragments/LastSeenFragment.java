/*
 * Shows the products the user last viewed, read through LastSeenHelper, in a list held by a
 * ViewFlipper that switches to child 1 when there is nothing to show. Tapping a row opens a popup
 * menu. Delete removes the product and reloads the list. Open starts an async product-detail load
 * through the fragment's loadAsyncData and, on success, opens the detail screen with a
 * shared-element transition from the row image. A blockClick flag on the adapter turns away
 * further clicks with a wait message while a load is running. The adapter reads the fragment's
 * switcher field, so onCreateView must assign it before the adapter is built.
 */
package com.torroto.plaza.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.views.ViewWrapper;
import com.torroto.model.ProductModel;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.BaseActivity;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.activities.utils.LastSeenHelper;
import com.torroto.plaza.loaders.ProductDetailLoader;
import com.torroto.utils.CommonShopHelper;
import com.torroto.utils.Log;
import com.torroto.utils.ShopHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LastSeenFragment extends BaseFragment {

    /**
     * Kept from onCreateView; the adapter gets its own inflater from the activity instead.
     */
    private LayoutInflater inflater;

    private ViewWrapper view;

    /**
     * Read by the adapter's update(), which shows child 1 when the list is empty.
     */
    private ViewFlipper switcher;

    private ListView favoriteList;

    /**
     * Builds a fresh adapter, which loads the stored list itself; skipped when detached because
     * the adapter needs getActivity().
     */
    private void populateFavorites() {
        if (isAdded()) {
            LastSeenAdapter adapter = new LastSeenAdapter(this);
            favoriteList.setAdapter(adapter);
        }
    }

    /**
     * The switcher and list must be looked up before populateFavorites, because the adapter
     * constructor calls update(), which uses fragment.switcher.
     */
    @Override
    public View onCreateView(LayoutInflater localInflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = localInflater.inflate(R.layout.frag_favorite, container, false);
        view = new ViewWrapper(rootView);
        inflater = localInflater;

        switcher = (ViewFlipper) view.findView(R.id.fFavoriteViewSwitcher).getView();
        favoriteList = (ListView) view.findView(R.id.fFavoriteListView).getView();

        setTitle(getString(R.string.lastseen));
        populateFavorites();

        getBaseActivity().sendScreenName("LastSeen");

        return rootView;
    }

    /**
     * Adds nothing to the base behaviour, so the list is loaded only when the view is created.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Static nested adapter that reaches its fragment through an explicit reference; row positions
     * double as item ids.
     */
    public static class LastSeenAdapter extends BaseAdapter {

        private List<ProductModel> list;

        private LastSeenFragment fragment;

        private final LayoutInflater inflater;

        /**
         * True from onCreateLoader until the finally block of onLoadFinished; both row clicks and
         * the menu's Open item check it.
         */
        private boolean blockClick;

        /**
         * update() runs after the fragment is assigned, since it reads fragment.switcher.
         */
        public LastSeenAdapter(LastSeenFragment fragment) {
            inflater = LayoutInflater.from(fragment.getActivity());
            list = LastSeenHelper.getLastSeen(fragment.getActivity());

            this.fragment = fragment;

            update();
        }

        /**
         * The popup is anchored at the clicked row, sharedView is the row image used for the
         * transition, and loading may be null.
         */
        private void openOption(final ProductModel p, View view, final View sharedView, final View loading) {
            PopupMenu popup = new PopupMenu(fragment.getActivity(), view);
            popup.inflate(R.menu.favorite_options);

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menuDelete:
                            // The event label joins owner and title, so owner "a" and title "Shoe"
                            // give "a:Shoe".
                            fragment.getBaseActivity().sendEvent("LastSeen", "Delete", p.getOwner() + ":" + p.getTitle());
                            LastSeenHelper.delete(fragment.getActivity(), p);
                            // Re-reads the stored list instead of removing the item in memory; the
                            // overridden notifyDataSetChanged then runs update(), which shows
                            // child 1 after the last item is deleted.
                            list = LastSeenHelper.getLastSeen(fragment.getActivity());
                            notifyDataSetChanged();

                            return true;

                        case R.id.menOpen:
                            if (blockClick) {
                                ActivityUtils.showInfo(fragment.getActivity(), fragment.getString(R.string.waitPlease));
                            } else {
                                if( loading != null ) loading.setVisibility(View.VISIBLE);

                                // 1502050827 is the loader id of the product detail request
                                fragment.loadAsyncData(1502050827, null, new LoaderManager.LoaderCallbacks<AsyncResult<ProductModel>>() {
                                    @Override
                                    public Loader<AsyncResult<ProductModel>> onCreateLoader(int i, Bundle bundle) {
                                        // Set when the loader is created, so clicks made during
                                        // the load show the wait message.
                                        blockClick = true;
                                        // Fetches the product again by its id and owner.
                                        return new ProductDetailLoader(fragment.getBaseActivity(), p.getId(), p.getOwner());
                                    }

                                    @Override
                                    public void onLoadFinished(Loader<AsyncResult<ProductModel>> loader, AsyncResult<ProductModel> result) {
                                        try {
                                            // A null result returns early, and the finally block
                                            // still clears blockClick and hides the spinner.
                                            if (result.getResult() == null) return;

                                            fragment.getBaseActivity().sendEvent("LastSeen", "Open", p.getOwner() + ":" + p.getTitle());

                                            // The whole AsyncResult goes into the intent, not just
                                            // the product.
                                            Intent intent = ActivityUtils.getProductDetailIntent(fragment.getBaseActivity(), p.getId(), result, p.getOwner());
                                            // The row image is the shared element, matched by the
                                            // transition name string.
                                            ActivityUtils.openAnimatedActivity((BaseActivity) fragment.getActivity(), intent, sharedView,
                                                    fragment.getString(R.string.transition_product_detail));
                                        } catch (Exception e) {
                                            // The exception is logged and handled here, so it
                                            // never reaches the LoaderManager.
                                            Log.e("DE_PLAZA_COM", e.getMessage(), e);

                                            loading.setVisibility(View.INVISIBLE);
                                        } finally {
                                            // Runs on every path, so a failed or empty load still
                                            // unblocks clicks.
                                            blockClick = false;
                                            if( loading != null ) loading.setVisibility(View.INVISIBLE);
                                        }
                                    }

                                    @Override
                                    public void onLoaderReset(Loader<AsyncResult<ProductModel>> loader) {

                                    }
                                }, true);

                                // starting the load does not consume the click
                                return false;
                            }

                            // Reached only when blocked; the click is consumed after the wait
                            // message is shown.
                            return true;
                    }
                    // Menu items other than Delete and Open are left unhandled.
                    return false;
                }
            });

            popup.show();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public ProductModel getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Because ids are positions, an item's id shifts after a delete.
            return i;
        }


        public List<ProductModel> getList() {
            return list;
        }

        @Override
        public View getView(final int index, View view, ViewGroup viewGroup) {
            if (fragment.isAdded()) {
                // A new row is inflated on every call instead of reusing the passed view, so each
                // row gets fresh listeners.
                view = inflater.inflate(R.layout.tem_favorite, null);

                final ProductModel p = getItem(index);
                // A null item yields a blank row with no click listener.
                if (p == null) return view;

                final ImageView image = (ImageView) view.findViewById(R.id.tFavoriteImage);
                final View loading = view.findViewById(R.id.tFavoriteLoading);

                TextView title = (TextView) view.findViewById(R.id.tFavoriteTitle);
                TextView owner = (TextView) view.findViewById(R.id.tFavoriteOwner);

                if (p != null) {
                    // The placeholder shows until Picasso has loaded the thumbnail.
                    Picasso.with(fragment.getActivity()).load(p.getThumbnailUrl()).placeholder(R.drawable.no_image).into(image);

                    // Titles may hold HTML markup, and a null title shows as empty text.
                    title.setText(p.getTitle() != null ? Html.fromHtml(p.getTitle()) : "");

                    String ownerText = ShopHelper.getOwnerTitle(fragment.getActivity(), p.getOwner());
                    // The owner line is filled only when more than one shop is in use; otherwise
                    // the TextView keeps its layout text.
                    if( !CommonShopHelper.isSingleShop() ) owner.setText(ownerText);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (blockClick) {
                                ActivityUtils.showInfo(fragment.getActivity(), fragment.getString(R.string.waitPlease));
                            } else {
                                // The clicked row becomes the popup anchor and its image the
                                // shared view.
                                openOption(p, view, image, loading);
                            }
                        }
                    });
                }
            }

            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            update();
            super.notifyDataSetChanged();
        }

        /**
         * Does not refresh the view, so callers need notifyDataSetChanged afterwards.
         */
        public void setList(List<ProductModel> list) {
            this.list = list;
        }

        /**
         * Only switches to child 1 and never back to child 0 when items reappear.
         */
        public void update() {
            if (list == null || list.isEmpty()) {
                fragment.switcher.setDisplayedChild(1);
            }
        }
    }
}
