/*
 * Decides, for each link followed in the bol shop WebView, whether the WebView loads it or the app
 * acts instead. shouldOverrideUrlLoading reports the URL to the activity and lets
 * canHandleProtocol pass non-web schemes to other apps. It then parses the URL and tests, in fixed
 * order: a payment domain from BolDao, the checkout confirmation path, the close URL, pages opened
 * in a browser, cookie-refusal pages, and lastly an app intent from RequestHandlerUtil. A true
 * result keeps the WebView from loading the URL.
 */
package com.torroto.plaza.webclients.bol;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.webkit.WebView;

import com.torroto.plaza.activities.WebViewActivity;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.utils.RequestHandlerUtil;
import com.torroto.plaza.webclients.AbstractWebClient;
import com.torroto.shops.bol.dao.BolDao;
import com.torroto.shops.conrad.dao.ConradDao;
import com.torroto.utils.Log;
import com.torroto.utils.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class BolWebClient extends AbstractWebClient {

    /**
     * Compared with equals, so only this exact string closes the screen; an added slash or query
     * string falls through to the later branches.
     */
    public static final String CLOSE_WEB_URL = "http://shop-app.example/closeWeb";

    private Handler handler = new Handler();

    public BolWebClient(WebViewActivity activity) {
        super(activity);
    }

    private boolean isOpenUrl(String urlString) {
        for (String url : ConradDao.getInstance().getOpenUrls()) {
            if (urlString.startsWith(url)) {
                return true;
            }
        }
        return false;
    }

    private void showConfirmation() {
        getActivity().requestForReviewAfterOrdered();
    }



    /**
     * Same suffix rule as the base class, but the domain list comes from BolDao. The host is
     * lowercased and entries are used as stored, so host "Pay.Bank.nl" matches an entry "bank.nl".
     */
    @Override
    public String getIdealDomain(URL url) {
        if (url == null) {
            return null;
        } else {
            final String host = url.getHost();
            if (StringUtil.isEmpty(host)) {
                return null;
            }
            final String lowerHost = host.toLowerCase();
            for (String domain : BolDao.getInstance().getIDEALDomain()) {
                if (lowerHost.endsWith(domain)) {
                    return domain;
                }
            }
        }
        return null;

    }


    @Override
    public void currentUrl(String url) {
        setCurrentUrl(url);
    }

    public boolean openProducts(URL product) {
        getActivity().startSpinner();
        return true;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Reported before any test, so URLs later handed to another app or a browser still become
        // the activity's current URL.
        currentUrl(url);
        // Links to this anchor are left to the WebView before the scheme check or URL parsing.
        if(url.endsWith("#product_judgement")) {
            return false;
        }
        // A false result means another app already took the URL.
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

        Log.i("URL ", url);

        String path = _url.getPath();


        _url.getHost();
        String idealDomain = getIdealDomain(_url);
        if (idealDomain != null) {
            // iDEAL payments are handled outside the app
            ActivityUtils.openExternalUrl(getActivity(), url);
            // Marks the activity to refresh when it resumes, once the payment has been opened
            // outside the WebView.
            getActivity().setRefreshOnResume(true);
            return true;

        } else if (path.startsWith(BolDao.getInstance().getMto().getCheckoutConfirmUrl())) {
            activity.sendEvent("Order", "Payment",
                    "" + activity.getOwner());
            showConfirmation();
        } else if (url.equals(CLOSE_WEB_URL)) {
            // An empty intent with RESULT_OK goes back to whichever activity started this one for
            // a result.
            Intent resultIntent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
            getActivity().exit();
            return true;
        } else if (url.startsWith("https://afrekenen.bol.com/content") || url.startsWith("https://beheer.thuiswinkel.org/waarborg/index.asp")) {
            ActivityUtils.openExternalUrl(getActivity(), url);
            return true;
        } else if (url.startsWith("https://afrekenen.bol.com/nl/geen-cookies") || url.startsWith("https://m.bol.com/nl/geen-cookies")) {
            // Reloads the current page instead of loading the cookie-refusal page.
            getActivity().reload();
            return true;
        } else {
            // Last resort: a non-null intent opens an app screen in place of the page, and null
            // lets the WebView load it.
            Intent intent = RequestHandlerUtil.parseUrl(getActivity(), url);

            if (intent != null) {
                getActivity().startActivity(intent);
                return true;
            }
        }

        return false;
    }


}
