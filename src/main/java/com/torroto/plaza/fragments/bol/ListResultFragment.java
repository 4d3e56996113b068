/*
 * Shows a paged, filterable list of bol.com products. onCreateView picks the starting point from
 * the intent. A result and request passed as extras are shown at once. Otherwise a request is
 * built from a category id, from a RefinementIDs extra, or from a passed request, and loaded
 * through BolDao off the UI thread. The request field holds the request whose offset loadMore
 * advances one page per call, and result holds the last full result that refine and
 * removeRefinement rebuild their ids from. Sorting and refining never change this list in place:
 * each starts a new ListResultActivity with a new request, and in most cases finishes the current
 * one.
 */
package com.torroto.plaza.fragments.bol;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bol.openapi.client.request.Constants;
import com.torroto.model.CategoryModel;
import com.torroto.model.ListModel;
import com.torroto.model.MaxMinRefinementModel;
import com.torroto.model.RefinementIDs;
import com.torroto.model.RefinementModel;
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

public class ListResultFragment extends ProductListBaseFragment
{
    public static final String ACTION_GO_TO_BOL_LIST_RESULT     = "BOL_LIST_RESULT";
    public static final String ACTION_GO_TO_BOL_SEARCH          = "BOL_SEARCH";
    public static final String ACTION_GO_TO_BOL_DAILY_DEALS     = "BOL_DAILY_DEALS";
    public static final String ACTION_GO_TO_BOL_PRODUCT_LIST    = "BOL_PRODUCT_LIST";

    public static final String INTENT_PARAM_CATEGORY_ID         = "CATEGORY_ID";
    public static final String INTENT_PARAM_CATEGORY_LABEL      = "CATEGORY_LABEL";

    private static final Shop  OWNER = Shop.BOLCOM;
    /**
     * Current request. loadMore changes its offset in place, page by page.
     */
    private ListResultRequest  request;
    /**
     * Last full result: set on the worker thread by loadListResult and again in populateResults.
     * It is the source of ids for refine and removeRefinement.
     */
    private ListModel          result;

    /**
     * Builds the same first-page, sales-ranked request as BrowseFragment, but from a single id and
     * without the "0" fallback, so a null id leaves the category list empty. Example: "L12" sets
     * only the list id.
     */
    private ListResultRequest createDefaultListResultRequest(String categoryId)
    {
        ListResultRequest defaultRequest = new ListResultRequest();
        defaultRequest.setNrProducts(10);
        defaultRequest.setOffset(0L);
        defaultRequest.setDataOutput(EnumSet.of(Constants.DataOutput.CATEGORIES, Constants.DataOutput.PRODUCTS, Constants.DataOutput.REFINEMENTS));
        if (categoryId != null)
        {
            if (categoryId.contains("L"))
            {
                defaultRequest.setListId(categoryId);
            }
            else if (categoryId.contains("R"))
            {
                defaultRequest.setRa(categoryId);
            }
            else
            {
                defaultRequest.getCategoryIds().add(categoryId);
            }
        }
        defaultRequest.setSortingMethod(MapperUtils.SALES_RANKING);
        return defaultRequest;
    }

    /**
     * Gathers ids for the next request: the chosen refinement's id first, then the current
     * category unless ignoreCurrentCategory is set, then every refinement id active in the
     * previous request. Example: refinement "9", current category "100", active refinements 4 and
     * 7 give ["9", "100", "4", "7"]. Duplicates are kept as they come.
     */
    protected static List<String> extractIds(final RefinementModel refinement, final ListModel previousResult, final boolean ignoreCurrentCategory)
    {
        final List<String> idList = new ArrayList<String>();
        if (refinement != null && !StringUtil.isEmpty(refinement.getId()))
        {
            idList.add(refinement.getId());
        }
        if (!ignoreCurrentCategory && previousResult != null && previousResult.getOriginalRequest() != null && previousResult.getOriginalRequest().getCategory() != null)
        {
            final RefinementModel currentCat = previousResult.getOriginalRequest().getCategory();
            if (currentCat != null && !StringUtil.isEmpty(currentCat.getId()))
                idList.add(currentCat.getId());
        }
        if (previousResult != null && previousResult.getOriginalRequest() != null && previousResult.getOriginalRequest().getRefinements() != null)
        {
            for (final CategoryModel category : previousResult.getOriginalRequest().getRefinements())
                if (category != null)
                {
                    for (final RefinementModel rRefinement : category.getRefinements())
                    {
                        idList.add(rRefinement.getId());
                    }
                }
        }
        return idList;
    }

    private void loadListResult(final ListResultRequest request)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {

                    // Catches every Exception, so any failure during the load or mapping ends with
                    // the spinner stopped and an error shown.
                    result = BolDao.getInstance().loadListResult(MapperUtils.map(request));
                    updateGUI(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // hide spinner
                            stopSpinner();
                            populateResults(result);
                        }
                    });
                }
                catch (final Exception e)
                {
                    Log.e("DE_PLAZA_COM", e.getMessage(), e);
                    updateGUI(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // hide spinner
                            stopSpinner();
                            ActivityUtils.showError(getActivity(), e.getMessage());
                        }
                    });
                }
            }
        });
        startSpinner();
    }

    private void populateMoreProducts(final ListModel result)
    {
        if (result != null)
        {
            populateMoreProducts(result.getProducts());
        }

    }

    private void populateResults(final ListModel result)
    {
        if (this.isAdded())
        {
            // Stored again here on the UI thread, so refine and removeRefinement see the result
            // that is on screen.
            this.result = result;
            Log.i("DE_PLAZA_COM", "" + result);
            if (result != null)
            {
                final Long count = result.getTotalCount();
                // A null total counts as 0. Example: 1 selects the singular subtitle, while 0 or 2
                // and above select the plural.
                final long productCount = count != null ? count : 0;
                setNumberOfProducts(productCount);
                String title = this.getTitle();
                // A category in the original request replaces the default title with the
                // category's name.
                if (result.getOriginalRequest() != null && result.getOriginalRequest().getCategory() != null)
                {
                    title = result.getOriginalRequest().getCategory() != null ? result.getOriginalRequest().getCategory().getName() : "";
                }
                // getTitle() here always returns the bol.com string, so this branch runs whenever
                // that string is non-empty.
                if (!StringUtil.isEmpty(this.getTitle()))
                {
                    setTitle(title);
                    setSubtitle(String.format(this.getResources().getString(productCount > 1 ? R.string.productCountPlural : R.string.productCountSingular), productCount));
                }
                populateProductList(result.getProducts(), result.getTotalCount());

                final List<CategoryModel> categories = result.getRefinements();
                // Refinement group names found in the filter map are replaced by their mapped
                // display names; the others keep their names.
                final Map<String, String> filterMap = BolDao.getInstance().getFilterMap();
                if (categories != null)
                    for (final CategoryModel model : categories)
                    {
                        if (filterMap.containsKey(model.getName()))
                        {
                            model.setName(filterMap.get(model.getName()));
                        }
                    }

                // The filter panel gets three inputs: a group of sorting options, a group of
                // subcategories named with the category string, and the result's refinement
                // groups. The active filters come from the original request.
                final CategoryModel sortingMethodCategory = new CategoryModel();
                sortingMethodCategory.getRefinements().addAll(BolDao.getInstance().getSortingMethods());
                final CategoryModel subCategories = new CategoryModel();
                subCategories.getRefinements().addAll(result.getCategories());
                subCategories.setName(getString(R.string.category));

                populateFilters(sortingMethodCategory, subCategories, categories, result.getOriginalRequest());
                populateActiveFilters(result.getOriginalRequest());

            }
        }
    }

    /**
     * Opens a new list screen with only a "Request" extra. In its onCreateView no earlier branch
     * matches, so it loads that request.
     */
    private void startActivity(final ListResultRequest request)
    {
        final Intent intent = new Intent(getActivity(), ListResultActivity.class);
        intent.putExtra("Owner", Shop.BOLCOM.name());
        intent.setAction(ACTION_GO_TO_BOL_LIST_RESULT);
        intent.putExtra("Request", request);
        closeRefinements();
        getActivity().startActivity(intent);
    }

    @Override
    protected void doSort(final RefinementModel refinement)
    {
        // Sorting options carry a BolDao.SortingOption in their tag. A copy is changed and reset
        // to offset 0, so the new sort starts at the first page, and this screen is finished.
        final BolDao.SortingOption sortingMethod = (BolDao.SortingOption) refinement.getTag();
        ListResultRequest requestCopy = request.clone();
        if (sortingMethod != null && requestCopy != null)
        {
            requestCopy.setOffset(0L);
            requestCopy.setSortingMethod(new SortingMethod(sortingMethod.sortingMethod, sortingMethod.name, sortingMethod.isAscending));
            startActivity(requestCopy);
            getBaseActivity().finish();
        }
    }

    @Override
    public Shop getOwner()
    {
        return OWNER;
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.bolcom);
    }

    @Override
    public void loadMore()
    {
        if (this.isAdded())
        {
            Log.i("DE_PLAZA_COM", "LOADING MORE");
            if (request != null)
            {
                startLoadMoreSpinner();
                // The offset moves forward before the page is requested. Example: offset 0 with 10
                // products per page becomes 10, so this call asks for products 10 to 19.
                request.setOffset(request.getOffset() + request.getNrProducts());
                runAsync(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // The shared request is read here on the worker thread with the offset
                            // already advanced.
                            final ListModel search = BolDao.getInstance().loadListResult(MapperUtils.map(request));
                            updateGUI(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // hide spinner
                                    stopLoadMoreSpinner();
                                    populateMoreProducts(search);
                                }
                            });
                        }
                        catch (final Exception e)
                        {
                            Log.e("DE_PLAZA_COM", e.getMessage(), e);
                            // the page was not loaded: the next scroll asks for it again
                            request.setOffset(request.getOffset() - request.getNrProducts());
                            updateGUI(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // hide spinner
                                    stopLoadMoreSpinner();
                                    ActivityUtils.showError(getActivity(), e.getMessage());
                                }
                            });
                        }
                    }
                });
            }

        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        if (getActivity().getIntent() != null)
        {
            final String cat = getActivity().getIntent().getStringExtra(INTENT_PARAM_CATEGORY_ID);
            final Bundle extras = getActivity().getIntent().getExtras();
            // The branches are tried in order and the first match wins: a passed result, then a
            // category id, then refinement ids, then a bare request.
            if (extras != null && extras.getSerializable("Result") != null)
            {
                final ListModel result = (ListModel) extras.getSerializable("Result");
                request = (ListResultRequest) extras.getSerializable("Request");
                // The output set is reset, so pages loaded later through this request again ask
                // for categories, products and refinements.
                request.setDataOutput(EnumSet.of(Constants.DataOutput.CATEGORIES, Constants.DataOutput.PRODUCTS, Constants.DataOutput.REFINEMENTS));
                populateResults(result);
            }
            else if (!StringUtil.isEmpty(cat))
            {
                // An empty list is shown while the first page loads.
                populateProductList(Collections.EMPTY_LIST, 0l);
                request = createDefaultListResultRequest(cat);
                loadListResult(request);
            }
            else if (extras != null && extras.getSerializable("RefinmentIds") != null)
            {
                // Starts from the default request and adds the RefinementIDs values: every
                // category id, plus the list id and the ra when they are non-empty.
                final ListResultRequest request = createDefaultListResultRequest(cat);
                final RefinementIDs refIds = (RefinementIDs) extras.getSerializable("RefinmentIds");
                if (refIds != null)
                {
                    if (refIds.getCatIds() != null && !refIds.getCatIds().isEmpty())
                        request.getCategoryIds().addAll(refIds.getCatIds());
                    if (!StringUtil.isEmpty(refIds.getListId()))
                        request.setListId(refIds.getListId());
                    if (!StringUtil.isEmpty(refIds.getRa()))
                        request.setRa(refIds.getRa());
                }
                this.request = request;
                loadListResult(request);
            }
            else if (extras != null && extras.getSerializable("Request") != null)
            {
                request = (ListResultRequest) extras.getSerializable("Request");
                loadListResult(request);
            }
            else
            {
                Log.e("DE_PLAZA_COM", "Unknown param, what to show:  ");
            }
        }
        else
        {
            Log.e("DE_PLAZA_COM", "Unknown ACTION:  " + getActivity().getIntent());
        }
        return view;
    }

    @Override
    protected void refine(final MaxMinRefinementModel refinement, final boolean ignoreCurrentCategory)
    {
        // Range refinements are ignored.
    }

    @Override
    protected void refine(final RefinementModel refinement, final boolean ignoreCurrentCategory)
    {
        // Every extracted id goes into the category ids, whatever letter it holds. The previous
        // retail id is carried over as ra. The current screen is finished only when the current
        // category is kept; with ignoreCurrentCategory, it stays beneath the new screen.
        final ListResultRequest request = createDefaultListResultRequest(null);
        request.getCategoryIds().addAll(extractIds(refinement, result, ignoreCurrentCategory));
        if (result != null && result.getOriginalRequest() != null && result.getOriginalRequest().getRetailId() != null)
        {
            request.setRa(result.getOriginalRequest().getRetailId());
        }
        startActivity(request);
        if (!ignoreCurrentCategory)
        {
            getBaseActivity().finish();
        }
    }

    @Override
    protected void removeRefinement(final RefinementModel refinement)
    {
        // Rebuilds the current id set under the root "0" and drops every occurrence of the removed
        // id. Example: extracted ids ["4", "100", "4", "7"] with "4" removed give category ids
        // ["0", "100", "7"].
        final ListResultRequest request = createDefaultListResultRequest("0");
        final List<String> ids = extractIds(refinement, result, false);
        final List<String> fIDs = new ArrayList<>(ids.size());
        for (final String id : ids)
        {
            if (!id.equals(refinement.getId()))
            {
                fIDs.add(id);
            }
        }
        request.getCategoryIds().addAll(fIDs);
        if (result != null && result.getOriginalRequest() != null && result.getOriginalRequest().getRetailId() != null)
        {
            request.setRa(result.getOriginalRequest().getRetailId());
        }
        startActivity(request);
        getBaseActivity().finish();
    }

}
