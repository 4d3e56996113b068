/*
 * Shows search results for a query taken from the host activity's intent, with one carousel per
 * shop inside resultHolder. A "Scan" intent looks up product infos for an EAN on a background
 * thread and starts one product detail loader per product. Other intents go to the subclass's
 * doSearch, which can call searchScrapedPage to scrape a shop's search page. Both paths end in
 * populateParsedPage, which builds a shop carousel of products or, if there are none, categories.
 * Pending loads share a counter that keeps the loading indicator visible until each one finishes,
 * and blockClick stops a second open while a detail or page load is running.
 */
package com.torroto.plaza.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.views.ViewWrapper;
import com.torroto.dao.ShopDao;
import com.torroto.exceptions.ServerDownException;
import com.torroto.exceptions.TechnicalException;
import com.torroto.exceptions.VersionOutOfDateException;
import com.torroto.model.PageModel;
import com.torroto.model.ProductInfo;
import com.torroto.model.ProductInfos;
import com.torroto.model.ProductModel;
import com.torroto.model.RefinementModel;
import com.torroto.plaza.Constants;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.activities.utils.IntentHandlerUtil;
import com.torroto.plaza.loaders.ProductDetailLoader;
import com.torroto.plaza.loaders.ScrapePageLoader;
import com.torroto.shops.Dao;
import com.torroto.shops.Shop;
import com.torroto.utils.Log;
import com.torroto.utils.ShopHelper;
import com.torroto.utils.StringUtil;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Subclasses supply doSearch and may override noResult; the other steps are driven by loader
 * callbacks that first check isAdded so views are not touched after the fragment is detached.
 */
public abstract class SearchBaseFragment extends BaseFragment {

	/**
	 * Base for the fixed loader ids used below: the "more" button adds 12401 and the product
	 * detail open adds 1313, so the two never share a loader.
	 */
	private static int SEARCH_LOADER = 9989;

	private ViewWrapper view;

	/**
	 * Set while a product detail load runs; both the product click and the carousel button check
	 * it and show a "please wait" message instead of starting a second load.
	 */
	protected boolean blockClick;

	/**
	 * Holds the last scraped page; it is passed into each new ScrapePageLoader and then replaced
	 * by that loader's result.
	 */
	private PageModel pageModel;

	protected LinearLayout resultHolder;

	private LayoutInflater inflater;

	private View searchLoadingIndeciator;

	/**
	 * Number of loads still pending; showLoadingIndicator raises it and hideLoadingIndicator
	 * lowers it, so each show needs exactly one matching hide.
	 */
	private int loadingIndicatorCounter = 0;

	/**
	 * Incremented on every single-product load so that each product gets its own loader id.
	 */
	private int productLoaderCounter = 0;

	@Override
	public View onCreateView(final LayoutInflater inflater,	final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.frag_search, container, false);
		view = new ViewWrapper(v);
		this.inflater = inflater;

		// resultHolder and the indicator are only bound when a query is present; with an empty
		// query no search starts and the view stays empty.
		final String query = getActivity().getIntent().getStringExtra("query");
		if (!StringUtil.isEmpty(query)) {
			resultHolder = (LinearLayout) view.findView(R.id.fSearchProductCarouselHolder).getView();
			searchLoadingIndeciator = view.findView(R.id.fSearchLoadingIndicator).getView();

			final String action = getActivity().getIntent().getAction();
			// The "Scan" action treats the query as an EAN for a product lookup; any other action
			// runs the subclass's text search.
			if ("Scan".equals(action)) {
				doScan(query);
			} else {
				doSearch(query);
			}

			getBaseActivity().sendScreenName("Search");
		}

		return v;
	}

	protected abstract void doSearch(String query);

	/**
	 * Starts the spinner, runs the network lookup off the main thread, and then switches back with
	 * updateGUI before touching any views.
	 */
	public void doScan(final String ean) {
		startSpinner();

		runAsync(new Runnable() {

			@Override
			public void run() {
				try {
					final ProductInfos productInfos = Dao.getInstance().lookUpProductInfos(ean);

					updateGUI(new Runnable() {
						@Override
						public void run() {
							// The event value is the number of products found, or 0 when the
							// lookup returned nothing.
							getBaseActivity().sendEvent("Scan", "result", "EAN: " + ean, productInfos != null
									&& productInfos.getProducts() != null ? productInfos.getProducts().size() : 0);
							// A null result or null product list counts as a failure: the spinner
							// stops and an error is shown.
							if (productInfos == null || productInfos.getProducts() == null) {
								// Fail
								if (isAdded()) {
									stopSpinner();
									ActivityUtils.showError(getActivity(), getString(R.string.error));
								}
							} else if (isAdded()) {
								for (final ProductInfo pi : productInfos.getProducts()) {
									if (pi != null) {
										// Each non-null product starts its own async detail load;
										// the spinner stops once all of them are queued, not when
										// they finish.
										loadProduct(pi);
									}
								}
								stopSpinner();
							}
						}
					});

				} catch (TechnicalException e) {
					// The GUI update still runs after a lookup failure, so the spinner is stopped
					// and the user sees an error.
					Log.e("DE_PLAZA_COM", e.getMessage(), e);
					updateGUI(new Runnable() {

						@Override
						public void run() {
							if (isAdded()) {
								stopSpinner();
								ActivityUtils.showError(getActivity(), getString(R.string.error));
							}
						}
					});
				}

			}
		});
	}

	public void loadProduct(final ProductInfo productInfo) {
		if (productInfo != null) {
			// Products are skipped when no Shop matches the owner value.
			final Shop shop = Shop.valueOf(productInfo.getOwner());
			if (shop != null) {
				loadProduct(productInfo, shop);
			}
		}
	}

	/**
	 * Loads full detail for one product and shows it as a single-product carousel for its shop.
	 */
	protected void loadProduct(final ProductInfo productInfo, final Shop owner) {
		final ShopDao shopDao = ShopHelper.getInstance(owner);

		showLoadingIndicator();

		// Each product gets its own loader, so several products of one shop all load.
		loadAsyncData(9998 + owner.getId() + 10 * productLoaderCounter++, null, new LoaderManager.LoaderCallbacks<AsyncResult<ProductModel>>() {

			@Override
			public Loader<AsyncResult<ProductModel>> onCreateLoader(final int arg0, final Bundle arg1) {
				return new ProductDetailLoader(getBaseActivity(), productInfo.getUrl(), owner);
			}

			@Override
			public void onLoadFinished(final Loader<AsyncResult<ProductModel>> loader, final AsyncResult<ProductModel> data) {
				if (isAdded()) {
					// Hidden before the result is checked, so the indicator count drops even when
					// the product turns out to be missing.
					hideLoadingIndicator();
					try {
						final ProductModel product = data.getResult();
						// No product means this shop has no hit for the EAN, so the subclass is
						// told through noResult with the shop's no-result message.
						if (product == null) {
							noResult(owner, ShopHelper.getNoSearchResultMessage(getActivity(), owner,
									productInfo.getEan()));
							return;
						}
						PageModel pageModel = new PageModel();

						pageModel.getProducts().add(product);
						// The search URL for the EAN is passed along so the carousel button can
						// open the shop's full result page.
						final String searchUrl = shopDao.getSearchUrl(productInfo.getEan());
						final String shopTitle = ShopHelper.getOwnerTitle(getActivity(), owner);
						populateParsedPage(owner, shopTitle, pageModel, searchUrl);
					} catch (IntentHandlerUtil.UnableToParseException e) {
						noResult(owner, ShopHelper.getNoSearchResultMessage(getActivity(), owner, productInfo.getEan()));
					} catch (Exception e) {
						Log.e("DE_PLAZA_COM", e.getMessage(), e);
						noResult(owner, ShopHelper.getNoSearchResultMessage(getActivity(), owner, productInfo.getEan()));
					}
				}
			}

			@Override
			public void onLoaderReset(final Loader<AsyncResult<ProductModel>> loader) {
				// Nothing todo
			}
		}, true);
	}

	protected void noResult(final Shop owner, final String noSearchResultMessage) {
		// Nothing todo
	}

	protected void populateProductContainer(final List<ProductModel> productCarouselList,
			final View shopCarousel, final Shop owner) {
		if (isAdded()) {
			final int prio = ShopHelper.getShopPrio(owner);
			// Inserts the carousel at the shop's priority index when enough children exist,
			// otherwise appends. Example: prio 2 with 5 children puts it at index 2; with 1 child
			// it goes to the end.
			if (resultHolder.getChildCount() > prio) {
				resultHolder.addView(shopCarousel, prio);
			} else {
				resultHolder.addView(shopCarousel);
			}
			final LinearLayout carHolder = (LinearLayout) shopCarousel.findViewById(R.id.tSearchResultProductCarouselHolder);

			for (final ProductModel productListItem : productCarouselList) {
				final View prodCar = inflater.inflate(R.layout.tem_prod_carousel, null);
				final ViewWrapper aQuery = new ViewWrapper(prodCar);
				// Titles may contain HTML markup, so they are rendered through Html.fromHtml.
				aQuery.findView(R.id.tCarTitleLabel).setText(Html.fromHtml(productListItem.getTitle()));
				final View loading = aQuery.findView(R.id.tCarLoading).getView();

				Picasso.with(view.getContext()).load(productListItem.getThumbnailUrl())
				.error(R.drawable.no_image)
				.placeholder(R.drawable.no_image)
				.into(aQuery.findView(R.id.tCarImage).getImageView());
				// The price label is set only when an offer exists and has a non-empty price.
				String price = "";
				if (productListItem.getOffer() != null) {
					price = productListItem.getOffer().getPrice();
				}
				if (!StringUtil.isEmpty(price)) {
					aQuery.findView(R.id.tCarPriceLabel).setText(Html.fromHtml(price));
				}
				carHolder.addView(prodCar);
				prodCar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The thumbnail is passed as the shared view for the animated transition,
						// and the per-item loading view shows progress during the detail load.
						gotoProductDetail(aQuery.findView(R.id.tCarImage).getView(), loading, productListItem);
					}
				});
			}
		}
	}

	/**
	 * Same priority placement as populateProductContainer, but each item is a category showing the
	 * shop logo and opens that category when tapped.
	 */
	private void populateCategoriesContainer(final List<RefinementModel> data, final View carousel,
			final Shop owner) {
		if (isAdded()) {
			final int prio = ShopHelper.getShopPrio(owner);
			if (resultHolder.getChildCount() > prio) {
				resultHolder.addView(carousel, prio);
			} else {
				resultHolder.addView(carousel);
			}
			final LinearLayout carHolder = (LinearLayout) carousel.findViewById(R.id.tSearchResultProductCarouselHolder);

			for (final RefinementModel rm : data) {
				final View catItem = inflater.inflate(R.layout.tem_cat_carousel, null);
				final ViewWrapper carouselItem = new ViewWrapper(catItem);
				carouselItem.findView(R.id.tCatCarLabel).setText(Html.fromHtml(rm.getName()));
				final int res = ShopHelper.getOwnerLogo(owner);
				carouselItem.findView(R.id.tCatCarImage).setImageResource(res);

				carHolder.addView(catItem);
				catItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The category id is used as the URL to load.
						loadCategory(rm.getId(), owner);
					}
				});
			}
		}
	}

	private void loadCategory(final String url, final Shop owner) {
		startSpinner();
		// Every category tap reuses this one loader id.
		loadAsyncData(221339212, null, new LoaderManager.LoaderCallbacks<AsyncResult<PageModel>>() {

			@Override
			public Loader<AsyncResult<PageModel>> onCreateLoader(final int arg0, final Bundle arg1) {
				return ShopHelper.getParseLoader(getBaseActivity(), url, owner, null);
			}

			@Override
			public void onLoadFinished(final Loader<AsyncResult<PageModel>> loader, final AsyncResult<PageModel> data) {
				try {
					// If the loaded page cannot be shown in the app, the category URL is opened
					// through the URL-open intent instead; the spinner stops in either case.
					final Intent intent = IntentHandlerUtil.getParsedPageIntent(getBaseActivity(), data, url, owner);
					startActivity(intent);
				} catch (IntentHandlerUtil.UnableToParseException e) {
					final Intent intent = ActivityUtils.createOpenUrlIntent(getBaseActivity(), null, url, null);
					startActivity(intent);
				} finally {
					stopSpinner();
				}
			}

			@Override
			public void onLoaderReset(final Loader<AsyncResult<PageModel>> response) {
				// Nothing todo
			}
		}, true);
	}

	/**
	 * Runs a scrape loader for one shop's search URL and sends the outcome to populateParsedPage
	 * or noResult. The caller must have called showLoadingIndicator, because the finally block
	 * always hides it once.
	 */
	protected void doScrapeSearch(final int loaderId, final String url, final String ean, final String title,
			final Shop owner) {
		final LoaderManager.LoaderCallbacks<AsyncResult<PageModel>> loaderCallback = new LoaderManager.LoaderCallbacks<AsyncResult<PageModel>>() {

			@Override
			public Loader<AsyncResult<PageModel>> onCreateLoader(final int loaderId, final Bundle args) {
				return new ScrapePageLoader(getBaseActivity(), url, owner, pageModel, false);
			}

			@Override
			public void onLoadFinished(final Loader<AsyncResult<PageModel>> loader, final AsyncResult<PageModel> result) {
				try {
					pageModel = result.getResult();

					final String noSearchResult = ShopHelper.getNoSearchResultMessage(getActivity(), owner, ean);
					// Three cases count as no result: a null page, a page with neither products
					// nor categories, or a page flagged as search-not-found. Each sends a "0 for"
					// event.
					if (pageModel == null) {
						noResult(owner, noSearchResult);
						getBaseActivity().sendEvent("Searched", owner.name(), "0 for " + ean);
					} else if (pageModel != null && pageModel.getProducts().isEmpty()
							&& pageModel.getCategories().isEmpty()) {
						noResult(owner, noSearchResult);
						getBaseActivity().sendEvent("Searched", owner.name(), "0 for " + ean);
					} else if (pageModel.isSearchNotFound()) {
						noResult(owner, noSearchResult);
						getBaseActivity().sendEvent("Searched", owner.name(), "0 for " + ean);
					} else {
						getBaseActivity().sendEvent("Searched", owner.name(), "Result found for " + ean);
						populateParsedPage(owner, title, pageModel, url);
					}
				} catch (TechnicalException e) {
					Log.e("DE_PLAZA_COM", e.getMessage(), e);
					// Technical errors show a generic search error, while server-down and
					// out-of-date errors pass their own message to noResult.
					noResult(owner, getString(R.string.searchError));
				} catch (ServerDownException e) {
					noResult(owner, e.getMessage());
				} catch (VersionOutOfDateException e) {
					noResult(owner, e.getMessage());
				} catch (Exception e) {
					Log.e("DE_PLAZA_COM", e.getMessage(), e);
				} finally {
					hideLoadingIndicator();
				}
			}

			@Override
			public void onLoaderReset(final Loader<AsyncResult<PageModel>> loader) {
				// Nothing todo
			}
		};

		loadAsyncData(loaderId, null, loaderCallback, false);
	}

	private void populateParsedPage(final Shop owner, final String barTitle, final PageModel model,
			final String urlToParse) {
		if (isAdded() || model == null) {
			// Builds the shop carousel with its title; its contents are filled in below.
			final View carousel = inflater.inflate(R.layout.tem_search_result, null);

			((TextView) carousel.findViewById(R.id.tSearchResultProductCarouselTitle)).setText(barTitle);

			final View vProdCarBtn = carousel.findViewById(R.id.tSearchResultProductCarouselButton);
			final String action = getActivity().getIntent().getAction();
			// For scans the "more results" button is hidden; for text searches it loads the full
			// result page and opens it.
			if ("Scan".equals(action)) {
				vProdCarBtn.setVisibility(View.GONE);
			} else {
				vProdCarBtn.setVisibility(View.VISIBLE);
				vProdCarBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						if (blockClick) {
							ActivityUtils.showInfo(getActivity(), getString(R.string.waitPlease));
						} else {
							startSpinner();
							loadAsyncData(SEARCH_LOADER + 12401, null, new LoaderManager.LoaderCallbacks<AsyncResult<PageModel>>() {
								@Override
								public Loader<AsyncResult<PageModel>> onCreateLoader(final int arg0, final Bundle arg1) {
									return ShopHelper.getParseLoader(getActivity(), urlToParse, owner, null);
								}

								@Override
								public void onLoadFinished(final Loader<AsyncResult<PageModel>> loader,
										final AsyncResult<PageModel> data) {
									Intent intent = null;
									try {
										intent = IntentHandlerUtil.getParsedPageIntent(getActivity(), data,
												urlToParse, owner);
									} catch (IntentHandlerUtil.UnableToParseException e) {
										// When parsing fails, the exception supplies the intent to
										// open instead.
										intent = e.getFallBackIntent();
									}

									getActivity().startActivity(intent);
									// The spinner is stopped through postDelay rather than
									// immediately after the new activity is started.
									getBaseActivity().postDelay(new Runnable() {

										@Override
										public void run() {
											stopSpinner();
										}
									});
								}

								@Override
								public void onLoaderReset(final Loader<AsyncResult<PageModel>> response) {
									// Nothing todo
								}
							}, true);
						}
					}
				});
			}
			// Products take precedence; categories are shown only when the page has no products.
			if (!model.getProducts().isEmpty()) {
				populateProductContainer(model.getProducts(), carousel, owner);
			} else {
				populateCategoriesContainer(model.getCategories(), carousel, owner);
			}
		}
	}

	private void gotoProductDetail(final View sharedView, final View loading, final ProductModel product) {
		if (isAdded() && product != null) {
			if (blockClick) {
				ActivityUtils.showInfo(getActivity(), getString(R.string.waitPlease));
			} else {
				if (loading != null) {
					loading.setVisibility(View.VISIBLE);
				}
				// Set before the load starts so that further taps show the wait message until the
				// finally block clears it.
				blockClick = true;
				loadAsyncData(SEARCH_LOADER + 1313, null, new LoaderManager.LoaderCallbacks<AsyncResult<ProductModel>>() {

					@Override
					public Loader<AsyncResult<ProductModel>> onCreateLoader(final int arg0, final Bundle arg1) {
						return new ProductDetailLoader(getBaseActivity(), product.getId(), product.getOwner());
					}

					@Override
					public void onLoadFinished(final Loader<AsyncResult<ProductModel>> loader,
							final AsyncResult<ProductModel> data) {
						try {
							// Rethrows any error stored in the async result so that the catch
							// blocks below handle it.
							data.throwException();

							final Intent productDetailIntent = ActivityUtils.getProductDetailIntent(getBaseActivity(),
									product.getId(), data, product.getOwner());

							// Returning here still runs the finally block, so blockClick is
							// cleared and the loading view is hidden.
							if (productDetailIntent == null) {
								return;
							}
							blockClick = false;
							ActivityUtils.openAnimatedActivity(getBaseActivity(), productDetailIntent, sharedView,
									getString(R.string.transition_product_detail));
						} catch (TechnicalException e) {
							Log.e("DE_PLAZA_COM", e.getMessage(), e);
							ActivityUtils.showError(getBaseActivity(), getString(R.string.error));
						} catch (IntentHandlerUtil.UnableToParseException e) {

							// When the product cannot be parsed, the URL carried by the exception
							// is opened for the product's shop.
							ActivityUtils.openUrl(getBaseActivity(), product.getOwner(), e.getUrl(), "");
						} catch (Exception e) {
							Log.e("DE_PLAZA_COM", e.getMessage(), e);
							ActivityUtils.showError(getBaseActivity(), getString(R.string.error));
						} finally {
							blockClick = false;
							if (loading != null) {
								loading.setVisibility(View.INVISIBLE);
							}
						}

					}

					@Override
					public void onLoaderReset(final Loader<AsyncResult<ProductModel>> response) {
						// Nothing todo
					}
				}, true);
			}
		}
	}

	/**
	 * Shows the indicator, then starts a scrape of the shop's search page for the EAN.
	 */
	protected void searchScrapedPage(final String ean, final Shop owner) {
		showLoadingIndicator();
		try {
			final String searchUrl = ShopHelper.getDao(owner).getSearchUrl(ean);
			final String shopTitle = ShopHelper.getOwnerTitle(getActivity(), owner);
			final int loaderId = Constants.LoaderId.SEARCH_ID.getId();
			// Adding the owner id to the shared search id gives each shop its own loader, so
			// searches for several shops run side by side.
			doScrapeSearch(owner.getId() + loaderId, searchUrl, ean, shopTitle, owner);
		} catch (TechnicalException e) {
			// If the search URL cannot be built, no loader starts, so the indicator is hidden here
			// to keep the count balanced.
			e.printStackTrace();
			hideLoadingIndicator();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			hideLoadingIndicator();
		}
	}

	protected void showLoadingIndicator() {
		loadingIndicatorCounter++;
		searchLoadingIndeciator.setVisibility(View.VISIBLE);
	}

	protected void hideLoadingIndicator() {
		loadingIndicatorCounter--;
		// Example: two pending loads bring the count to 2; the first hide leaves 1 and the
		// indicator stays; the second reaches 0 and hides it.
		if (loadingIndicatorCounter == 0) {
			searchLoadingIndeciator.setVisibility(View.GONE);
		}
	}
}
