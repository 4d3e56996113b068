/*
 * Singleton client for the backend HTTP API. Each method formats a URL under BASE_URL with query
 * parameters and a security parameter, fetches the body with ConnectionUtils.doGet, and turns the
 * text into a model, mostly with Gson. An empty body usually yields null rather than an error.
 * Failure handling differs by method: some wrap the cause in TechnicalException, some log and
 * throw a TechnicalException with a fixed Dutch message, and the review-presence check only logs
 * and returns false.
 */
package com.torroto.shops;

import com.google.gson.Gson;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.AppVersion;
import com.torroto.model.Deals;
import com.torroto.model.Inspirations;
import com.torroto.model.MediaListModel;
import com.torroto.model.ParsedMediaResponse;
import com.torroto.model.ProductInfos;
import com.torroto.model.ServerStates;
import com.torroto.utils.ConnectionUtils;
import com.torroto.utils.Log;
import com.torroto.utils.ShopHelper;
import com.torroto.utils.StringUtil;

import java.net.URL;
import java.net.URLEncoder;

public class Dao {
    /**
     * Not final, so it can be reassigned; every URL is built from its value at the time of the
     * call.
     */
    public static String BASE_URL = "http://api.example/bolshop/clnt/";

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static Dao instance = new Dao();

    private Dao() {

    }

    public static Dao getInstance() {
        return Dao.instance;
    }

    /**
     * The response body must be a plain integer; any other body makes parseInt throw, and that is
     * wrapped like a network error. The format arguments fill version first, then app name.
     */
    public AppVersion checkVersion(String app, int version) throws TechnicalException {
        try {
            String versionUrlTmpl = BASE_URL + "checkAppVersion.php?version=%s&appname=%s&deWinkel-security=YOUR_SECURITY_TOKEN";
            String url = String.format(versionUrlTmpl, version, app);
            URL verUrl = new URL(url);
            String ver = ConnectionUtils.doGet(verUrl);
            AppVersion appVersion = new AppVersion(Integer.parseInt(ver));
            return appVersion;
        } catch (Exception ex) {
            throw new TechnicalException(ex);
        }
    }

    /**
     * Only builds the URL and makes no request. Arguments are inserted unencoded, in the order
     * ean, region, eanId.
     */
    public String getAmazonReviewsURL(String ean, String eanId, String region) {
        // ?ean=0084691610110&region=com
        String amznRevwTmpl = BASE_URL + "amzn_review.php?ean=%s&region=%s&bolid=%s&deWinkel-security=YOUR_SECURITY_TOKEN";
        return String.format(amznRevwTmpl, ean, region, eanId);
    }

    /**
     * shop, cat and appVersion are URL-encoded, so spaces become '+', but appid is inserted raw.
     * Returns null on an empty body. Any exception, including encode failing on a null shop or
     * cat, is logged and replaced by a TechnicalException with a fixed message.
     */
    public Inspirations getInspirations(String appid, String shop, String cat, String appVersion) throws TechnicalException {
        Gson gson = new Gson();
        try {
            // URL kodieren (Leerzeichen sind nicht zulaessig...)
            shop = URLEncoder.encode(shop, "UTF-8");
            cat = URLEncoder.encode(cat, "UTF-8");
            // URLEncoder.encode does not accept null, so a missing version is sent as an empty
            // parameter.
            if (appVersion == null) {
                appVersion = "";
            }
            appVersion = URLEncoder.encode(appVersion, "UTF-8");
            final String url = String.format("%sinspiration.php?%s&appVersion=%s&shop=%s&cat=%s&appid=%s",
                    BASE_URL, "deWinkel-security=YOUR_SECURITY_TOKEN", appVersion, shop, cat, appid);

            String response = ConnectionUtils.doGet(new URL(url));
            // parsed response:
            Inspirations items = null;
            if (!StringUtil.isEmpty(response)) {
                items = gson.fromJson(response, Inspirations.class);
            }
            return items;
        } catch (Exception e) {
            Log.e("DE_PLAZA_COM", e.getMessage(), e);
        }
        // Reached only through the catch block, because the try block always returns.
        throw new TechnicalException("Er is helaas iets mis gegaan. Probeer het later nog eens.");


    }

    /**
     * Returns null when the body is empty or the parsed response has no media list. Otherwise
     * Mapper sorts the items into videos, audios and look-inside images.
     */
    public MediaListModel getMediaList(String ean, String prodId) throws TechnicalException {
        Gson gson = new Gson();
        try {
            String prodNumTmpl = BASE_URL + "media.php?plaza=true&ean=%s&prodId=%s&deWinkel-security=YOUR_SECURITY_TOKEN";
            String url = String.format(prodNumTmpl, ean, prodId);
            String response = ConnectionUtils.doGet(new URL(url));
            // parsed response:
            MediaListModel mediaListModel = null;
            if (!StringUtil.isEmpty(response)) {
                ParsedMediaResponse parsedResponse = gson.fromJson(response, ParsedMediaResponse.class);
                mediaListModel = parsedResponse != null && parsedResponse.getMedia() != null ? Mapper.map(parsedResponse) : null;
            }
            return mediaListModel;
        } catch (Exception e) {
            Log.e("DE_PLAZA_COM", e.getMessage(), e);
        }
        throw new TechnicalException("Er is helaas iets mis gegaan. Probeer het later nog eens.");
    }

    /**
     * param is appended verbatim after the '?', so callers must pass a ready key=value pair; both
     * lookUpProductInfos overloads build one. If building the URL itself fails, the catch logs a
     * null URL.
     */
    public ProductInfos getProductInfos(String param) throws TechnicalException {
        ProductInfos result = null;
        Log.i("BOL_COM", "Lookup " + param);
        URL url = null;
        try {
            String urlTmpl = BASE_URL + "prod_info.php?" + param + "&app=YOUR_APP_ID&version=187&deWinkel-security=YOUR_SECURITY_TOKEN";
            url = new URL(urlTmpl);
            Gson parser = new Gson();
            String serverResult = ConnectionUtils.doGet(url);
            if (!StringUtil.isEmpty(serverResult)) {
                result = parser.fromJson(serverResult, ProductInfos.class);
            }
        } catch (Exception ex) {
            Log.e("DE_PLAZA_COM", "URL " + url);
            throw new TechnicalException(ex);
        }
        return result;
    }

    /**
     * Follows the same pattern as getProductInfos with a fixed URL: null on an empty body, and
     * TechnicalException wrapping any failure.
     */
    public ServerStates getServerStates() throws TechnicalException {
        ServerStates result = null;
        URL url = null;
        try {
            String urlTmpl = BASE_URL + "serverStates.php?version=187&deWinkel-security=YOUR_SECURITY_TOKEN";
            url = new URL(urlTmpl);
            Gson parser = new Gson();
            String serverResult = ConnectionUtils.doGet(url);
            if (!StringUtil.isEmpty(serverResult)) {
                result = parser.fromJson(serverResult, ServerStates.class);
            }
        } catch (Exception ex) {
            Log.e("DE_PLAZA_COM", "URL " + url);
            throw new TechnicalException(ex);
        }
        return result;
    }

    /**
     * Only a body of exactly "true" counts as yes. Any other text, an empty body or an exception
     * gives false, so callers cannot tell a failure from a no.
     */
    public boolean hasAmazonReviews(String ean, String region) {
        URL url;
        try {
            //?ean=0887654816697&region=de
            String amznReviewTmpl = BASE_URL + "has_amzn_review.php?ean=%s&region=%s&deWinkel-security=YOUR_SECURITY_TOKEN";
            String amznReviewUrl = String.format(amznReviewTmpl, ean, region);
            url = new URL(amznReviewUrl);
            String val = ConnectionUtils.doGet(url);
            if (!StringUtil.isEmpty(val)) {
                return "true".equals(val);
            }
        } catch (Exception e) {
            Log.e("DE_PLAZA_COM", e.getMessage(), e);
        }
        return false;
    }


    /**
     * Returns null on an empty body and wraps any network or parse failure in TechnicalException.
     */
    public Deals loadDailyDeals() throws TechnicalException {
        Deals deals = null;
        URL url = null;
        try {
            String urlTmpl = BASE_URL + "daily_deals.php?reload=false&version=187&deWinkel-security=YOUR_SECURITY_TOKEN";
            url = new URL(urlTmpl);
            Gson parser = new Gson();
            String serverResult = ConnectionUtils.doGet(url);
            if (!StringUtil.isEmpty(serverResult)) {
                deals = parser.fromJson(serverResult, Deals.class);
            }
        } catch (Exception ex) {
            Log.e("DE_PLAZA_COM", "URL " + url);
            throw new TechnicalException(ex);
        }
        return deals;
    }

    /**
     * If ShopHelper has no parameter name for the shop, returns null without a request. Otherwise,
     * a name p and isbn 123 give the query p=123&app=..., with the isbn unencoded.
     */
    public ProductInfos lookUpProductInfos(Shop shop, String isbn) throws TechnicalException {
        final String param = ShopHelper.getProductInfoParam(shop);
        if (param == null) {
            return null;
        }
        return getProductInfos(param + "=" + isbn);
    }

    public ProductInfos lookUpProductInfos(String ean) throws TechnicalException {
        return getProductInfos("ean=" + ean);
    }
}
