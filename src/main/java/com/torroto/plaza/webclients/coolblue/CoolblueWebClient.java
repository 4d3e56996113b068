/*
 * Watches navigation in the Coolblue shop WebView. shouldOverrideUrlLoading reports each URL to
 * the activity and lets canHandleProtocol pass non-web schemes to other apps. For any parseable
 * URL with a non-empty path, on any host, it compares the path with the checkout confirmation path
 * from CoolblueDao; when they are equal it logs an order event and asks for a review. openProducts
 * parses a page in the background and opens it only as a product detail screen. The WebView loads
 * every URL that parses.
 */
package com.torroto.plaza.webclients.coolblue;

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
import com.torroto.shops.coolblue.dao.CoolblueDao;
import com.torroto.utils.ShopHelper;
import com.torroto.utils.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class CoolblueWebClient extends AbstractWebClient {

    /**
     * Shop used by the parse loader and the intent helper to pick Coolblue's parsing rules.
     */
    private static final Shop OWNER = Shop.COOLBLUE;

    private Handler handler = new Handler();

    public CoolblueWebClient(WebViewActivity activity) {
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
        // Uses its own fixed loader id; the callbacks build a parse loader for the product URL and
        // act on its result.
        activity.loadAsyncData(221347, null, new LoaderManager.LoaderCallbacks<AsyncResult<PageModel>>() {
            @Override
            public Loader<AsyncResult<PageModel>> onCreateLoader(int i, Bundle bundle) {
                return ShopHelper.getParseLoader(activity, product.toString(), OWNER, null);
            }

            @Override
            public void onLoadFinished(Loader<AsyncResult<PageModel>> loader, AsyncResult<PageModel> result) {
                Intent i;
                try {
                    i = IntentHandlerUtil.getParsedPageIntent(activity, result, product.toString(), OWNER);
                    // Only an intent carrying Coolblue's product detail action is started; other
                    // page types, and parse failures caught below, open nothing.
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
        _url.getHost();
        // There is no host check, so a matching path on any host counts as an order.
        if (!StringUtil.isEmpty(path)) {
            // Exact match: the confirmation path with a trailing "/" or a sub-path does not count.
            if (CoolblueDao.getInstance().getCheckoutConfirmUrl().equals(path)) {
                activity.sendEvent("Order", "Payment",
                        "" + activity.getOwner());
                showConfirmation();
            } else if (isOpenUrl(path)) {
                openProducts(_url);
            }

        }

        // Every case that reaches this point, the confirmation page included, is loaded by the
        // WebView.
        return false;
    }


}
