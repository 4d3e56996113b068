/*
 * Shows one product from the BOLCOM shop and fills its detail sections with data fetched through
 * BolDao. onCreateView takes the product from the intent's serialized PRODUCT extra when present,
 * and otherwise fetches it by the PRODUCT_ID extra. Either way the product field gets set, and
 * getReviewUrl, loadOffer, loadBolOffer, loadMedia, loadRecommendations and loadRelatedProducts
 * all read it, so it must be set before they run. Each fetch runs through runAsync off the GUI
 * thread and passes its result to updateGUI, where the populate methods of the base class draw it.
 */
package com.torroto.plaza.fragments.bol;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torroto.exceptions.TechnicalException;
import com.torroto.model.AttributeGroupModel;
import com.torroto.model.EntityModel;
import com.torroto.model.MediaListModel;
import com.torroto.model.ProductInfo;
import com.torroto.model.ProductModel;
import com.torroto.model.RelatedProductsModel;
import com.torroto.plaza.Constants;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.activities.utils.IntentHandlerUtil;
import com.torroto.plaza.fragments.BaseProductDetailFragment;
import com.torroto.shops.Shop;
import com.torroto.shops.bol.dao.BolDao;
import com.torroto.utils.Log;
import com.torroto.utils.StringUtil;

import java.util.List;

public class ProductFragment extends BaseProductDetailFragment {

	public static final String ACTION = "BOL_PRODUCT";
	
	private ProductModel product;
	/**
	 * Returned by getOwner; loadOffer and loadBolOffer compare the product's own owner against
	 * this same BOLCOM value.
	 */
	private static final Shop OWNER = Shop.BOLCOM;

	public ProductFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		setTitle(getString(R.string.bolcom));

		// A serialized product in the extras takes priority over PRODUCT_ID, so no network call is
		// made when the caller already passed the full model.
		if (getActivity().getIntent() != null) {
				Bundle bundle = getActivity().getIntent().getExtras();
				String productId = getActivity().getIntent().getStringExtra("PRODUCT_ID");
				if (bundle != null
						&& bundle.getSerializable("PRODUCT") != null) {
					product = (ProductModel) bundle
							.getSerializable("PRODUCT");
					populate(product);
				} else if(!StringUtil.isEmpty(productId)){
					// full bolCom product
				 loadProduct(productId);
				}
		} else {
			Log.e("DE_PLAZA_COM", "Unknown ACTION:  "
					+ getActivity().getIntent());
		}
		return v;
	}

	/**
	 * Fetches the product by the given id on a background thread. The spinner started here is
	 * stopped in each handled outcome: before populate on success, or before the error message
	 * when the result is null or a TechnicalException is thrown.
	 */
	private void loadProduct(final String productUrl) {
		startSpinner();
		runAsync(new Runnable() {
			@Override
			public void run() {
				try {
					product = BolDao.getInstance().getProduct(productUrl);

					if (product != null) {
						updateGUI(new Runnable() {
							@Override
							public void run() {
								stopSpinner();
								populate(product);
							}
						});
					} else {

						updateGUI(new Runnable() {
							@Override
							public void run() {
								// The fragment may have been detached while the request ran, and
								// getActivity and getString need it attached.
								if (isAdded()) {
									stopSpinner();

									ActivityUtils.showError(getActivity(),
											getString(R.string.error));
								}
							}
						});

					}

				} catch (final TechnicalException e) {
					updateGUI(new Runnable() {
						@Override
						public void run() {
							if (isAdded()) {
								stopSpinner();

								ActivityUtils.showError(getActivity(),
										getString(R.string.error));
							}
						}
					});
				}
			}
		});
	}

	/**
	 * A null or empty id list does nothing. On a TechnicalException the error is only printed, so
	 * the accessories section stays unfilled.
	 */
	public void loadAccessories(List<String> list) {
		if (list != null && !list.isEmpty()) {
			final List<String> productIds = list;
			runAsync(new Runnable() {

				@Override
				public void run() {
					final List accessories;
					try {
						accessories = BolDao.getInstance()
								.getProductListModels(productIds);

						updateGUI(new Runnable() {
							@Override
							public void run() {
								populateAccessories(accessories);
							}
						});

					} catch (TechnicalException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	protected String getReviewUrl() {
		// Inserts the loaded product's id into the format template that BolDao supplies, so
		// product must already be set.
		return String.format(BolDao.getInstance().getProductReviewTemplate(),
				product.getId());
	}

	protected void loadBolOffer(final ProductInfo o) {
		// Do not display price if owner is BOL
		if (product.getOwner() != Shop.BOLCOM) {			
			showOffersLoading();
			// Adding the offer owner's hash code to the base loader id gives each owner its own
			// loader id, so offers from different shops do not share a loader.
			loadAsyncData(Constants.LoaderId.PDP_OFFER.getId()
					+ o.getOwner().hashCode(), null, new LoaderManager.LoaderCallbacks<AsyncResult<ProductModel>>() {
	
				@Override
				public Loader<AsyncResult<ProductModel>> onCreateLoader(int id, Bundle args) {
					return new OfferLoader(getBaseActivity(), product, o.getUrl(),
							Shop.BOLCOM, o.getEan());
				}
	
				@Override
				public void onLoadFinished(
						Loader<AsyncResult<ProductModel>> loader, AsyncResult<ProductModel> data) {
					try {
						// Rethrows any error the loader captured so the catches below handle it.
						// hideOffersLoading runs in finally whatever the outcome.
						data.throwException();
						ProductModel offerDetails = data.getResult();
						
						if (offerDetails != null && isAdded()) {
							if(offerDetails.getAttributesGroups() != null && !offerDetails.getAttributesGroups().isEmpty()){
								List<EntityModel> attributes = ((AttributeGroupModel) offerDetails.getAttributesGroups().get(0)).getAttributes();
								// The offer's attribute groups replace the product's when the
								// offer has more groups, or when its first group has more
								// attributes. For example, one offer group of 5 attributes against
								// the product's one group of 3 replaces them, while equal sizes
								// keep the product's own.
								if(offerDetails.getAttributesGroups().size() > product.getAttributesGroups().size() 
										|| (attributes != null && attributes.size() > ((AttributeGroupModel) product.getAttributesGroups().get(0)).getAttributes().size())){
									product.getAttributesGroups().clear();
									product.getAttributesGroups().addAll(offerDetails.getAttributesGroups());
								}
							}
							populateSpecs();
							addOfferView(offerDetails, offerDetails.getOffer());
						}				
						
					}catch (IntentHandlerUtil.UnableToParseException e) {
						Log.e("DE_PLAZA_COM", e.getMessage(), e);
					} catch (Exception e) {
						Log.d("DE_PLAZA_COM", e.getMessage(), e);
					}finally {						
						hideOffersLoading();
					}
				}
	
				@Override
				public void onLoaderReset(Loader<AsyncResult<ProductModel>> loader) {
	
				}
			}, false);
		}
	}

	@Override
	protected void loadOffer(ProductInfo o, Shop shop) {
		// A product not owned by BOLCOM has its offer fetched through the offer loader. A
		// BOLCOM-owned product goes to the base class's loadProductInfo instead.
		if (product.getOwner() != Shop.BOLCOM) {
			loadBolOffer(o);
		} else {
			loadProductInfo(o, shop);
		}
	}

	@Override
	protected void loadMedia() {
		runAsync(new Runnable() {
			@Override
			public void run() {
				// Media is looked up by both the EAN and the id of the loaded product.
				final MediaListModel mediaList = BolDao.getInstance()
						.getMediaList(product.getEan(), product.getId());
				updateGUI(new Runnable() {
					@Override
					public void run() {
						populateMedia(mediaList);
					}
				});
			}
		});
	}

	@Override
	public void loadRecommendations() {
		runAsync(new Runnable() {

			@Override
			public void run() {
				final List recommendations;
				try {
					recommendations = BolDao.getInstance().getRecommendation(
							product.getId());
					updateGUI(new Runnable() {

						@Override
						public void run() {
							populateRecommendations(recommendations);
						}
					});
				} catch (TechnicalException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void loadRelatedProducts() {
		runAsync(new Runnable() {
			@Override
			public void run() {
				try {
					final RelatedProductsModel relatedProducts = BolDao
							.getInstance()
							.getRelatedProducts(product.getId());
					if (relatedProducts != null) {

						// Two separate GUI posts use the same result. The first starts another
						// async fetch for the accessory ids, and the second fills the product
						// families at once.
						updateGUI(new Runnable() {
							@Override
							public void run() {
								List<String> accessoriesList = relatedProducts
										.getAccessories();
								loadAccessories(accessoriesList);
							}
						});

						updateGUI(new Runnable() {
							@Override
							public void run() {
								populateRelatedProducts(relatedProducts
										.getProductFamilies());
							}
						});

					}

				} catch (TechnicalException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public Shop getOwner() {
		return OWNER;
	}



}
