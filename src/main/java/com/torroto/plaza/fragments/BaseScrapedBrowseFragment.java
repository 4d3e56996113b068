package com.torroto.plaza.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.views.ViewWrapper;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.PageModel;
import com.torroto.model.RefinementModel;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.BrowseActivity;
import com.torroto.plaza.activities.ProductDetailActivity;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.utils.Log;
import com.torroto.utils.ShopHelper;
import com.torroto.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Browse fragment that loads its pages through the shop's DAO and shows the
 * products and categories found.
 */
public abstract class BaseScrapedBrowseFragment extends BaseBrowseFragment {

	/**
	 * Static class with a weak parent reference, so the background thread does not keep the
	 * fragment alive. It stops if the fragment has been collected.
	 */
	private static class PageLoader implements Runnable {

		private WeakReference<BaseScrapedBrowseFragment> parent;
		private String urlToParse;

		public PageLoader(final BaseScrapedBrowseFragment parent, final String urlToParse) {
			this.parent = new WeakReference<BaseScrapedBrowseFragment>(parent);
			this.urlToParse = urlToParse;
		}

		@Override
		public void run() {

			if (parent == null || parent.get() == null) {
				return;
			}

			final BaseScrapedBrowseFragment _parent = parent.get();

			try {
				// Runs off the GUI thread and reads the parent's currentRequest and pageModel
				// fields directly.
				final PageModel _pageModel = ShopHelper.getDao(_parent.getOwner()).parsePage(_parent.currentRequest, _parent.pageModel);

				// Return to the GUI thread to update the display of products
				// and categories
				_parent.updateGUI(new Runnable() {

					@Override
					public void run() {
						_parent.stopSpinner();

						// Priority: a titled product detail opens the detail screen. Otherwise
						// non-empty products open the list, then categories are shown, and
						// anything else falls back. getProducts is expected to be non-null here.
						if (_pageModel != null && _pageModel.getProductDetail() != null && !StringUtil.isEmpty(_pageModel.getProductDetail().getTitle())) {

							ProductDetailActivity.gotoProductDetail(_parent.getActivity(), _pageModel.getProductDetail(), null);

							// finish current activity so this would not appear
							// on back stack
							_parent.getActivity().finish();
						} else if (_pageModel != null && !_pageModel.getProducts().isEmpty()) {
							_parent.showProducts(_pageModel);
						} else if (_pageModel != null && _pageModel.getCategories() != null && !_pageModel.getCategories().isEmpty()) {
							// show categories
							_parent.populate(_pageModel);
						} else {
							ActivityUtils.fallBack(_parent.getActivity(), urlToParse, _parent.getOwner(), true);
						}
					}
				});

			} catch (final TechnicalException e) {

				// Only control URLs report the failure to the DAO. Every failure is logged and
				// shown.
				if (ShopHelper.getDao(_parent.getOwner()).isControlUrl(urlToParse)) {
					ShopHelper.getDao(_parent.getOwner()).sendError(urlToParse);
				}

				Log.e("DE_PLAZA_COM", e.getMessage(), e);

				_parent.updateGUI(new Runnable() {

					@Override
					public void run() {
						_parent.stopSpinner();
						ActivityUtils.showError(_parent.getActivity(), e.getMessage());
					}
				});
			}
		}
	}

	private String defaultTitle;

	private PageModel pageModel;

	private String currentRequest;

	/**
	 * Load the page's categories into the categories holder. An on click
	 * listener is set for each category.
	 * 
	 * @param aResult
	 *            parsed page containing the categories
	 */
	private void populateCategories(final PageModel aResult) {
		if (isAdded()) {
			final LinearLayout browseCategories = (LinearLayout) view.findView(R.id.fBrowseCategoriesHolder).getView();

			// Set Categories
			final List<RefinementModel> categories = aResult.getCategories();
			// Uses the owner title computed in init as the section title.
			populateCategories(defaultTitle, browseCategories, categories);
		}
	}

	/**
	 * Show the page's products in the product carousel.
	 * 
	 * @param result
	 *            containing list of products
	 */
	private void populateProductsCarousel(final PageModel result) {
		if (isAdded()) {
			if (result == null) {
				ActivityUtils.showError(getActivity(), getString(R.string.error));
			}
			// The current request and parsed page back the carousel's show-all button.
			populateProducts(result.getProducts(), getString(R.string.productsCarouselTitle), currentRequest, result);
		}
	}

	@Override
	protected void gotoSubCat(final RefinementModel categoryModel) {
		final Intent intent = new Intent(getActivity(), BrowseActivity.class);
		intent.setAction(getAction());
		// The owner is passed by enum name. init in the opened screen reads ID back and loads that
		// category.
		intent.putExtra("Owner", getOwner().name());
		intent.putExtra("ID", categoryModel.getId());
		getActivity().startActivity(intent);
	}

	/**
	 * defaultTitle must be set before populate runs. The spinner started here is stopped by
	 * populate or PageLoader.
	 */
	protected void init() {

		defaultTitle = ShopHelper.getOwnerTitle(getActivity(), getOwner());

		startSpinner();

		final Intent intent = getActivity().getIntent();
		final Bundle bundle = getActivity().getIntent().getExtras();

		// Order: a ready result in the extras wins, then a category ID, then the shop's root page.
		if (bundle != null && bundle.getSerializable("Result") != null) {
			populate((PageModel) bundle.getSerializable("Result"));
		} else {
			if (intent != null && intent.getStringExtra("ID") != null) {
				loadListResult(intent.getStringExtra("ID"));
			} else {
				loadFirstPage();
			}
		}
	}

	/**
	 * Campaigns are loaded only for the root page, not for category pages.
	 */
	protected void loadFirstPage() {
		// Load campaign
		loadCampaign(getOwner());

		// Parser needs to go async
		loadListResult(ShopHelper.getDao(getOwner()).getRootUrl());
	}

	protected void loadListResult(final String request) {
		// Show spinner while the page loads
		currentRequest = request;
		startSpinner();
		runAsync(new PageLoader(this, request));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		getBaseActivity().sendScreenName("Browse-" + getOwner());
		this.inflater = inflater;

		View rootView = inflater.inflate(R.layout.frag_browse, container, false);

		view = new ViewWrapper(rootView);

		// Runs after view and inflater are set, because a ready result is populated at once.
		init();

		return rootView;
	}

	/**
	 * load the categories and the products found.
	 * 
	 * @param pageModel
	 *            containing categories and products
	 */
	protected void populate(final PageModel pageModel) {
		if (isAdded()) {
			// Hide the refresh-spinner
			stopSpinner();

			setTitle(defaultTitle);
			// Load products carousel
			populateProductsCarousel(pageModel);

			// Load categories list
			populateCategories(pageModel);
		}
	}

	/**
	 * Requires the hosting activity to be a BrowseActivity.
	 */
	protected void showProducts(final PageModel pageModel) {
		if (isAdded()) {
			((BrowseActivity) getActivity()).replaceWithListResult(currentRequest, pageModel, getOwner());
		}
	}

}
