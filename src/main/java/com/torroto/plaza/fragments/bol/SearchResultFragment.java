/*
 * Runs and shows BOLCOM product searches with paging, filters and sorting. onCreateView picks one
 * of three intent inputs: a ready SearchModel with its request, a request alone that is then
 * searched, or a query extra from which a default first-page request is built. The request field
 * is the shared state. doSearch and loadMore send it through MapperUtils to BolDao, loadMore moves
 * its offset page by page, and getQuery reads its term. The result field keeps the last
 * SearchModel; refine and removeRefinement read it to build a new request, which startActivity
 * hands to a new ListResultActivity rather than refreshing this screen.
 */
package com.torroto.plaza.fragments.bol;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bol.openapi.client.request.Constants;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.CategoryModel;
import com.torroto.model.MaxMinRefinementModel;
import com.torroto.model.ProductModel;
import com.torroto.model.RefinementIDs;
import com.torroto.model.RefinementModel;
import com.torroto.model.SearchModel;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.ListResultActivity;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.fragments.ProductListBaseFragment;
import com.torroto.shops.Shop;
import com.torroto.shops.bol.dao.BolDao;
import com.torroto.shops.bol.dto.requestDtos.ListResultRequest;
import com.torroto.shops.bol.dto.requestDtos.SortingMethod;
import com.torroto.shops.bol.utils.MapperUtils;
import com.torroto.utils.Log;
import com.torroto.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class SearchResultFragment extends ProductListBaseFragment {

	public static final String INTENT_PARAM_SEARCH_RESULT = "Result";
	public static final String INTENT_PARAM_SEARCH_REQUEST = "Request";
	/**
	 * This is the request behind the list shown. loadMore advances its offset, and getQuery
	 * returns its term.
	 */
	private ListResultRequest request;
	/**
	 * The last full result, set by populateResults. The refinement methods read its ids and its
	 * original request, and it stays null until a result arrives.
	 */
	private SearchModel result;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		if (getActivity().getIntent() != null) {
			Bundle bundle = getActivity().getIntent().getExtras();

				// When a result is already in the extras, only the data-output set is restored on
				// the passed request, and the result is drawn with no network call.
				if (bundle != null
						&& bundle.getSerializable(INTENT_PARAM_SEARCH_RESULT) != null) {
					request = (ListResultRequest) bundle
							.getSerializable(INTENT_PARAM_SEARCH_REQUEST);
					request.setDataOutput(EnumSet.of(Constants.DataOutput.CATEGORIES,
							Constants.DataOutput.PRODUCTS, Constants.DataOutput.REFINEMENTS));
					populateResults((SearchModel) bundle
							.getSerializable(INTENT_PARAM_SEARCH_RESULT));
				} else if (bundle != null
						&& bundle.getSerializable(INTENT_PARAM_SEARCH_REQUEST) != null) {
					request = (ListResultRequest) bundle
							.getSerializable(INTENT_PARAM_SEARCH_REQUEST);
					doSearch(request);
				} 
				else if (getActivity().getIntent().hasExtra("query")) {
					
					// hasExtra returned true, so the intent has extras and bundle is not null
					// here.
					String query = getActivity().getIntent().getStringExtra("query");
					RefinementIDs searchTermRefinementIDs = (RefinementIDs)bundle.getSerializable("RefinmentIds");					
					// An empty query, or the same term as the current request, skips the search.
					// The options menu is refreshed either way.
					if (!StringUtil.isEmpty(query)
							&& !query.equals(getQuery())) {
						populateProductList(
								Collections.<ProductModel> emptyList(), 0L);
						// The local variable and the field hold the same request, so the category,
						// list and ra ids added below reach the field that loadMore and getQuery use.
						ListResultRequest request = this.request = createDefaultSearchRequest(query, null);
						if(searchTermRefinementIDs != null){															
							if(searchTermRefinementIDs.getCatIds() != null && !searchTermRefinementIDs.getCatIds().isEmpty()){
								request.getCategoryIds().addAll(searchTermRefinementIDs.getCatIds());
							}
							if(!StringUtil.isEmpty(searchTermRefinementIDs.getListId()))
							{
								request.setListId(searchTermRefinementIDs.getListId());
							}
							if(!StringUtil.isEmpty(searchTermRefinementIDs.getRa()))
							{
								request.setRa(searchTermRefinementIDs.getRa());
							}
						}

						doSearch(request);
					}
					getActivity().invalidateOptionsMenu();
				} else {
					Log.e("DE_PLAZA_COM",
							"No searchTerm given");
				}
		} else {
			Log.e("DE_PLAZA_COM", "Unknown ACTION:  "
					+ getActivity().getIntent());
		}

		return v;
	}

	@Override
	public Shop getOwner() {
		return Shop.BOLCOM;
	}

	@Override
	public String getTitle() {
		return getString(R.string.bolcom);
	}

	public String getQuery() {
		return request != null ? request.getTerm() : null;
	}

	private void populateResults(SearchModel result) {
		Log.i("DE_PLAZA_COM", "" + result);
		if (result != null) {
			this.result = result;
			Long total = result.getTotalCount();
			// A missing count is treated as 0, which also selects the plural string below.
			if(total == null)
				total = 0L;
			setNumberOfProducts(total);
			String title = StringUtil.isEmpty(request.getTerm()) ? getTitle() : request.getTerm();
			setSubtitle(result.getSearchTerm());
			setTitle(title);
			// This count line replaces the search term set as subtitle above. A total of 1 takes
			// the singular string; any other total, 0 included, takes the plural.
			setSubtitle(String.format(
					getResources().getString(
							total != 1 ? R.string.productCountPlural
									: R.string.productCountSingular), total));
			// update the menu
			getActivity().invalidateOptionsMenu();
			populateProductList(result.getProducts(), total);

			List<CategoryModel> refinements = result.getRefinements();
			Map<String, String> fieldMap = BolDao.getInstance().getFilterMap();
			if (refinements != null) {
				// Refinement names found in BolDao's filter map are renamed in place to the mapped
				// value. Names not in the map stay as they are.
				for (CategoryModel refinement : refinements) {
					if (fieldMap.containsKey(refinement.getName())) {
						refinement.setName(fieldMap.get(refinement.getName()));
					}
				}
			}
			// The sorting methods and the result categories are each wrapped in a new
			// CategoryModel, so populateFilters receives them as groups. Only the category group
			// is given a name.
			CategoryModel sorting = new CategoryModel();
			sorting.getRefinements().addAll(
					BolDao.getInstance().getSortingMethods());

			CategoryModel categoryModel = new CategoryModel();
			categoryModel.getRefinements().addAll(result.getCategories());
			categoryModel.setName(getString(R.string.category));

			populateFilters(sorting, categoryModel, refinements, result.getOriginalRequest());
			populateActiveFilters(result.getOriginalRequest());
			
		}
	}

	/**
	 * Each new search starts on the first page: 10 products at
	 * offset 0.
	 */
	private ListResultRequest createDefaultSearchRequest(String query, List<String> refinementIds) {
		ListResultRequest request = new ListResultRequest();
		request.setTerm(query);
		request.setDataOutput(EnumSet.of(Constants.DataOutput.CATEGORIES,
				Constants.DataOutput.PRODUCTS, Constants.DataOutput.REFINEMENTS));
		request.setNrProducts(10);
		request.setOffset(0L);
		if(refinementIds != null)
			request.getCategoryIds().addAll(refinementIds);
		return request;
	}

	/**
	 * Searches with the request as passed. The spinner is stopped in the GUI runnable both on
	 * success and on a TechnicalException, which shows the exception's message.
	 */
	private void doSearch(final ListResultRequest request) {
		runAsync(new Runnable() {
			@Override
			public void run() {
				try {

					final SearchModel result = BolDao.getInstance()
							.searchProducts(MapperUtils.mapToSearch(request));
					updateGUI(new Runnable() {
						@Override
						public void run() {
							stopSpinner();
							populateResults(result);
						};
					});

				} catch (final TechnicalException e) {
					Log.e("DE_PLAZA_COM", e.getMessage(), e);
					updateGUI(new Runnable() {
						@Override
						public void run() {
							stopSpinner();
							ActivityUtils.showError(getActivity(),
									e.getMessage());
						}
					});
				}
			}
		});
		startSpinner();
	}

	
	@Override
	public void loadMore() {
		Log.i("DE_PLAZA_COM", "LOADING MORE");
		if (request != null) {
			startLoadMoreSpinner();
			// The next page starts where the last one ended; for example, offset 0 with 10
			// products becomes offset 10. The field changes before the fetch, so the runnable
			// sends the new offset.
			request.setOffset(request.getOffset() + request.getNrProducts());
			runAsync(new Runnable() {
				@Override
				public void run() {
					try {

						final SearchModel result = BolDao.getInstance()
								.searchProducts(MapperUtils.mapToSearch(request));
						updateGUI(new Runnable() {
							@Override
							public void run() {
								stopLoadMoreSpinner();
								populateMoreProducts(result);
							}
						});

					} catch (final TechnicalException e) {
						Log.e("DE_PLAZA_COM", e.getMessage(), e);
						// the page was not loaded: the next scroll asks for it again
						request.setOffset(request.getOffset() - request.getNrProducts());
						updateGUI(new Runnable() {
							@Override
							public void run() {
								stopLoadMoreSpinner();
								ActivityUtils.showError(getActivity(),
										e.getMessage());
							}
						});
					}
				}
			});
		}
	}

	private void populateMoreProducts(SearchModel result) {
		// A null result adds nothing.
		if (result != null) {
			populateMoreProducts(result.getProducts());
		}
	}
	
	@Override
	protected void refine(RefinementModel ref, boolean isSymbol) {
		// The new request starts again on the first page with only the current term. Its category
		// ids come from extractIds for the chosen refinement, and the original request's retail
		// id, if any, is kept as ra.
		ListResultRequest request = createDefaultSearchRequest(getQuery(), null);
		List<String> ids = ListResultFragment.extractIds(ref, result, isSymbol);
		request.getCategoryIds().addAll(ids);
		if(result != null && result.getOriginalRequest() != null && result.getOriginalRequest().getRetailId() != null)
			request.setRa(result.getOriginalRequest().getRetailId()); 
		startActivity(request);
	}
	
	@Override
	protected void refine(MaxMinRefinementModel ref, boolean isSymbol) {
		
	}
	
	@Override
	protected void removeRefinement(RefinementModel ref) {
		ListResultRequest req = createDefaultSearchRequest(getQuery(), null);
		// Every id equal to the removed refinement's id is dropped and the rest are kept; for
		// example, ids a, b, c with ref id b leave a and c.
		List<String> ids = ListResultFragment.extractIds(ref, result, false);
		List<String> keptIds = new ArrayList<String>(ids.size());
		for (String id : ids) {
			if(!id.equals(ref.getId()))
				keptIds.add(id);
		}
		if(result != null && result.getOriginalRequest() != null && result.getOriginalRequest().getRetailId() != null)
			req.setRa(result.getOriginalRequest().getRetailId());
		req.getCategoryIds().addAll(keptIds);
		startActivity(req);
	}

	@Override
	protected void doSort(RefinementModel ref) {
		// The tag must be a SortingOption. Anything else fails the cast, and a null tag is
		// ignored. The sort is set on a clone that starts at the first page, so the open
		// screen's request stays unchanged.
		BolDao.SortingOption option = (BolDao.SortingOption) ref.getTag();
		if(option != null && request != null){
			ListResultRequest sorted = request.clone();
			sorted.setOffset(0L);
			sorted.setSortingMethod(new SortingMethod(option.sortingMethod, option.name, option.isAscending));
			startActivity(sorted);
		}
	}
	
	/**
	 * Only the request travels, with no result, under the key onCreateView reads, so a screen
	 * reading the intent as onCreateView does takes the request-only branch and runs the search.
	 * closeRefinements runs before the new screen starts.
	 */
	private void startActivity(ListResultRequest request) {
		Intent intent = new Intent(getActivity(),
				ListResultActivity.class);
		intent.setAction("BOL_SEARCH");
		intent.putExtra(INTENT_PARAM_SEARCH_REQUEST, request);
		intent.putExtra("Owner", Shop.BOLCOM.name());
		closeRefinements();
		getActivity().startActivity(intent);
	}
}
