/*
 * Steers an Android WebView for one shop by deciding, for each navigation, whether the WebView may
 * load the URL itself. Every URL is first recorded as the current URL. Protocols the superclass
 * cannot handle are blocked, the checkout confirmation path triggers a review prompt, and matching
 * product pages start a background parse through a loader, which may open a product-detail
 * activity. All UI work goes through the WebViewActivity that the superclass holds.
 */
package com.torroto.plaza.webclients.zalando;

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
import com.torroto.utils.ShopHelper;
import com.torroto.utils.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class ZalandoWebClient extends AbstractWebClient {


    /**
     * Shop identity handed to both the parse loader and the parsed-intent builder, so both use the
     * same shop's parsing rules.
     */
    private static final Shop OWNER = Shop.COOLBLUE;

    private Handler handler = new Handler();

    public ZalandoWebClient(final WebViewActivity zalandoWebActivity) {
        super(zalandoWebActivity);
    }

    /**
     * Asks the hosting activity to prompt for a review; shouldOverrideUrlLoading calls it when the
     * order confirmation path is reached.
     */
    private void showConfirmation() {
        activity.requestForReviewAfterOrdered();
    }

    @Override
    public void currentUrl(String url) {
        setCurrentUrl(url);
    }

   private boolean isOpenUrl(String url) {
       // TODO fehlende Impl.
        return false;
    }

    /**
     * Shows the spinner, then hands a loader callback to the activity, which runs the parse
     * asynchronously. When loading finishes, a new activity opens only if the parsed intent
     * carries the product-detail action; any other result, and any parse failure, is dropped. It
     * returns true at once because the result arrives later.
     */
    public boolean openProducts(final URL url) {
        activity.startSpinner();
        LoaderManager.LoaderCallbacks<AsyncResult<PageModel>> loaderCallback = new LoaderManager.LoaderCallbacks<AsyncResult<PageModel>>() {
            @Override
            public Loader<AsyncResult<PageModel>> onCreateLoader(int i, Bundle bundle) {
                return ShopHelper.getParseLoader(activity, url.toString(), OWNER, null);
            }

            @Override
            public void onLoadFinished(Loader<AsyncResult<PageModel>> loader, AsyncResult<PageModel> result) {
                try {
                    Intent parsed = IntentHandlerUtil.getParsedPageIntent(activity, result, url.toString(), OWNER);
                    // The action is compared with the product-detail action of a fixed shop
                    // constant, not of OWNER.
                    if (parsed.getAction().equals(ShopHelper.getProductDetailAction(Shop.COOLBLUE))) {
                        activity.startActivity(parsed);
                    }
                } catch (IntentHandlerUtil.UnableToParseException e) {
                    // NOP
                }
            }

            @Override
            public void onLoaderReset(Loader<AsyncResult<PageModel>> loader) {
                // nop
            }
        };
        // verwendet den externen Loader, um das Parsen anzufordern..
        activity.loadAsyncData(121232, null, loaderCallback, true);
        return true;
    }


    /**
     * Returning true stops the WebView from loading the URL; returning false lets it proceed.
     * Unhandled protocols are blocked, while malformed URLs and empty paths load normally. The
     * confirmation path still loads after the review prompt.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
        // Recorded before any check, so blocked and malformed URLs also become the current URL.
        currentUrl(urlStr);
        if (!canHandleProtocol(urlStr))
            return true;
        else {
            URL url;
            try {
                url = new URL(urlStr);
            } catch (MalformedURLException e) {
                return false;
            }
            final String path = url.getPath();
            final String host = url.getHost();
            if (StringUtil.isEmpty(path)) {
                return false;
            }
            // This must match exactly, so a trailing slash does not trigger the prompt; a query
            // string does not matter, because getPath excludes it.
            if ("/kassa/bevesting".equals(path)) {
                showConfirmation();
            } else if (isOpenUrl(urlStr)) {
                openProducts(url);
            }
            // Alles andere gehe ich eben durch..
            return false;
        }
    }

}
