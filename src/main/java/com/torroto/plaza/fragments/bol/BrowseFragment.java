/*
 * Shows a bol.com category browse screen: a carousel of top products and a list of subcategories.
 * The category comes from the intent's "ID" extra; without one, the root category "0" is used and
 * a campaign is also loaded. createListResultRequest turns ids into a request. loadListResult
 * fetches it through BolDao off the UI thread and hands the result back on the UI thread. A
 * category without subcategories is passed on to the hosting BrowseActivity's list view, and any
 * other category is shown here. Tapping a subcategory opens a new BrowseActivity for that id.
 */
package com.torroto.plaza.fragments.bol;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bol.openapi.client.request.Constants;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.ListModel;
import com.torroto.model.RefinementModel;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.BrowseActivity;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.fragments.BaseBrowseFragment;
import com.torroto.shops.Shop;
import com.torroto.shops.bol.dao.BolDao;
import com.torroto.shops.bol.dto.requestDtos.ListResultRequest;
import com.torroto.shops.bol.utils.MapperUtils;
import com.torroto.utils.Log;
import com.torroto.utils.StringUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class BrowseFragment extends BaseBrowseFragment
{
    public static final String ACTION = "BOL_BROWSE";
    public static final Shop OWNER = Shop.BOLCOM;
    /**
     * Last request started by loadListResult; the product carousel passes it on to the base class.
     */
    private ListResultRequest currentRequest;

    /**
     * Builds a first-page request (offset 0, 10 products, sales ranking). Each id is sorted by its
     * letters: an id containing "L" becomes the list id, else one containing "R" becomes the ra,
     * else it is added as a category id. Example: ["123", "L5"] gives categoryIds [123] and listId
     * L5. An id with both letters counts as a list id, and a later L or R id overwrites an earlier
     * one.
     */
    public static ListResultRequest createListResultRequest(@SuppressWarnings("hiding") final List<String> refinementIds)
    {
        final ListResultRequest request = new ListResultRequest();
        request.setNrProducts(10);
        request.setOffset(0L);
        request.setDataOutput(EnumSet.of(Constants.DataOutput.CATEGORIES, Constants.DataOutput.PRODUCTS, Constants.DataOutput.REFINEMENTS));
        request.setSortingMethod(MapperUtils.SALES_RANKING);
        if (refinementIds != null)
        {
            for (final String id : refinementIds)
            {
                if (id != null && id.contains("L"))
                {
                    request.setListId(id);
                }
                else if (id != null && id.contains("R"))
                {
                    request.setRa(id);
                }
                else
                {
                    request.getCategoryIds().add(id);
                }
            }
        }
        // With no category id (for example input ["L5"]), the root "0" is added, so the request
        // always carries at least one category.
        if (request.getCategoryIds().size() == 0)
        {
            request.getCategoryIds().add("0");
        }
        return request;
    }

    private void loadListResult(final ListResultRequest request, final String categoryName)
    {
        // Stored before the async work starts, so the carousel built from this load sees the same
        // request.
        this.currentRequest = request;
        startSpinner();
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Runs on the worker thread. MapperUtils.map converts the request into the
                    // form BolDao loads.
                    final ListModel search = BolDao.getInstance().loadListResult(MapperUtils.map(request));
                    updateGUI(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            stopSpinner();
                            // An empty category list means the category is a leaf, so the activity
                            // switches to the full product list. Otherwise the carousel and
                            // subcategories are shown here.
                            if (search != null && search.getCategories().isEmpty())
                            {
                                showProducts(request, search);
                            }
                            else if (search != null && search.getCategories() != null)
                                populate(categoryName, request, search);
                        }
                    });
                }
                catch (final TechnicalException e)
                {
                    // Only TechnicalException is caught. The spinner is stopped and the message
                    // shown on the UI thread.
                    Log.e("DE_PLAZA_COM", e.getMessage(), e);
                    updateGUI(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            stopSpinner();
                            ActivityUtils.showError(getActivity(), e.getMessage());
                        }
                    });
                }
            }
        });
    }

    private void populate(final String categoryName, final ListResultRequest request, final ListModel model)
    {
        // The isAdded check matters because the result can arrive after the fragment was detached.
        if (this.isAdded())
        {
            if (model != null && model.getOriginalRequest() != null && model.getOriginalRequest().getCategory() != null)
            {
                if (model.getOriginalRequest().getCategory() != null)
                {
                    // The title comes from the category named in the result's original request,
                    // when there is one.
                    setTitle(model.getOriginalRequest().getCategory().getName());
                }
            }
            populateProductsCarousel(model);
            populateCategories(categoryName, request, model);
        }
    }

    private void populateCategories(final String categoryName, final ListResultRequest request, final ListModel model)
    {
        if (this.isAdded())
        {
            final String category = MapperUtils.getResultTitle(model);
            final LinearLayout categoriesHolder = (LinearLayout) view.findView(R.id.fBrowseCategoriesHolder).getView();
            final List<RefinementModel> subCategories = model.getCategories();
            // The section header falls back to the bol.com name when the result title is empty.
            populateCategories(StringUtil.isEmpty(category) ? getString(R.string.bolcom) : category, categoriesHolder, subCategories);
        }
    }

    private void populateProductsCarousel(final ListModel listModel)
    {
        if (this.isAdded())
        {
            if (listModel == null)
            {
                ActivityUtils.showError(getActivity(), getString(R.string.error));
            }
            populateProducts(listModel.getProducts(), getString(R.string.productsCarouselTitle), currentRequest, listModel);
        }
    }

    private void showProducts(final ListResultRequest request, final ListModel model)
    {
        if (this.isAdded())
        {
            // The cast relies on this fragment being hosted by a BrowseActivity.
            final BrowseActivity activity = (BrowseActivity) getActivity();
            activity.replaceWithListResult(request, model, Shop.BOLCOM);
        }
    }

    @Override
    protected String getAction()
    {
        return ACTION;
    }

    @Override
    protected Shop getOwner()
    {
        return OWNER;
    }

    @Override
    protected void gotoSubCat(final RefinementModel subCategory)
    {
        // Opens a new browse screen. Its onCreateView finds the "ID" extra and loads that
        // subcategory instead of the root.
        final Intent intent = new Intent(getActivity(), BrowseActivity.class);
        intent.setAction(ACTION);
        intent.putExtra("Owner", Shop.BOLCOM.name());
        intent.putExtra("ID", subCategory.getId());
        getActivity().startActivity(intent);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        final Intent intent = getActivity().getIntent();
        // With no intent or no "ID" extra, the screen shows the root category together with the
        // bol.com campaign.
        if (intent == null || intent.getStringExtra("ID") == null)
        {
            final List<String> refinementIds = new ArrayList<>(1);
            refinementIds.add("0");
            loadCampaign(OWNER);
            loadListResult(createListResultRequest(refinementIds), getString(R.string.bolcom));
        }
        else
        {
            final List<String> refinementIds = new ArrayList<>(1);
            refinementIds.add(intent.getStringExtra("ID"));
            loadListResult(createListResultRequest(refinementIds), intent.getStringExtra("NAME"));
        }
        return view;
    }
}
