/*
 * Runs one search term against several shops at once and builds a result section for each shop.
 * doSearch starts a bol.com search through a LoaderManager loader and scraped-page searches for
 * the other shops, including one Zalando search per type (women, men, kids). When the bol.com
 * loader finishes, a non-empty product list becomes a carousel whose button opens
 * ListResultActivity with the request and the result attached. Empty results and errors are routed
 * to noResult. The bolRequest field holds the latest bol.com request; onCreateLoader reads it, so
 * it must be assigned before loadAsyncData is called.
 */
package com.torroto.plaza.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import com.bol.openapi.client.request.Constants;
import com.torroto.exceptions.ServerDownException;
import com.torroto.exceptions.TechnicalException;
import com.torroto.exceptions.VersionOutOfDateException;
import com.torroto.model.ProductInfo;
import com.torroto.model.SearchModel;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.ListResultActivity;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.loaders.BolSearchLoader;
import com.torroto.shops.Shop;
import com.torroto.shops.bol.dto.requestDtos.ListResultRequest;
import com.torroto.shops.zalando.dao.ZalandoDao;
import com.torroto.utils.Log;
import com.torroto.utils.ShopHelper;

import java.io.UnsupportedEncodingException;
import java.util.EnumSet;

public class SearchFragment extends SearchBaseFragment
{
    /**
     * Latest bol.com request, replaced on every searchBol call and read by the loader callback and
     * by the carousel button.
     */
    private ListResultRequest bolRequest;

    /**
     * Inflates one result section for bol.com, titles it with the shop's owner name, wires its
     * button, and fills the product carousel from searchModel's products.
     */
    private void populateBolResult(final SearchModel searchModel, final ListResultRequest bolRequest)
    {
        if (isAdded() || searchModel == null)
        {
            final String ownerName = ShopHelper.getOwnerTitle(getActivity(), Shop.BOLCOM);
            final View cntr = getInflater().inflate(R.layout.tem_search_result, null);
            ((TextView) cntr.findViewById(R.id.tSearchResultProductCarouselTitle)).setText(ownerName);
            final View button = cntr.findViewById(R.id.tSearchResultProductCarouselButton);
            final String action = getActivity().getIntent().getAction();
            // A hosting activity started with the "Scan" action hides the button, so the section
            // shows only the carousel.
            if ("Scan".equals(action))
            {
                button.setVisibility(View.GONE);
            }
            else
            {
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View view)
                    {
                        // While blockClick is set, a tap only shows a wait message and does not
                        // navigate.
                        if (blockClick)
                        {
                            ActivityUtils.showInfo(getActivity(), getString(R.string.waitPlease));
                        }
                        else
                        {
                            final Intent intent = new Intent(getActivity(), ListResultActivity.class);
                            intent.putExtra("Owner", Shop.BOLCOM.name());
                            intent.setAction("BOL_SEARCH");
                            final Bundle extras = new Bundle();
                            // These keys match the ones read in ListResultFragment.onCreateView,
                            // where a non-null "Result" lets the list show this first page without
                            // reloading and keep paging from this request.
                            extras.putSerializable("Request", bolRequest);
                            extras.putSerializable("Result", searchModel);
                            intent.putExtras(extras);
                            getActivity().startActivity(intent);
                        }
                    }
                });
            }
            populateProductContainer(searchModel.getProducts(), cntr, Shop.BOLCOM);
        }
    }

    /**
     * Builds a 10-product request over the root category "0" that asks for categories, products
     * and refinements, then starts an async load whose loader id is SEARCH_ID plus the bol.com
     * shop id.
     */
    private void searchBol(final String searchTerm)
    {
        showLoadingIndicator();
        bolRequest = new ListResultRequest();
        bolRequest.setTerm(searchTerm).setNrProducts(10);
        bolRequest.setDataOutput(EnumSet.of(Constants.DataOutput.CATEGORIES, Constants.DataOutput.PRODUCTS, Constants.DataOutput.REFINEMENTS));
        bolRequest.getCategoryIds().add("0");
        loadAsyncData(com.torroto.plaza.Constants.LoaderId.SEARCH_ID.getId() + Shop.BOLCOM.getId(), null, new LoaderManager.LoaderCallbacks<AsyncResult<SearchModel>>()
        {

            @Override
            public Loader<AsyncResult<SearchModel>> onCreateLoader(final int id, final Bundle args)
            {
                // The field is read here, when the loader is created, and not when the callbacks
                // object is built.
                return new BolSearchLoader(getBaseActivity(), bolRequest, false);
            }

            @Override
            public void onLoadFinished(final Loader<AsyncResult<SearchModel>> arg0, final AsyncResult<SearchModel> dto)
            {
                final Shop shop = Shop.BOLCOM;
                // The fallback message is prepared up front: the bol.com name, a colon, then the
                // no-result text formatted with the search term.
                String msg = new StringBuilder(getString(R.string.bolcom)).append(": ").append(String.format(getString(R.string.mssg_no_search_result_found), searchTerm)).toString();
                try
                {
                    final SearchModel searchModel = dto.getResult();
                    // A null model, a null product list and an empty product list all lead to the
                    // no-result message.
                    if (searchModel == null || searchModel.getProducts() == null || searchModel.getProducts().isEmpty())
                    {
                        if (searchModel != null && searchModel.getTotalCount() == 0)
                        {
                            noResult(Shop.BOLCOM, msg);
                        }
                        else
                        {
                            noResult(Shop.BOLCOM, msg);
                        }
                    }
                    else
                    {
                        populateBolResult(searchModel, bolRequest);
                    }
                }
                catch (final TechnicalException e)
                {
                    // Technical failures are logged and the section shows a generic search error.
                    // Server-down and version errors show their own message, and any other
                    // exception is only logged. The finally block hides the indicator in every
                    // case.
                    Log.e("DE_PLAZA_COM", e.getMessage(), e);
                    noResult(shop, getString(R.string.searchError));
                }
                catch (final ServerDownException e)
                {
                    noResult(shop, e.getMessage());
                }
                catch (VersionOutOfDateException e)
                {
                    noResult(shop, e.getMessage());
                }
                catch (final Exception e)
                {
                    Log.e("DE_PLAZA_COM", e.getMessage(), e);
                }
                finally
                {
                    hideLoadingIndicator();
                }
            }

            @Override
            public void onLoaderReset(final Loader<AsyncResult<SearchModel>> arg0)
            {}
        }, false);
    }

    /**
     * Searches Zalando for one search type. The loader id adds type.hashCode() to the shop's
     * search id, which separates the ids of the women, men and kids searches.
     */
    private void searchZalandoScrapedPage(final String searchTerm, final ZalandoDao.SearchType type)
    {
        showLoadingIndicator();
        final Shop shop = Shop.ZALANDO;
        try
        {
            final String url = ZalandoDao.getInstance().getSearchUrl(searchTerm, type);
            final String ownerName = ShopHelper.getOwnerTitle(this.getActivity(), shop);
            final String title = ZalandoDao.getInstance().getSearchTitle(ownerName, type);
            doScrapeSearch(com.torroto.plaza.Constants.LoaderId.SEARCH_ID.getId() + shop.getId() + type.hashCode(), url, searchTerm, title, shop);
        }
        catch (TechnicalException e)
        {
            // Building the URL or the title failed, so no load was started; the indicator shown
            // above is hidden here.
            e.printStackTrace();
            hideLoadingIndicator();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            hideLoadingIndicator();
        }
    }

    @Override
    protected void doSearch(final String searchTerm)
    {
        searchBol(searchTerm);
        searchScrapedPage(searchTerm, Shop.WEHKAMP);
        searchScrapedPage(searchTerm, Shop.CONRAD);
        searchScrapedPage(searchTerm, Shop.COOLBLUE);
        searchZalandoScrapedPage(searchTerm, ZalandoDao.SearchType.WOMEN);
        searchZalandoScrapedPage(searchTerm, ZalandoDao.SearchType.MEN);
        searchZalandoScrapedPage(searchTerm, ZalandoDao.SearchType.KIDS);
        searchScrapedPage(searchTerm, Shop.EUROFLORIST);
        searchScrapedPage(searchTerm, Shop.COSMOX);
        searchScrapedPage(searchTerm, Shop.BONPRIX);
    }

    @Override
    public void loadProduct(final ProductInfo productInfo)
    {
        // For a bol.com product, the lookup is a new search by its EAN. Other shops go to the base
        // class's overload with the resolved shop.
        if (productInfo != null)
        {
            final Shop shop = Shop.valueOf(productInfo.getOwner());
            if (shop != null)
            {
                if (shop == Shop.BOLCOM)
                {
                    searchBol(productInfo.getEan());
                }
                else
                {
                    loadProduct(productInfo, shop);
                }
            }
        }
    }
}
