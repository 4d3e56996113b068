/*
 * Loads a scraped product-list page in the background and decides what the screen shows.
 * handleIntent reads the launching intent and either shows a page model it was given or starts a
 * load from a filter or a URL. Each finished load replaces pageModel and is routed: errors go to
 * an error message, pages without products go to a product detail, a new list or a fallback, and
 * other pages fill the list and filters. Sorting and refining never reload in place; they start a
 * new ListResultActivity whose intent extras handleIntent reads again, while loadMore pages onward
 * from the stored model.
 */
package com.torroto.plaza.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torroto.dao.ShopDao;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.CategoryModel;
import com.torroto.model.Filter;
import com.torroto.model.MaxMinRefinementModel;
import com.torroto.model.PageModel;
import com.torroto.model.RefinementModel;
import com.torroto.plaza.Constants;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.ListResultActivity;
import com.torroto.plaza.activities.ProductDetailActivity;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.loaders.ScrapePageLoader;
import com.torroto.utils.Log;
import com.torroto.utils.ShopHelper;
import com.torroto.utils.StringUtil;

public abstract class ScrapeBasedListResultFragment extends ProductListBaseFragment {  

	protected String query;
    /**
     * Most recently loaded page; it is handed to the URL loader and supplies loadMore's next-page
     * URL, so every load that finishes overwrites it.
     */
    protected PageModel pageModel; 
    /**
     * Copied from the launching intent's action in handleIntent; stays null until then.
     */
    protected String action;    
    public String getAction() {
		return action;
	}

	@Override
	protected void doSort(RefinementModel sortModel) {
		// The sort id goes out as the "Request" extra, which handleIntent passes to
		// parsePage(String), so the id is loaded as the URL of the new list.
		Intent intent  = new Intent(getActivity(),ListResultActivity.class);
    	intent.setAction(ShopHelper.getListResultAction(getOwner()));
    	intent.putExtra("Owner", getOwner().name());
    	intent.putExtra("Request", sortModel.getId());
    	getActivity().startActivity(intent);
		
	}

    
    @Override
    public String getTitle() {
        return ShopHelper.getOwnerTitle(getBaseActivity(), getOwner());
    }

    protected void parsePage(String urlToParse) {
    	startSpinner();
    	final ShopDao dao = ShopHelper.getDao(getOwner());
        // The loader id is the owner id plus the list-page constant, giving each owner its own
        // slot for URL loads.
        loadAsyncData(getOwner().getId()+Constants.LoaderId.LISTPAGE_URL.getId(), null, new LoaderManager.LoaderCallbacks<AsyncResult<PageModel>>() {

            @Override
            public Loader<AsyncResult<PageModel>> onCreateLoader(int id, Bundle args) {
                return new ScrapePageLoader(getBaseActivity(), urlToParse, getOwner(),pageModel);
            }

            @Override
            public void onLoadFinished(Loader<AsyncResult<PageModel>> loader, AsyncResult<PageModel> data) {
                try {
                    pageModel = data.getResult();
                    // A null result means nothing was parsed; the user sees an error and the query
                    // is reported under "PARSE_ERROR".
                    if (pageModel == null) {
                        ActivityUtils.showError(getActivity(), getString(R.string.searchError));
                        dao.sendLog("PARSE_ERROR", query, false);
                    } else if(pageModel != null && pageModel.getProducts().isEmpty()){
                        // An empty product list has three outcomes, in order: open the product
                        // detail and finish this activity, open a new list built from the page's
                        // categories, or fall back with the original URL.
                        if(pageModel.getProductDetail() != null){
                            ProductDetailActivity.gotoProductDetail(getActivity(), pageModel.getProductDetail(), null);
                            getActivity().finish();
                        }else if(!pageModel.getCategories().isEmpty()){
                            ActivityUtils.gotoListResult(getBaseActivity(), getOwner(), null, pageModel);
                        }else{
                            ActivityUtils.fallBack(getActivity(), urlToParse, getOwner(), true);
                        }
                    }else{
                        populateResults(pageModel);
                    }
                    }catch (TechnicalException e) {
                        Log.e("DE_PLAZA_COM", e.getMessage(), e);
                        ActivityUtils.showError(getActivity(), getString(R.string.searchError));
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                finally {
                    // Runs on every outcome, so each startSpinner at the top of this method is
                    // matched by a stop.
                    stopSpinner();
                }
            }

            @Override
            public void onLoaderReset(Loader<AsyncResult<PageModel>> loader) {
            }
        }, false);
    }
    protected void parsePage(Filter filter) {
    	startSpinner();
        if(filter instanceof MaxMinRefinementModel){
        	MaxMinRefinementModel maxMinFilter = (MaxMinRefinementModel)filter;
        	// Min and max values are substituted into the filter's URL template in that order; if
        	// the template were "…?min=%s&max=%s" with 10 and 50, the URL ends "?min=10&max=50",
        	// which then goes through the URL path.
        	String url = String.format(maxMinFilter.getUrlTemplate(), maxMinFilter.getMinValue(),maxMinFilter.getMaxValue());
        	parsePage(url);
        }else{
        	// Every filter that is not a min/max refinement must be a RefinementModel, otherwise
        	// this cast throws ClassCastException.
        	final RefinementModel ref = (RefinementModel)filter;
            final ShopDao dao = ShopHelper.getDao(getOwner());
        	loadAsyncData(getOwner().getId()+Constants.LoaderId.LISTPAGE_REF.getId(), null, new LoaderManager.LoaderCallbacks<AsyncResult<PageModel>>() {

                @Override
                public Loader<AsyncResult<PageModel>> onCreateLoader(int id, Bundle args) {
                    return new ScrapePageLoader(getBaseActivity(), ref,getOwner());
                }

                @Override
                public void onLoadFinished(Loader<AsyncResult<PageModel>> loader, AsyncResult<PageModel> data) {
                    try {
                        pageModel = data.getResult();
                        if (pageModel == null) {
                            ActivityUtils.showError(getActivity(), getString(R.string.searchError));
                            dao.sendLog("PARSE_ERROR", query, false);
                        } else if (pageModel != null && pageModel.getProducts().isEmpty()) {
                            if(pageModel.getProductDetail() != null){
                                ProductDetailActivity.gotoProductDetail(getActivity(), pageModel.getProductDetail(), null);
                                getActivity().finish();
                            }else if(!pageModel.getCategories().isEmpty()){
                                ActivityUtils.gotoListResult(getBaseActivity(), getOwner(), null, pageModel);
                            }else{
                                // Unlike the URL path, the fallback here receives the refinement's
                                // id in place of a URL.
                                ActivityUtils.fallBack(getActivity(), ref.getId(), getOwner(), true);
                            }
                        } else {
                            populateResults(pageModel);
                        }
                        }catch (TechnicalException e) {
                            Log.e("DE_PLAZA_COM", e.getMessage(), e);
                            ActivityUtils.showError(getActivity(), getString(R.string.searchError));
                } catch (Exception e) {
                    Log.e("DE_PLAZA_COM", e.getMessage(), e);
                }
                    finally {
                        stopSpinner();
                }
                }

                @Override
                public void onLoaderReset(Loader<AsyncResult<PageModel>> loader) {
                }
            }, false);
        }
    }
   
    
    protected void populateResults(PageModel pageModel) {
        // A callback can arrive after the fragment has been detached, when getString and the list
        // views can no longer be used, so population stops here.
        if (!isAdded()) {
            return;
        }
        // The count passed is one more than the number of products, e.g. 20 products give 21, and
        // the last flag is true only when at least one product exists.
        populateProductList(pageModel.getProducts(), Long.valueOf(pageModel.getProducts().size()+1), !pageModel.getProducts().isEmpty());
        // The page's categories are grouped under one synthetic category titled from resources, so
        // the filter panel shows them as a single group.
        CategoryModel category = new CategoryModel();
        category.setName(getString(R.string.category));
        category.getRefinements().addAll(pageModel.getCategories());
        CategoryModel sortCategory = null;
        // When the page has several sorting categories, only the first one is offered.
        if(pageModel.getSorting()!= null && !pageModel.getSorting().isEmpty()){ 
            sortCategory = pageModel.getSorting().get(0);
        }
        populateFilters(sortCategory, category, pageModel.getRefinements(), null);
        
    }

    @Override
    protected void refine(RefinementModel ref, boolean b) {
    	Intent intent  = new Intent(getActivity(),ListResultActivity.class);
    	intent.setAction(ShopHelper.getListResultAction(getOwner()));
    	intent.putExtra("Owner", getOwner().name());
    	intent.putExtra("REFINEMENT", ref);
    	closeRefinements();
    	getActivity().startActivity(intent);
    }

	@Override
	protected void refine(final MaxMinRefinementModel pageRef, boolean isMax) {
    	Intent intent  = new Intent(getActivity(),ListResultActivity.class);
    	intent.setAction(ShopHelper.getListResultAction(getOwner()));
    	intent.putExtra("Owner", getOwner().name());
    	intent.putExtra("REFINEMENT", pageRef);
    	closeRefinements();
    	getActivity().startActivity(intent);
		
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(ShopHelper.getOwnerTitle(getActivity(), getOwner()));    
        // Runs on every view creation, so a recreated view loads or shows the intent's content
        // again.
        handleIntent();
       return view;
    }
    
    protected void handleIntent() {
    	if(getActivity().getIntent()!=null){
        	Bundle bundle = getActivity().getIntent().getExtras();
        	action = getActivity().getIntent().getAction();
        	
        	// Extras are checked in a fixed order: a "REFINEMENT" filter wins, then a ready
        	// "Result" page model, then a "Request" URL; with none of them only an error is
        	// logged.
        	Filter ref = bundle != null ? (Filter)bundle.getSerializable("REFINEMENT") : null;
        	String request = bundle != null ? (String)bundle.getSerializable("Request") : null;
        	if(ref!=null){    		
            	parsePage(ref);
        	}else if(bundle != null && bundle.getSerializable("Result")!=null){
        		// A page model passed in the intent is shown as-is without loading, and it is
        		// stored so that loadMore can continue from its next-page URL.
        		pageModel = (PageModel)bundle.getSerializable("Result");
        		populateResults(pageModel);
        	}else if (!StringUtil.isEmpty(request)){
        		parsePage(request);
        	}else {
        		Log.e("DE_PLAZA_COM", "Unknown param, what to show:  ");
        	}
        }
    }
    

     @Override
   public void loadMore() {
        startLoadMoreSpinner();
        // Paging goes on only while the stored page reports a next page; otherwise the list is
        // marked finished straight away.
        if(pageModel != null && pageModel.isHasNextPage()){
            final String urlToParse = pageModel.getNextPageUrl();
            

            loadAsyncData(getOwner().getId()+1, null, new LoaderManager.LoaderCallbacks<AsyncResult<PageModel>>() {

                @Override
                public Loader<AsyncResult<PageModel>> onCreateLoader(int id, Bundle args) {
                    return new ScrapePageLoader(getBaseActivity(), urlToParse, getOwner(),pageModel);
                }

                @Override
                public void onLoadFinished(Loader<AsyncResult<PageModel>> loader, AsyncResult<PageModel> data) {
                    // Starts as true so that a null result, an empty page or any exception ends
                    // paging in the finally block; only appending at least one product clears it.
                    boolean appendError = true;
                    try {
                        // The new page replaces the stored model, so a null result also makes the
                        // next loadMore call stop at once.
                        pageModel = data.getResult();
                        // Reduces to "result not null and has products"; the inner null check can
                        // never be true at that point.
                        if(pageModel != null && ((pageModel == null) || !pageModel.getProducts().isEmpty()))
                        {
                            populateMoreProducts(pageModel.getProducts());
                            appendError = false;
                        }
                    }
                    catch (TechnicalException e) {
                        Log.e("DE_PLAZA_COM", e.getMessage(), e);
                        appendError = true;
                        ActivityUtils.showError(getActivity(), getString(R.string.searchError));
                    }catch(Exception e){
                        Log.e("DE_PLAZA_COM", e.getMessage(), e);
                    }
                    finally {
                        // noMoreItems runs before the load-more spinner stops, so the finished
                        // state is set before the spinner is hidden.
                        if(appendError){
                            noMoreItems();
                        }
                        stopLoadMoreSpinner();
                    }
                }

                @Override
                public void onLoaderReset(Loader<AsyncResult<PageModel>> loader) {
                }
            }, true);
        }
        else{
            // Without a stored page or a next page, the list is marked finished and the spinner
            // started above is stopped.
            noMoreItems();
            stopLoadMoreSpinner();
        }
    }


	@Override
	public void removeRefinement(RefinementModel pageRef) {
		
	}
}
