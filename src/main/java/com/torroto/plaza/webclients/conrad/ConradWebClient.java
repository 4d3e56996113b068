/*
 * Watches navigation in the Conrad shop WebView. shouldOverrideUrlLoading reports each URL to the
 * activity and lets canHandleProtocol pass non-web schemes to other apps. For parseable URLs on
 * host m.conrad.nl with a non-empty path, it checks the path against the checkout confirmation
 * prefix from ConradDao; on a match it logs an order event and asks for a review. openProducts
 * parses a page in the background through the activity's loader and opens it only when the result
 * is a product detail intent. The WebView still loads every URL that parses.
 */
package com.torroto.plaza.webclients.conrad;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.webkit.WebView;

import com.torroto.model.PageModel;
import com.torroto.plaza.activities.WebViewActivity;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.IntentHandlerUtil;
import com.torroto.plaza.webclients.AbstractWebClient;
import com.torroto.shops.Shop;
import com.torroto.shops.conrad.dao.ConradDao;
import com.torroto.utils.ShopHelper;
import com.torroto.utils.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class ConradWebClient extends AbstractWebClient {

    /**
     * Shop passed to the parse loader and the intent helper, so the page is parsed with Conrad's
     * rules.
     */
    private final Shop OWNER = Shop.CONRAD;
    private Handler handler = new Handler();

    public ConradWebClient(WebViewActivity activity) {
        super(activity);
    }

    private boolean isOpenUrl(String urlString) {
        return false;
    }

    private void showConfirmation() {
        activity.requestForReviewAfterOrdered();
    }


    @Override
    public void currentUrl(String url) {
        setCurrentUrl(url);
    }

    /**
     * Parses the given page and opens it when it is a product detail page.
     *
     * @param product to be opened
     */
    public boolean openProducts(final URL product) {
        activity.startSpinner();
        // Uses a fixed loader id; the callbacks build a parse loader for the product URL and act
        // on its result.
        activity.loadAsyncData(221339, null, new LoaderManager.LoaderCallbacks<AsyncResult<PageModel>>() {
            @Override
            public Loader<AsyncResult<PageModel>> onCreateLoader(int i, Bundle bundle) {
                return ShopHelper.getParseLoader(activity, product.toString(), OWNER, null);
            }

            @Override
            public void onLoadFinished(Loader<AsyncResult<PageModel>> loader, AsyncResult<PageModel> result) {
                Intent i;
                try {
                    // A parse failure is caught and ignored, and an intent with any other action
                    // is dropped, so only product detail pages open a new screen.
                    i = IntentHandlerUtil.getParsedPageIntent(activity, result, product.toString(), OWNER);
                    if (i.getAction().equals(ShopHelper.getProductDetailAction(OWNER))) {
                        activity.startActivity(i);
                    }
                } catch (IntentHandlerUtil.UnableToParseException ex) {
                }
            }

            @Override
            public void onLoaderReset(Loader<AsyncResult<PageModel>> loader) {
            }
        }, true);
        return true;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        currentUrl(url);
        // A false result means another app already took the URL, so the WebView must not load it.
        if (!canHandleProtocol(url)) {
            return true;
        }
        URL _url;
        try {
            _url = new URL(url);

        } catch (MalformedURLException e) {
            // An unparsable URL is left for the WebView to load.
            return false;
        }

        String path = _url.getPath();
        String host = _url.getHost();
        if ("m.conrad.nl".equals(host) && !StringUtil.isEmpty(path)) {
            // Prefix test, so any path below the confirmation path also counts as an order.
            if (path.startsWith(ConradDao.getInstance().getCheckoutConfirmUrl())) {
                activity.sendEvent("Order", "Payment",
                        "" + activity.getOwner());
                showConfirmation();
            } else if (isOpenUrl(url)) {
                openProducts(_url);
            }
        }

        // Every case that reaches this point, the confirmation page included, is loaded by the
        // WebView.
        return false;
    }


}
