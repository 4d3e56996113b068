/*
 * Base for shop browse screens. It inflates the browse layout and offers helpers that fill its
 * campaign pager, category list and product carousel. Subclasses supply the owner shop, the intent
 * action and category navigation. Campaigns arrive through CampaignLoader and are shown by
 * populateCampaign. Tapping a carousel card loads the product through ProductDetailLoader and
 * opens the detail screen with a shared-element transition, while blockClick allows only one such
 * load at a time. The populate helpers use the view and inflater fields, so onCreateView must run
 * before any of them.
 */
package com.torroto.plaza.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.views.ViewWrapper;
import com.pager.transformer.ZoomPageTransformer;
import com.torroto.model.Notification;
import com.torroto.model.ProductModel;
import com.torroto.model.RefinementModel;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.BaseActivity;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.adapter.CampaignAdapter;
import com.torroto.plaza.loaders.CampaignLoader;
import com.torroto.plaza.loaders.ProductDetailLoader;
import com.torroto.plaza.viewMVC.CampaignItemView;
import com.torroto.shops.Shop;
import com.torroto.utils.Log;
import com.torroto.utils.ShopHelper;
import com.torroto.utils.StringUtil;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseBrowseFragment extends BaseFragment {

	/**
	 * Loader id for campaigns in the activity's loader manager; the product detail load uses id 0
	 * instead.
	 */
	private final static int CAMPAIGN_LOADER = 34543;

	/**
	 * Set when a detail load starts and cleared when it finishes, so a second tap meanwhile only
	 * shows a wait message.
	 */
	private boolean blockClick = false;

	/**
	 * Held weakly, so getTransformer builds a new transformer once the old one has been collected.
	 */
	private WeakReference<ZoomPageTransformer> transformerRef;

	protected ViewWrapper view;

	private ZoomPageTransformer getTransformer() {

		ZoomPageTransformer transformer = null;

		if (transformerRef != null && transformerRef.get() != null) {
			transformer = transformerRef.get();
		}

		if (transformer == null) {
			transformer = new ZoomPageTransformer(R.id.tCampaignItemImage);
			// Pages scale down to at most 90% of their size.
			transformer.setMinScale(0.90f);
			transformerRef = new WeakReference<ZoomPageTransformer>(transformer);
		}

		return transformer;
	}

	/**
	 * Passes restart as true, so loader id 0 is rerun for each tapped product instead of returning
	 * the previous product's result.
	 */
	private void gotoProductDetail(final View sharedView, final View loading, final ProductModel product) {
		if (blockClick) {
			ActivityUtils.showInfo(getActivity(), getString(R.string.waitPlease));
		} else {

			if (loading != null) {
				loading.setVisibility(View.VISIBLE);
			}

			blockClick = true;
			loadAsyncData(0, null, new LoaderManager.LoaderCallbacks<AsyncResult<ProductModel>>() {

				@Override
				public Loader<AsyncResult<ProductModel>> onCreateLoader(int arg0, Bundle arg1) {
					return new ProductDetailLoader(getBaseActivity(), product.getId(), product.getOwner());
				}

				@Override
				public void onLoadFinished(Loader<AsyncResult<ProductModel>> loader, AsyncResult<ProductModel> result) {
					try {

						// On a null result the return still runs the finally block, which hides
						// the loading view.
						if (result.getResult() == null) {
							blockClick = false;
							return;
						}

						Intent intent = ActivityUtils.getProductDetailIntent(getBaseActivity(), product.getId(), result, product.getOwner());
						// Animates the transition from the tapped card's image, matched by the
						// shared transition name.
						ActivityUtils.openAnimatedActivity((BaseActivity) getActivity(), intent, sharedView, getString(R.string.transition_product_detail));
					} catch (Exception e) {
						Log.e("DE_PLAZA_COM", e.getMessage(), e);
					} finally {
						// Runs on every path, including failures, so later taps are never locked
						// out.
						blockClick = false;

						if (loading != null) {
							loading.setVisibility(View.INVISIBLE);
						}
					}
				}

				@Override
				public void onLoaderReset(Loader<AsyncResult<ProductModel>> arg0) {
				}
			}, true);
		}
	}

	protected abstract String getAction();

	protected abstract Shop getOwner();

	protected LayoutInflater inflater;

	protected abstract void gotoSubCat(RefinementModel model);

	/**
	 * Runs through the activity's loader manager with restart false, so an existing loader with
	 * this id can deliver its earlier result again.
	 */
	protected void loadCampaign(final Shop owner) {
		getBaseActivity().loadAsyncData(CAMPAIGN_LOADER, null, new LoaderManager.LoaderCallbacks<AsyncResult<List<Notification>>>() {

			@Override
			public Loader<AsyncResult<List<Notification>>> onCreateLoader(int arg0, Bundle arg1) {
				return new CampaignLoader(getBaseActivity(), owner, false);
			}

			@Override
			public void onLoadFinished(Loader<AsyncResult<List<Notification>>> loader, AsyncResult<List<Notification>> result) {
				try {

					List<Notification> notifications = result.getResult();
					if (notifications != null) {
						// A null title hides the campaign title label.
						populateCampaign(null, notifications);
					}

				} catch (Exception e) {
					Log.e("DE_PLAZA_COM", e.getMessage(), e);
				}
			}

			@Override
			public void onLoaderReset(Loader<AsyncResult<List<Notification>>> arg0) {
			}
		}, false);
	}

	/**
	 * Stores the inflater and a wrapper around the root view for the populate helpers, and reports
	 * a screen name of "Browse-" plus the owner.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		getBaseActivity().sendScreenName("Browse-" + getOwner());

		this.inflater = inflater;

		View rootView = inflater.inflate(R.layout.frag_browse, container, false);

		view = new ViewWrapper(rootView);

		return rootView;
	}

	/**
	 * Does nothing while detached or for an empty list. Otherwise it inflates a new campaign block
	 * and appends it to fBrowseCampaigns, so each call adds another block.
	 */
	protected void populateCampaign(final String title, final List<Notification> notifications) {
		if (isAdded()) {
			if (notifications != null && !notifications.isEmpty()) {
				final View campaignView = inflater.inflate(R.layout.tem_campaign, null);

				final TextView tCampaignTitle = (TextView) campaignView.findViewById(R.id.tCampaignTitle);
				if (StringUtil.isEmpty(title)) {
					tCampaignTitle.setVisibility(View.GONE);
				} else {
					tCampaignTitle.setVisibility(View.VISIBLE);
					tCampaignTitle.setText(title);
				}

				final LinearLayout fBrowseCampaigns = (LinearLayout) view.findView(R.id.fBrowseCampaigns).getView();

				if (notifications != null && !notifications.isEmpty()) {
					final ViewPager imagePager = (ViewPager) campaignView.findViewById(R.id.tCampaignViewPager);
					imagePager.setPageTransformer(false, getTransformer());

					final CirclePageIndicator indicator = (CirclePageIndicator) campaignView.findViewById(R.id.tCampaignIndicator);

					// With one campaign or fewer there is nothing to page between, so the
					// indicator is hidden.
					if (notifications.size() <= 1) {
						indicator.setVisibility(View.GONE);
					}

					imagePager.setAdapter(new CampaignAdapter(inflater, notifications, new CampaignItemView.CampaignListener() {

						@Override
						public void clicked(Notification notification) {
							ActivityUtils.gotoCampaign(BaseBrowseFragment.this, notification);
						}
					}));

					// The indicator reads the pager's adapter, so it must be attached after
					// setAdapter.
					indicator.setViewPager(imagePager);

					final Runnable sliderRunnable = new Runnable() {

						@Override
						public void run() {
							// Moves one page forward and wraps to the first page: at item 2 with 3
							// children, next is 3, which becomes 0.
							int next = imagePager.getCurrentItem() + 1;
							if (next >= imagePager.getChildCount()) {
								next = 0;
							}
							imagePager.setCurrentItem(next, true);
						}
					};

					fBrowseCampaigns.addView(campaignView);
					fBrowseCampaigns.setVisibility(View.VISIBLE);
				} else {
					campaignView.findViewById(R.id.tCampaignViewPager).setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Shows the categories section and appends one row per non-null model to the given holder. A
	 * tap on a row calls the subclass's gotoSubCat. Null entries are skipped.
	 */
	protected void populateCategories(final String title, final LinearLayout categoriesHolder, final List<RefinementModel> categories) {

		if (categories != null && !categories.isEmpty()) {

			view.findView(R.id.fBrowseCatgoriesSection).setVisibility(View.VISIBLE);

			View tCategoryView = null;

			for (final RefinementModel categoryModel : categories) {
				if (categoryModel != null) {
					final String categoryName = categoryModel.getName();
					tCategoryView = inflater.inflate(R.layout.tem_category, null);
					((TextView) tCategoryView.findViewById(R.id.tCategoryNameLabel)).setText(Html.fromHtml(categoryName));
					categoriesHolder.addView(tCategoryView);

					tCategoryView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							gotoSubCat(categoryModel);
						}
					});
				}
			}

			// Still null when every entry was null, in which case no margin is adjusted.
			if (tCategoryView != null) {
				// the last element gets a bottom margin equal to its top margin
				final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tCategoryView.getLayoutParams();
				params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.topMargin);
			}
		}
	}

	/**
	 * Hides the carousel section for a null or empty list. Otherwise it sets the title and shows
	 * the all-products button, which hands request and result to ShopHelper.gotoListResult. It
	 * then appends one card per product.
	 */
	protected void populateProducts(final List<ProductModel> products, final String title, final Serializable request, final Serializable result) {

		final View fBrowseProductCarouselSection = view.findView(R.id.fBrowseProductCarouselSection).getView();

		if (products != null && !products.isEmpty()) {

			// Load product carousel
			final LinearLayout fBrowseProductCarouselHolder = (LinearLayout) view.findView(R.id.fBrowseProductCarouselHolder).getView();

			// Set carousel title
			view.findView(R.id.fBrowseProductCarouselTitle).setText(title);

			// Show all products
			fBrowseProductCarouselSection.setVisibility(View.VISIBLE);
			view.findView(R.id.fBrowseProductCarouselButton).setVisibility(View.VISIBLE).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					ShopHelper.gotoListResult(getBaseActivity(), request, result, getOwner());
				}
			});

			ImageView tCarImage;
			View tCarLoading;
			for (final ProductModel productListItem : products) {
				View tProductCarouselView = inflater.inflate(R.layout.tem_prod_carousel, null);

				final ViewWrapper productViewWrapper = new ViewWrapper(tProductCarouselView);

				if (!StringUtil.isEmpty(productListItem.getTitle())) {
					productViewWrapper.findView(R.id.tCarTitleLabel).setVisibility(View.VISIBLE).setText(Html.fromHtml(productListItem.getTitle()));
				} else {
					productViewWrapper.findView(R.id.tCarTitleLabel).setVisibility(View.INVISIBLE);
				}

				tCarImage = productViewWrapper.findView(R.id.tCarImage).getImageView();
				tCarLoading = productViewWrapper.findView(R.id.tCarLoading).getView();

				Picasso.with(view.getContext()).load(productListItem.getThumbnailUrl()).error(R.drawable.no_image).placeholder(R.drawable.no_image).into(tCarImage);

				// Without an offer the price is empty and the price label is left as the layout
				// has it.
				final String price = productListItem.getOffer() != null ? productListItem.getOffer().getPrice() : "";
				if (!StringUtil.isEmpty(price)) {
					productViewWrapper.findView(R.id.tCarPriceLabel).setText(Html.fromHtml(price));
				}

				// The rating bar is made visible only for ratings of 1 or more.
				if (productListItem.getRating() >= 1) {
					productViewWrapper.findView(R.id.tCarRating).setVisibility(View.VISIBLE).getRatingBar().setRating(productListItem.getRating());
				}

				fBrowseProductCarouselHolder.addView(tProductCarouselView);

				// The loop variables are reassigned on each pass, so each card's listener captures
				// its own final copies.
				final View finalImageHolder = tCarImage;
				final View finalLoading = tCarLoading;
				tProductCarouselView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						gotoProductDetail(finalImageHolder, finalLoading, productListItem);
					}
				});
			}
		} else {
			fBrowseProductCarouselSection.setVisibility(View.GONE);
		}
	}

}
