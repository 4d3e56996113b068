/*
 * Shows a product detail screen for scraped shops, starting from the activity intent. If the
 * intent carries a serialized "PRODUCT" extra, onCreateView shows it at once; if it carries only a
 * "PRODUCT_ID", the page is parsed in the background through the owner's DAO. Both paths then call
 * loadAccessories, which scrapes the accessories link through a loader and, when the result has
 * categories, shows a link that opens a browse screen. The product field is shared by these paths,
 * getReviewUrl and loadMedia, so it must be set before they run. Recommendations and related
 * products stay empty.
 */
package com.torroto.plaza.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torroto.exceptions.TechnicalException;
import com.torroto.model.MediaListModel;
import com.torroto.model.MediaModel;
import com.torroto.model.PageModel;
import com.torroto.model.ProductInfo;
import com.torroto.model.ProductModel;
import com.torroto.plaza.Constants;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.activities.utils.IntentHandlerUtil;
import com.torroto.plaza.loaders.ScrapePageLoader;
import com.torroto.shops.Shop;
import com.torroto.utils.Log;
import com.torroto.utils.ShopHelper;
import com.torroto.utils.StringUtil;

public abstract class BaseScrapedProductDetailFragment extends BaseProductDetailFragment {

	private LayoutInflater inflater;
	private PageModel pageModel;
	private ProductModel product;

	/**
	 * Runs on a background thread through runAsync and writes pageModel and product there, then
	 * posts all view work through updateGUI; the previous pageModel is passed along to the DAO.
	 */
	private void parsePage(final String productId) {
		startSpinner();
		runAsync(new Runnable() {

			@Override
			public void run() {
				try {
					pageModel = ShopHelper.getDao(getOwner()).parsePage(
							productId, pageModel);
				} catch (TechnicalException e) {
					e.printStackTrace();
				} finally {
					// The decision sits in finally so it also runs after a TechnicalException; the
					// assignment was then skipped, so a first parse still sees a null pageModel
					// and takes the fallback branch.
					if (pageModel == null
							|| pageModel.getProductDetail() == null) {
						ShopHelper.getDao(getOwner()).sendLog(
								"UNABLE_TO_PARSE",
								"unable to parse " + productId, false);
						updateGUI(new Runnable() {

							@Override
							public void run() {
								// The posted runnable can run after the fragment was detached,
								// when getActivity would have no activity to fall back from.
								if (isAdded()) {
									ActivityUtils.fallBack(getActivity(),
											productId, getOwner(), true);
								}
							}
						});

					} else {
						product = pageModel.getProductDetail();
						updateGUI(new Runnable() {

							@Override
							public void run() {
								stopSpinner();
								// populate runs before loadAccessories because both read the
								// product just stored.
								populate(product);
								loadAccessories();
							}
						});
					}
				}
			}
		});
	}

	private void populateAccessoriesLink(final PageModel accessoriesPage,
			final String urlToParse) {
		// getView is only usable while attached, so a detached fragment or a null page leaves the
		// section untouched.
		if (accessoriesPage != null && isAdded()) {
			// Hides the inline accessories view and shows the link holder in its place.
			getView().findViewById(R.id.fProductDetailAccessories)
					.setVisibility(View.GONE);
			getView().findViewById(R.id.fProductDetailAccessoriesHolder)
					.setVisibility(View.VISIBLE);
			View holder = getView().findViewById(
					R.id.fProductDetailAccessoriesLinkHolder);
			holder.setVisibility(View.VISIBLE);

			((TextView) holder
					.findViewById(R.id.fProductDetailAccessoriesLink))
					.setText(getString(R.string.accessoires));

			holder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = IntentHandlerUtil.getBrowseIntent(
							getActivity(), getOwner(), accessoriesPage, urlToParse);

					getActivity().startActivity(intent);
				}
			});
		}
	}

	@Override
	protected String getReviewUrl() {
		// Needs product to be set; it comes from the intent extra or a successful parse.
		return ActivityUtils.getProductUrl(product, product.getOffer());
	}

	public void loadAccessories() {
		final String link = product.getAccessoriesLink();
		if (!StringUtil.isEmpty(link)) {

			// The loader id adds the owner's id to the accessories base id, so each shop gets its
			// own loader slot; for example, an owner id of 3 gives the base id plus 3.
			loadAsyncData(
					Constants.LoaderId.PDP_ACCESSORIES.getId()
							+ getOwner().getId(), null,
					new LoaderManager.LoaderCallbacks<AsyncResult<PageModel>>() {

						@Override
						public Loader<AsyncResult<PageModel>> onCreateLoader(
								int arg0, Bundle arg1) {
							return new ScrapePageLoader(getBaseActivity(),
									link, getOwner(), null, true);
						}

						@Override
						public void onLoadFinished(
								Loader<AsyncResult<PageModel>> loader,
								AsyncResult<PageModel> result) {
							// Any failure is logged so that a broken accessories page cannot
							// disturb the detail screen already shown.
							try {
							final PageModel aPage = result.getResult();				
							if (aPage != null) {
								// A page with no categories leaves the link hidden.
								if (!aPage.getCategories().isEmpty()) {			
									populateAccessoriesLink(aPage, link);
								}
							}

							} catch (Exception e) {
								Log.e("DE_PLAZA_COM", e.getMessage(), e);
							}
						}

						@Override
						public void onLoaderReset(
								Loader<AsyncResult<PageModel>> arg0) {

						}
					}, false);

		}
	}

	@Override
	protected void loadMedia() {
		MediaListModel mediaListModel = new MediaListModel();
		// Without a product, no media is populated and super.loadMedia is not called.
		if (product != null) {
			for (String aUrl : product.getImagesUrl()) {
				MediaModel media = new MediaModel();
				media.setUrl(aUrl);
				mediaListModel.getLookInsideImages().add(media);
			}
			populateMedia(mediaListModel);
			super.loadMedia();
		}
	}

	@Override
	public void loadRecommendations() {

	}

	@Override
	public void loadRelatedProducts() {

	}

	@Override
	protected void loadOffer(ProductInfo pi, Shop owner) {
		loadProductInfo(pi, owner);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super
				.onCreateView(inflater, container, savedInstanceState);
		this.inflater = inflater;
		setTitle(ShopHelper.getOwnerTitle(getActivity(), getOwner()));
		// A serialized product takes precedence over a product id; with neither, nothing is
		// loaded.
		if (getActivity().getIntent() != null) {
			Bundle extras = getActivity().getIntent().getExtras();
			String productId = getActivity().getIntent().getStringExtra(
					"PRODUCT_ID");
			if (extras != null && extras.getSerializable("PRODUCT") != null) {
				product = (ProductModel) extras.getSerializable("PRODUCT");
				populate(product);
				loadAccessories();
			} else if (!StringUtil.isEmpty(productId)) {
				parsePage(productId);
			}
		} else {
			Log.e("DE_PLAZA_COM", "Unknown ACTION:  "
					+ getActivity().getIntent());
		}
		return view;
	}
}
