/*
 * Builds the home screen: chooses one of three view variants, connects its click callbacks to
 * navigation helpers, and starts background loads whose results are passed back to the view.
 * onCreateView picks FashionHomeView when the isFashionApp resource is true, SingleStoreHomeView
 * when CommonShopHelper reports a single shop, and HomeView otherwise, then stores it in homeView.
 * It then starts one campaign loader per shop, one category loader (shop or mode categories,
 * chosen by the same flag), the inspiration loader and a background version check. Each loader's
 * onLoadFinished hands its result to a populate method that forwards it to homeView, so homeView
 * must be set before any load starts. The back-navigation check canFinish and the onResume and
 * onDestroy lifecycle calls are passed through to the view.
 */
package com.torroto.plaza.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torroto.exceptions.ServerDownException;
import com.torroto.exceptions.ShopClosedException;
import com.torroto.exceptions.TechnicalException;
import com.torroto.exceptions.VersionOutOfDateException;
import com.torroto.model.AppVersion;
import com.torroto.model.Inspiration;
import com.torroto.model.Inspirations;
import com.torroto.model.Notification;
import com.torroto.model.RefinementModel;
import com.torroto.mto.ModeCategory;
import com.torroto.mto.ShopCategory;
import com.torroto.plaza.Constants;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.AbsDefaultActivity;
import com.torroto.plaza.activities.HomeActivity;
import com.torroto.plaza.activities.InspirationListActivity;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.activities.utils.RateThisApp;
import com.torroto.plaza.dtos.InspirationCategory;
import com.torroto.plaza.loaders.CampaignLoader;
import com.torroto.plaza.loaders.InspirationLoader;
import com.torroto.plaza.loaders.ModeCategoryLoader;
import com.torroto.plaza.loaders.ShopCategoryLoader;
import com.torroto.plaza.viewMVC.home.FashionHomeView;
import com.torroto.plaza.viewMVC.home.HomeBaseView;
import com.torroto.plaza.viewMVC.home.HomeView;
import com.torroto.plaza.viewMVC.home.SingleStoreHomeView;
import com.torroto.shops.Dao;
import com.torroto.shops.Shop;
import com.torroto.utils.CommonShopHelper;
import com.torroto.utils.Log;
import com.torroto.utils.ShopHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment {

	private static final int CAMPAIGN_LOADER = 0x5a;
	private static final int INSPIRATION_LOADER_ID = 0x1ae;
	/**
	 * Shared by loadCategories and loadModeCategories. They test opposite values of isFashionApp,
	 * so only one of them ever registers a loader under this id.
	 */
	public static final int CAT_LOADER_ID = 0x22c6;

	/**
	 * Assigned once in onCreateView and read by every load callback and click handler afterwards,
	 * so all of them rely on onCreateView having run.
	 */
	private HomeBaseView homeView;
	/**
	 * Cached from CommonShopHelper at view creation. populateShopCategories reads it again to
	 * decide whether to add the single shop's links.
	 */
	private boolean singleShop;

	private boolean blockClick;
	private LayoutInflater inflater;

	/**
	 * Navigation is skipped while the fragment is not added to an activity. A null shop falls back
	 * to the first declared Shop constant, so a browse click always opens some shop's result list.
	 */
	private void browseToShop(Shop shop) {
		if (isAdded()) {
			if (shop == null) {
				shop = Shop.values()[0];
			}
			ActivityUtils.gotoListResult(getBaseActivity(), shop, null, null);
		}
	}

	/**
	 * The server query runs through runAsync with the app name and a fixed number. Only a non-null
	 * status that differs from 1 leads to any UI work, and that work is posted through updateGUI.
	 * A TechnicalException is only logged, so a failed check never blocks the home screen.
	 */
	private void checkVersion() {
		runAsync(new Runnable() {
			@Override
			public void run() {
				try {
					final AppVersion status = Dao.getInstance().checkVersion(getString(R.string.appname), 187);
					if (status != null && status.getStatus() != 1) {
						updateGUI(new Runnable() {
							@Override
							public void run() {
								// isAdded is checked again because the fragment may have been
								// detached while the request was running.
								if (isAdded()) {
									if (status != null) {
										// Status 3 forces an update, status 2 offers an optional
										// one, and any other value shows nothing.
										if (status.getStatus() == 3) {
											ActivityUtils.forceUpdateApp(getBaseActivity());
										} else if (status.getStatus() == 2) {
											ActivityUtils.updateApp(getBaseActivity());
										}
									}
								}
							}
						});
					}
				} catch (TechnicalException e) {
					Log.e("DE_PLAZA_COM", e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * A null refinement model is ignored rather than passed to the helper.
	 */
	private void handleCategoryClick(RefinementModel cat, Shop shop) {
		if (cat != null) {
			CommonShopHelper.gotoRefinement(getBaseActivity(), cat, shop);
		}
	}

	/**
	 * Each shop gets its own loader because the id is the campaign base id plus the shop's id. For
	 * example, shops with ids 1 and 2 load under base+1 and base+2, so their loaders do not
	 * replace each other.
	 */
	private void loadCampaign(final Shop owner) {
		// start loading
		homeView.showLoadingIndicator();
		getBaseActivity().loadAsyncData(Constants.LoaderId.CAMPAIGN_LOADER.getId() + owner.getId(), null, new LoaderManager.LoaderCallbacks<AsyncResult<List<Notification>>>() {

			@Override
			public Loader<AsyncResult<List<Notification>>> onCreateLoader(int id, Bundle args) {
				return new CampaignLoader(getBaseActivity(), owner, true);
			}

			@Override
			public void onLoadFinished(Loader<AsyncResult<List<Notification>>> loader, AsyncResult<List<Notification>> data) {
				try {
					// A null result is ignored. getResult can rethrow the loader's failure. For a
					// server-down, out-of-date or closed-shop failure, this shop's browse button
					// is removed and the spinner hidden. A server-down failure also shows an error
					// message, and an out-of-date failure shows a dialog. Any other exception only
					// hides the spinner and logs it.
					if (data != null) {
						List<Notification> result = data.getResult();
						populateCampaign(result, owner);
					}
				} catch (ServerDownException e) {
					homeView.removeBrowseButton(owner);
					ActivityUtils.showError(getActivity(), e.getMessage());
					homeView.hideLoadingIndicator();
				} catch (VersionOutOfDateException e) {
					homeView.removeBrowseButton(owner);
					ActivityUtils.showOutOfDateDialog(getActivity(), e.getMessage());
					homeView.hideLoadingIndicator();
				} catch (ShopClosedException e) {
					homeView.removeBrowseButton(owner);
					homeView.hideLoadingIndicator();
				} catch (Exception e) {
					homeView.hideLoadingIndicator();
					Log.e("DE_PLAZA_COM", e.getMessage(), e);
				}
			}

			@Override
			public void onLoaderReset(Loader<AsyncResult<List<Notification>>> loader) {
				// Do nothing
			}
		}, false);
	}

	/**
	 * Closes any open popup first, then sends a "Home"/"Category" event labelled with the shop and
	 * category names (shop X with category "Shoes" gives "X:Shoes"), then navigates.
	 */
	protected void gotoCategory(ShopCategoryLoader.Category cat, Shop shop) {
		homeView.dismissPopup();
		getBaseActivity().sendEvent("Home", "Category", shop.name() + ":" + cat.name);
		CommonShopHelper.gotoCategory(getBaseActivity(), cat, shop);
	}

	/**
	 * Same sequence as gotoCategory, for the fashion mode categories.
	 */
	protected void gotoModeCategory(ModeCategoryLoader.Category cat, Shop shop) {
		homeView.dismissPopup();
		getBaseActivity().sendEvent("Home", "Category", shop.name() + ":" + cat.name);
		CommonShopHelper.gotoModeCategory(getBaseActivity(), cat, shop);
	}

	/**
	 * Starts one campaign load per shop in the order CommonShopHelper returns, then creates browse
	 * buttons for all of them. A failed load later removes only its own shop's button.
	 */
	private void loadCampaigns() {
		// Load all campaign screens
		Shop[] shops = CommonShopHelper.getOrderedShops();
		homeView.showBrowseButtonHolder();

		for (Shop shop : shops) {
			loadCampaign(shop);
		}

		homeView.populateBrowseButtons(shops);
	}

	private void loadCategories() {
		// Used only for non-fashion builds; loadModeCategories covers the fashion case under the
		// same loader id.
		if (!getResources().getBoolean(R.bool.isFashionApp)) {
			getBaseActivity().loadAsyncData(CAT_LOADER_ID, null, new LoaderManager.LoaderCallbacks<AsyncResult<Map<ShopCategory.Category, List<ShopCategoryLoader.ShopCat>>>>() {

				@Override
				public Loader<AsyncResult<Map<ShopCategory.Category, List<ShopCategoryLoader.ShopCat>>>> onCreateLoader(int id, Bundle args) {
					return new ShopCategoryLoader(getBaseActivity());
				}

				@Override
				public void onLoadFinished(Loader<AsyncResult<Map<ShopCategory.Category, List<ShopCategoryLoader.ShopCat>>>> loader, AsyncResult<Map<ShopCategory.Category, List<ShopCategoryLoader.ShopCat>>> data) {
					if (data != null) {
						try {
							Map<ShopCategory.Category, List<ShopCategoryLoader.ShopCat>> listCategories = data.getResult();
							populateShopCategories(listCategories);
						} catch (Exception e) {
							Log.e("DE_PLAZA_COM", e.getMessage(), e);
						}
					}
				}

				@Override
				public void onLoaderReset(Loader<AsyncResult<Map<ShopCategory.Category, List<ShopCategoryLoader.ShopCat>>>> loader) {
					// Do nothing
				}
			}, false);
		}
	}

	// Inspiration
	private void loadInspiration() {
		// Uses the fragment's own loadAsyncData rather than the activity's, and passes a fixed
		// package string to the loader. Any exception from getResult is logged, and the screen
		// simply gets no inspiration section.
		loadAsyncData(INSPIRATION_LOADER_ID, null, new LoaderManager.LoaderCallbacks<AsyncResult<Inspirations>>() {

			@Override
			public Loader<AsyncResult<Inspirations>> onCreateLoader(int id, Bundle args) {
				return new InspirationLoader(getBaseActivity(), "com.torroto.easyshop", null, null);
			}

			@Override
			public void onLoadFinished(Loader<AsyncResult<Inspirations>> loader, AsyncResult<Inspirations> data) {
				try {
					Inspirations result = data.getResult();
					populateInspirations(result);
				} catch (Exception e) {
					Log.e("DE_PLAZA_COM", e.getMessage(), e);
				}
			}

			@Override
			public void onLoaderReset(Loader<AsyncResult<Inspirations>> loader) {
				// A reset of this loader also stops the spinner.
				stopSpinner();
			}
		}, false);
	}

	private void loadModeCategories() {
		// Used only for fashion builds, sharing CAT_LOADER_ID with loadCategories.
		if (getResources().getBoolean(R.bool.isFashionApp)) {
			getBaseActivity().loadAsyncData(CAT_LOADER_ID, null, new LoaderManager.LoaderCallbacks<AsyncResult<Map<ModeCategory.Category, List<ModeCategoryLoader.ShopCat>>>>() {

				@Override
				public Loader<AsyncResult<Map<ModeCategory.Category, List<ModeCategoryLoader.ShopCat>>>> onCreateLoader(int id, Bundle args) {
					return new ModeCategoryLoader(getBaseActivity());
				}

				@Override
				public void onLoadFinished(Loader<AsyncResult<Map<ModeCategory.Category, List<ModeCategoryLoader.ShopCat>>>> loader, AsyncResult<Map<ModeCategory.Category, List<ModeCategoryLoader.ShopCat>>> data) {
					if (data != null) {
						try {
							Map<ModeCategory.Category, List<ModeCategoryLoader.ShopCat>> modeCategories = data.getResult();
							populateModeCategories(modeCategories);
						} catch (Exception e) {
							Log.e("DE_PLAZA_COM", e.getMessage(), e);
						}
					}
				}

				@Override
				public void onLoaderReset(Loader<AsyncResult<Map<ModeCategory.Category, List<ModeCategoryLoader.ShopCat>>>> loader) {
					// Do nothing
				}
			}, false);
		}
	}

	// Populate campaign
	private void populateCampaign(final List<Notification> campaign, Shop shop) {
		// Skipped when detached, because the title lookup needs the activity.
		if (isAdded()) {
			String title = ShopHelper.getOwnerTitle(getBaseActivity(), shop);
			homeView.populateCampaign(title, campaign, shop);
		}
	}

	// Populate inspiration
	private void populateInspirations(final Inspirations inspirations) {
		// Nothing is shown when the result is null or holds no inspirations.
		if (inspirations != null && inspirations.getInspirations() != null && !inspirations.getInspirations().isEmpty()) {
			// A LinkedHashMap keeps the categories in first-seen order. For example, items with
			// categories A, B, A go into {A: [first, third], B: [second]}.
			Map<ShopCategory.Category, List<Inspiration>> map = new LinkedHashMap<ShopCategory.Category, List<Inspiration>>();
			for (Inspiration in : inspirations.getInspirations()) {
				String catName = in.getCat();
				ShopCategory.Category cat = null;
				try {
					// valueOf throws for a null name or a name that is not an enum constant. Such
					// items are left out of the map, but they remain in the inspirations object
					// passed to the view.
					cat = ShopCategory.Category.valueOf(catName);
				} catch (Exception e) {
					// do nothing
				}
				if (cat != null) {
					List<Inspiration> list = map.get(cat);
					if (list == null) {
						list = new ArrayList<Inspiration>();
						map.put(cat, list);
					}
					list.add(in);
				}
			}

			homeView.populateInspiration(inspirations, map);
		}
	}

	private void populateModeCategories(Map<ModeCategory.Category, List<ModeCategoryLoader.ShopCat>> modeCategories) {
		homeView.populateModeCategories(modeCategories);
	}

	private void populateShopCategories(Map<ShopCategory.Category, List<ShopCategoryLoader.ShopCat>> listCategories) {
		// In single-shop mode the single owner's shop links are added after the shared categories.
		homeView.populateShopCategories(listCategories);
		if (singleShop) {
			populateSingleShopCategories(CommonShopHelper.getSingleShopOwner());
		}
	}

	private void populateSingleShopCategories(Shop singleShopOwner) {
		// Only SingleStoreHomeView can show shop links, so the other view variants are left
		// unchanged.
		if (homeView instanceof SingleStoreHomeView) {
			((SingleStoreHomeView) homeView).populateSingleShopCategories(ShopHelper.getDao(singleShopOwner).getShopLinks());
		}
	}

	/**
	 * When the view does not allow finishing, its popup is dismissed and false is returned, so
	 * this call closes the popup instead of finishing.
	 */
	public boolean canFinish() {
		if (homeView.canFinish()) {
			return true;
		} else {
			homeView.dismissPopup();
			return false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup contanier, final Bundle savedInstanceState) {
		// Read before the view is chosen, because it selects the SingleStoreHomeView branch below.
		singleShop = CommonShopHelper.isSingleShop();
		if (getResources().getBoolean(R.bool.isFashionApp)) {
			homeView = new FashionHomeView(inflater, contanier, new HomeBaseView.HomeClickListener() {

				@Override
				public void onOneShoppingCategory(final ShopCategoryLoader.ShopCat cat) {
					// Opens the first category of the grouped entry, so each ShopCat is expected
					// to hold at least one category.
					categoryClicked(cat.categories.get(0), cat.owner);
				}

				@Override
				public void onOneModeCategory(final ModeCategoryLoader.ShopCat cat) {
					onModeCategoryClicked(cat.categories.get(0), cat.owner);
				}

				@Override
				public void onModeCategoryClicked(ModeCategoryLoader.Category category, Shop shop) {
					gotoModeCategory(category, shop);
				}

				@Override
				public void onCampaignClicked(Notification n) {
					// The fragment itself is passed so the campaign screen is started from this
					// fragment.
					ActivityUtils.gotoCampaign(HomeFragment.this, n);
				}

				// The host activity must be an AbsDefaultActivity here, and a HomeActivity for
				// doScan below, or the casts throw.
				@Override
				public void menuToggleClicked() {
					((AbsDefaultActivity) getBaseActivity()).toggleDrawer();
				}

				@Override
				public void searchClicked() {
				}

				@Override
				public void doScan() {
					((HomeActivity) getBaseActivity()).doScan();
				}

				@Override
				public void inspirationClicked(InspirationCategory category) {
					InspirationListActivity.startInspirationActivity(getBaseActivity(), category);
				}

				@Override
				public void categoryClicked(RefinementModel cat) {
				}

				@Override
				public void categoryClicked(final ShopCategoryLoader.Category category, final Shop owner) {
					gotoCategory(category, owner);
				}

				@Override
				public void browseShop(Shop shop) {
					browseToShop(shop);
				}

				@Override
				public void onShopCategoryClicked(ShopCategoryLoader.Category category, Shop owner) {
					gotoCategory(category, owner);
				}
			});
		} else if (singleShop) {
			// The single-store variant differs from the others only in routing refinement-model
			// clicks to the single shop owner.
			homeView = new SingleStoreHomeView(inflater, contanier, new HomeBaseView.HomeClickListener() {

				@Override
				public void onOneShoppingCategory(final ShopCategoryLoader.ShopCat cat) {
					categoryClicked(cat.categories.get(0), cat.owner);
				}

				@Override
				public void onOneModeCategory(final ModeCategoryLoader.ShopCat cat) {
					onModeCategoryClicked(cat.categories.get(0), cat.owner);
				}

				@Override
				public void onModeCategoryClicked(ModeCategoryLoader.Category category, Shop shop) {
					gotoModeCategory(category, shop);
				}

				@Override
				public void onCampaignClicked(Notification n) {
					ActivityUtils.gotoCampaign(HomeFragment.this, n);
				}

				@Override
				public void menuToggleClicked() {
					((AbsDefaultActivity) getBaseActivity()).toggleDrawer();
				};

				@Override
				public void searchClicked() {
				}

				@Override
				public void doScan() {
					((HomeActivity) getBaseActivity()).doScan();
				}

				@Override
				public void inspirationClicked(InspirationCategory category) {
					InspirationListActivity.startInspirationActivity(getBaseActivity(), category);
				}

				@Override
				public void categoryClicked(RefinementModel cat) {
					// Refinement clicks always target the single shop owner, not a shop carried by
					// the clicked item.
					handleCategoryClick(cat, CommonShopHelper.getSingleShopOwner());
				}

				@Override
				public void categoryClicked(final ShopCategoryLoader.Category category, final Shop owner) {
					gotoCategory(category, owner);
				}

				@Override
				public void browseShop(Shop shop) {
					browseToShop(shop);
				}

				@Override
				public void onShopCategoryClicked(ShopCategoryLoader.Category category, Shop owner) {
					gotoCategory(category, owner);
				}
			});
		} else {
			// Default multi-shop variant, in which refinement-model clicks do nothing.
			homeView = new HomeView(inflater, contanier, new HomeBaseView.HomeClickListener() {

				@Override
				public void onOneShoppingCategory(final ShopCategoryLoader.ShopCat cat) {
					categoryClicked(cat.categories.get(0), cat.owner);
				}

				@Override
				public void onOneModeCategory(final ModeCategoryLoader.ShopCat cat) {
					onModeCategoryClicked(cat.categories.get(0), cat.owner);
				}

				@Override
				public void onModeCategoryClicked(ModeCategoryLoader.Category category, Shop shop) {
					gotoModeCategory(category, shop);
				}

				@Override
				public void onCampaignClicked(Notification n) {
					ActivityUtils.gotoCampaign(HomeFragment.this, n);
				}

				@Override
				public void menuToggleClicked() {
					((AbsDefaultActivity) getBaseActivity()).toggleDrawer();
				}

				@Override
				public void searchClicked() {
				}

				@Override
				public void doScan() {
					((HomeActivity) getBaseActivity()).doScan();
				}

				@Override
				public void inspirationClicked(InspirationCategory category) {
					InspirationListActivity.startInspirationActivity(getBaseActivity(), category);
				}

				@Override
				public void categoryClicked(RefinementModel cat) {
				}

				@Override
				public void categoryClicked(final ShopCategoryLoader.Category category, final Shop owner) {
					gotoCategory(category, owner);
				}

				@Override
				public void browseShop(Shop shop) {
					browseToShop(shop);
				}

				@Override
				public void onShopCategoryClicked(ShopCategoryLoader.Category category, Shop owner) {
					gotoCategory(category, owner);
				}
			});
		}
		
		View v = homeView.getRootView();
		// The search fields, clear buttons and action buttons of whichever view variant was chosen
		// are handed to the HomeActivity, which therefore must host this fragment.
		this.inflater = inflater;
		((HomeActivity) getBaseActivity()).initSearch(homeView.getSearchFields(), homeView.getClearButtons(), homeView.getActionButtons());

		// All loads start only after homeView is assigned, because their callbacks write into it.
		loadCampaigns();

		loadCategories();

		loadModeCategories();

		loadInspiration();

		// The rating prompt and screen-name report run on each view creation, after the loads have
		// been started.
		RateThisApp.showRateDialogIfNeeded(getActivity());

		getBaseActivity().sendScreenName("Home");

		// check for version update
		checkVersion();

		return v;
	}

	@Override
	public void onDestroy() {
		// homeView may still be null if onCreateView never ran, hence the check before releasing
		// the view.
		super.onDestroy();
		if(homeView != null) {
			homeView.onDestroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The view is notified after the base class has handled the resume.
		if(homeView != null) {
			homeView.resumed();
		}
	}

}
