/*
 * Lists the saved favorite products from FavoriteHelper in a ListView, and flips a ViewFlipper to
 * an empty-state child when there are none. Tapping a row opens a popup menu: Delete removes the
 * product and reloads the list, while Open fetches the full product through ProductDetailLoader
 * and starts the detail activity with a shared-element transition. The adapter reads the
 * fragment's switcher, so it must be built after onCreateView assigns that field. A blockClick
 * flag shared by all rows refuses new taps while a detail load is running. onResume reloads the
 * list from FavoriteHelper.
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
import com.torroto.plaza.activities.utils.FavoriteHelper;
import com.torroto.plaza.loaders.ProductDetailLoader;
import com.torroto.utils.CommonShopHelper;
import com.torroto.utils.Log;
import com.torroto.utils.ShopHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FavoriteFragment extends BaseFragment {
    public static class FavoriteAdapter extends BaseAdapter {
	/**
	 * Set when the detail loader is created and cleared when it finishes, whatever the outcome.
	 */
	private boolean blockClick;
	private final LayoutInflater inflater;
	private List<ProductModel> list;
	private FavoriteFragment fragment;

	/**
	 * Calls update right away, which dereferences fragment.switcher, so this must follow
	 * onCreateView's assignment of that field.
	 */
	public FavoriteAdapter(FavoriteFragment favoriteFragment) {
	    inflater = LayoutInflater.from(favoriteFragment.getActivity());
	    list = FavoriteHelper.getFavorite(favoriteFragment.getActivity());
	    fragment = favoriteFragment;

	    update();
	}

	@Override
	public int getCount() {
	    return list.size();
	}

	@Override
	public ProductModel getItem(int pPosition) {
	    return list.get(pPosition);
	}

	@Override
	public long getItemId(int pPosition) {
	    // Uses the position as the id, so ids change when rows are deleted.
	    return pPosition;
	}

	public List<ProductModel> getList() {
	    return list;
	}

	private void openOption(final ProductModel p, View pView,
		final View pSharedView, final View pLoading) {
	    PopupMenu popupMenu = new PopupMenu(fragment.getActivity(), pView);
	    popupMenu.inflate(R.menu.favorite_options);
	    popupMenu
		.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

		    @Override
		    public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menuDelete:
			    fragment.getBaseActivity().sendEvent(
				    "Favorite",
				    "Delete",
				    p.getOwner() + ":"
					    + p.getTitle());

			    // The list is reloaded from FavoriteHelper instead of being edited in place;
			    // notifyDataSetChanged then runs update, so deleting the last favorite shows the
			    // empty-state child.
			    FavoriteHelper.delete(fragment.getActivity(), p);
			    list = FavoriteHelper.getFavorite(fragment
				    .getActivity());
			    notifyDataSetChanged();
			    return true;

			case R.id.menOpen:
			    if (blockClick) {
				ActivityUtils.showInfo(
					fragment.getActivity(),
					fragment.getString(R.string.waitPlease));
				return true;
			    } else {
				if (pLoading != null) {
				    pLoading.setVisibility(View.VISIBLE);
				}

				// Every row uses the same fixed loader id; the row's product id and owner reach
				// the loader only through the callback.
				fragment.loadAsyncData(
					1502050827,
					null,
					new LoaderManager.LoaderCallbacks<AsyncResult<ProductModel>>() {

					    @Override
					    public Loader<AsyncResult<ProductModel>> onCreateLoader(
						    int pArg0, Bundle pArg1) {
						blockClick = true;
						return new ProductDetailLoader(
							fragment.getBaseActivity(),
							p.getId(), p.getOwner());
					    }

					    @Override
					    public void onLoaderReset(
						    Loader<AsyncResult<ProductModel>> pLoader) {

					    }

					    @Override
					    public void onLoadFinished(
						    Loader<AsyncResult<ProductModel>> pLoader,
						    AsyncResult<ProductModel> pAProductModel) {
						try {
						    // A null result only re-enables clicks; nothing is opened.
						    if (pAProductModel
							    .getResult() == null) {
							blockClick = false;
						    } else {
							fragment.getBaseActivity().sendEvent(
								"Favorite",
								"Open",
								p.getOwner()
									+ ":"
									+ p.getTitle());

							Intent intent = ActivityUtils
								.getProductDetailIntent(
									fragment.getBaseActivity(),
									p.getId(),
									pAProductModel,
									p.getOwner());
							// The row's image is the shared view for the transition, paired with
							// the transition name string.
							ActivityUtils
								.openAnimatedActivity(
									(BaseActivity) fragment
										.getActivity(),
									intent,
									pSharedView,
									fragment.getString(R.string.transition_product_detail));
						    }

						} catch (Exception e) {
						    Log.e("DE_PLAZA_COM", e.getMessage(), e);
						    pLoading.setVisibility(View.INVISIBLE);
						} finally {
						    // Runs on every outcome, so clicks are re-enabled and the spinner is
						    // hidden even after an exception.
						    blockClick = false;
						    if (pLoading != null) {
							pLoading.setVisibility(View.INVISIBLE);
						    }

						}
					    }
					}, true);

			    }
			}
			// Reached for unknown items and after an Open load has been started, so those clicks
			// report as not consumed.
			return false;
		    }
		});
	    popupMenu.show();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // When the fragment is detached, the given convertView is returned unchanged.
	    if (fragment.isAdded()) {
		// Each call inflates a fresh row rather than reusing convertView.
		convertView = inflater.inflate(R.layout.tem_favorite, null);
		final ProductModel p = getItem(position);

		if (p != null) {
		    final ImageView image = (ImageView) convertView
			    .findViewById(R.id.tFavoriteImage);
		    final View loading = convertView
			    .findViewById(R.id.tFavoriteLoading);
		    TextView text = (TextView) convertView
			    .findViewById(R.id.tFavoriteTitle);
		    TextView owner = (TextView) convertView
			    .findViewById(R.id.tFavoriteOwner);
		    if (p != null) {

			Picasso.with(fragment.getActivity())
				.load(p.getThumbnailUrl())
				.placeholder(R.drawable.no_image).into(image);
			text.setText(p.getTitle() != null ? Html.fromHtml(p
				.getTitle()) : "");
			String shopTitle = ShopHelper.getOwnerTitle(
				fragment.getActivity(), p.getOwner());
			// The shop name is filled in only when the app serves more than one shop.
			if (!CommonShopHelper.isSingleShop()) {
			    owner.setText(shopTitle);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

			    @Override
			    public void onClick(View v) {
				// Row taps are refused while a load is running, in the same way as the Open menu
				// item.
				if (blockClick) {
				    ActivityUtils
					    .showInfo(
						    fragment.getActivity(),
						    fragment.getString(R.string.waitPlease));
				} else {
				    openOption(p, v, image, loading);
				}
			    }
			});
		    }
		}
	    }
	    return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
	    // update runs before the list redraws, so the flipper always matches the current list.
	    update();
	    super.notifyDataSetChanged();
	}

	public void setList(List<ProductModel> pList) {
	    // This does not refresh the view by itself; onResume follows it with notifyDataSetChanged.
	    list = pList;
	}

	public void update() {
	    // Shows switcher child 1 when there are no favorites, and the list (child 0) otherwise.
	    fragment.switcher.setDisplayedChild(list == null || list.isEmpty() ? 1 : 0);
	}

    }

    private ListView favoriteList;
    private LayoutInflater inflater;
    private ViewFlipper switcher;
    private ViewWrapper view;

    private void populateFavorites() {
	if (isAdded()) {
	    favoriteList.setAdapter(new FavoriteAdapter(this));
	}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	// switcher must be assigned before populateFavorites, because the adapter constructor uses it.
	View view = inflater.inflate(R.layout.frag_favorite, container, false);
	this.view = new ViewWrapper(view);
	this.inflater = inflater;
	switcher = (ViewFlipper) this.view.findView(R.id.fFavoriteViewSwitcher)
		.get();
	favoriteList = (ListView) this.view.findView(R.id.fFavoriteListView)
		.get();
	setTitle(getString(R.string.favoriteTitle));
	populateFavorites();
	getBaseActivity().sendScreenName("Favorite");
	return view;
    }

    @Override
    public void onResume() {
	super.onResume();
	// The check skips the reload until onCreateView has attached an adapter; notifying afterwards
	// also refreshes the empty-state flip.
	if (favoriteList != null && favoriteList.getAdapter() != null) {
	        ((FavoriteAdapter) favoriteList.getAdapter()).setList(FavoriteHelper
			.getFavorite(getActivity()));
		((FavoriteAdapter) favoriteList.getAdapter())
			.notifyDataSetChanged();
	}
    }

}
