/*
 * Lists the BOLCOM daily deals. onCreateView acts only on the BOL_DAILY_DEALS intent action: it
 * shows an empty list at once, then loadDailyDeals fetches the deals off the GUI thread and
 * populateDeals shows them all as one page. A failed fetch, or a null or empty deal list, shows an
 * error and finishes the activity. The paging, sorting and refining overrides do nothing.
 */
package com.torroto.plaza.fragments.bol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torroto.model.MaxMinRefinementModel;
import com.torroto.model.ProductModel;
import com.torroto.model.RefinementModel;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.fragments.ProductListBaseFragment;
import com.torroto.shops.Shop;
import com.torroto.shops.bol.dao.BolDao;
import com.torroto.utils.Log;

import java.util.Collections;
import java.util.List;

public class ProductsFragment extends ProductListBaseFragment {
	private static final String INTENT_PARAM_IDS = "IDS";

	public ProductsFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		if (getActivity().getIntent() != null) {
			String productIds = getActivity().getIntent().getStringExtra(
					INTENT_PARAM_IDS);
			String action = getActivity().getIntent().getAction();
			Bundle bundle = getActivity().getIntent().getExtras();

			// Any other action leaves the list as the base class created it.
			if ("BOL_DAILY_DEALS".equals(action)) {
				// An empty list with a total of 0 is shown while the deals load.
				populateProductList(Collections.<ProductModel> emptyList(), 0L);
				loadDailyDeals();
			}
	
		} else {
			Log.e("DE_PLAZA_COM", "Unknown ACTION:  "
					+ getActivity().getIntent().getAction());
		}

		return v;
	}

	@Override
	public Shop getOwner() {
		return Shop.BOLCOM;
	}

	@Override
	public String getTitle() {
		return getString(R.string.bolcom_daily_deals);
	}

	private void loadDailyDeals() {
		startSpinner();
		runAsync(new Runnable() {

			@Override
			public void run() {
				try {
					// Any exception lands in the catch below, not only a TechnicalException.
					final List<ProductModel> prods = BolDao.getInstance().getDeals(false);
					updateGUI(new Runnable() {
						@Override
						public void run() {
							stopSpinner();
							populateDeals(prods);
						}

						
					});
				} catch (Exception e) {
					Log.e("DE_PLAZA_COM", e.getMessage(), e);
					updateGUI(new Runnable() {
						@Override
						public void run() {
							stopSpinner();
							ActivityUtils.showError(getActivity(),
									getString(R.string.error));
							if (isAdded()) {
								getActivity().finish();
							}
						}
					});
				}
			}
		});
		
	}
	
	private void populateDeals(List<ProductModel> deals){
		if (isAdded()) {
			if (deals != null && !deals.isEmpty()) {
			// The total equals the number of deals shown; for example, 12 deals give a total of
			// 12.
			super.populateProductList(deals, (long) deals.size());
		}else{
			ActivityUtils.showError(getActivity(), getString(R.string.error));
			getActivity().finish();
		}
		}
	}

	@Override
	public void loadMore() {

	}

	@Override
	protected void doSort(RefinementModel ref) {

	}

	@Override
	protected void refine(RefinementModel ref, boolean isSymbol) {
		// not implemented
	}

	@Override
	protected void refine(MaxMinRefinementModel ref, boolean isSymbol) {
		// not implemented
	}

	@Override
	protected void removeRefinement(RefinementModel ref) {

	}
}
