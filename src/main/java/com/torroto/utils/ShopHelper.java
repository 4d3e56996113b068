/*
 * Collects every per-shop choice behind switches on the Shop enum: which DAO serves a shop, which
 * action string and fragment show its browse, list and product screens, its logo, theme and title,
 * and how its outbound product link is built. Scraped pages arrive as an AsyncResult of PageModel,
 * and the get*Intent methods turn each into a detail, list or browse intent, or throw
 * UnableToParseException carrying a fallback intent. Action strings from the get*Action methods
 * are matched by equals in the fragment factories. Notification and category navigation builds
 * BOLCOM intents here and hands other shops to shared helpers.
 */
package com.torroto.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torroto.dao.DefaultNLSearchSuggestionDao;
import com.torroto.dao.SearchSuggestionDao;
import com.torroto.dao.ShopDao;
import com.torroto.exceptions.ResultNotFoundException;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.Notification;
import com.torroto.model.OfferModel;
import com.torroto.model.PageModel;
import com.torroto.model.ProductModel;
import com.torroto.model.RefinementIDs;
import com.torroto.model.SearchModel;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.BaseActivity;
import com.torroto.plaza.activities.ListResultActivity;
import com.torroto.plaza.activities.ProductDetailActivity;
import com.torroto.plaza.activities.WebViewActivity;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.activities.utils.IntentHandlerUtil;
import com.torroto.plaza.fragments.BaseFragment;
import com.torroto.plaza.fragments.BaseProductDetailFragment;
import com.torroto.plaza.fragments.ProductListBaseFragment;
import com.torroto.plaza.fragments.bol.ProductsFragment;
import com.torroto.plaza.fragments.bol.SearchResultFragment;
import com.torroto.plaza.fragments.bonprix.BrowseFragment;
import com.torroto.plaza.fragments.bonprix.ListResultFragment;
import com.torroto.plaza.fragments.bonprix.ProductFragment;
import com.torroto.plaza.loaders.ScrapePageLoader;
import com.torroto.plaza.loaders.ShopCategoryLoader;
import com.torroto.plaza.utils.RequestHandlerUtil;
import com.torroto.plaza.webclients.AbstractWebClient;
import com.torroto.plaza.webclients.bol.BolWebClient;
import com.torroto.plaza.webclients.conrad.ConradWebClient;
import com.torroto.plaza.webclients.coolblue.CoolblueWebClient;
import com.torroto.plaza.webclients.wehkamp.WehkampWebClient;
import com.torroto.shops.Shop;
import com.torroto.shops.bol.dao.BolDao;
import com.torroto.shops.bol.dto.requestDtos.ListResultRequest;
import com.torroto.shops.bol.utils.MapperUtils;
import com.torroto.shops.bol.utils.Utils;
import com.torroto.shops.bonprix.dao.BonprixDao;
import com.torroto.shops.conrad.dao.ConradDao;
import com.torroto.shops.coolblue.dao.CoolblueDao;
import com.torroto.shops.cosmox.dao.CosmoxDao;
import com.torroto.shops.euroflorist.dao.EuroFloristDao;
import com.torroto.shops.wehkamp.dao.WehkampDao;
import com.torroto.shops.zalando.dao.ZalandoDao;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * Has no instance state. Each method works from its Shop or action argument and, where needed, the
 * DAO returned by that DAO class's getInstance.
 */
public class ShopHelper {

    /**
     * Prefix for shown prices: the euro sign followed by one space, so an amount is appended
     * directly, e.g. CURRENCY + "9,99" gives the sign, a space and "9,99".
     */
    public static final String CURRENCY = "\u20ac ";

    /**
     * Gets BOLCOM product data by running a search for the id through BolDao and taking the first
     * hit. A TechnicalException is wrapped into the returned AsyncResult instead of being thrown.
     * A null search model, a null product list or an empty list all end in a
     * ResultNotFoundException result, so callers always get an AsyncResult and never null.
     */
    public static AsyncResult<ProductModel> getBolComOffers(String id) {
        ListResultRequest request = RequestHandlerUtil.createDefaultSearchRequest(id, "0");
        // Sets the attributes flag on the request before MapperUtils.mapToSearch turns it into the
        // search BolDao runs.
        request.setAttributes(true);
        ProductModel model = null;
        try {
            SearchModel searchModel = BolDao.getInstance().searchProducts(MapperUtils.mapToSearch(request));
            // Each check guards the next. A missing model, a model with no product list and an
            // empty list all fall through to the not-found result below.
            if (searchModel != null && searchModel.getProducts() != null && !searchModel.getProducts().isEmpty()) {
                // Only the first product is used. Any further matches for the id are dropped.
                model = searchModel.getProducts().get(0);
                return new AsyncResult<>(model);
            }
        } catch (TechnicalException e) {
            return new AsyncResult<>(e);
        }
        // Reached only when the search succeeded but found nothing usable.
        return new AsyncResult<>(new ResultNotFoundException());
    }

    /**
     * Builds the outbound BOLCOM link in two layers. The offer id is appended to the add-to-basket
     * URL, the whole URL is encoded, and the result is placed into the click-URL pattern. offer
     * must be non-null because its id is read at once.
     */
    public static String getBolcomProductUrl(ProductModel product, OfferModel offer) {
        String url = BolDao.getInstance().getAdd2BasketUrl() + offer.getId();
        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("DE_PLAZA_COM", e.getMessage(), e);
        }
        // getClickUrl is used as a String.format pattern with one argument. Its placeholder
        // receives the encoded URL, and any literal percent sign in it must be written as %% or
        // format throws.
        return String.format(BolDao.getInstance().getClickUrl(), url);
    }

    /**
     * Turns the parse result for a BONPRIX page into the intent for the matching screen, checked
     * in order: product detail, then a non-empty product list, then non-empty categories. A null
     * result, any exception while checking or building, and a page with none of the three all end
     * in UnableToParseException with a fallback intent for the same url. The first two also send a
     * PARSE_ERROR log through the DAO.
     */
    public static Intent getBonprixIntent(Context context, AsyncResult<PageModel> asyncResult, String url) throws IntentHandlerUtil.UnableToParseException {
        Intent intent;
        final Shop owner = Shop.BONPRIX;
        // Looked up before the try so that the catch block can report through it as well.
        ShopDao dao = getDao(owner);
        try {
            PageModel result = asyncResult.getResult();
            // A null result is reported and rejected before any of its fields is read.
            if (result == null) {
                dao.sendLog("PARSE_ERROR", url, false);
                throw new IntentHandlerUtil.UnableToParseException(url, IntentHandlerUtil.getFallBackIntent(context, owner, url));
            }
            // Detail wins over the other two, so a page carrying both a product detail and a
            // product list opens as a detail screen.
            if (result.getProductDetail() != null) {
                intent = IntentHandlerUtil.getProductDetail(context, owner, result);
                return intent;
            } else if (result.getProducts() != null && !result.getProducts().isEmpty()) {
                intent = IntentHandlerUtil.getProducts(context, owner, result, url);
                return intent;
            } else if (result.getCategories() != null && !result.getCategories().isEmpty()) {
                intent = IntentHandlerUtil.getBrowseIntent(context, owner, result, url);
                return intent;
            }
        } catch (Exception e) {
            Log.e("DE_PLAZA_COM", e.getMessage(), e);
            dao.sendLog("PARSE_ERROR", url, false);
            throw new IntentHandlerUtil.UnableToParseException(url, IntentHandlerUtil.getFallBackIntent(context, owner, url));
        }
        // Reached when the page parsed but held no detail and both lists were null or empty.
        // Unlike the paths above, nothing is logged here; the caller gets the fallback intent
        // inside the exception.
        throw new IntentHandlerUtil.UnableToParseException(url, IntentHandlerUtil.getFallBackIntent(context, owner, url));
    }

    /**
     * Encodes the product id and places it into the BONPRIX click-URL pattern with String.format,
     * e.g. an id "a b/c" becomes "a+b%2Fc" before substitution. A null id makes URLEncoder.encode
     * throw NullPointerException, which the catch does not handle.
     */
    public static String getBonprixProductUrl(ProductModel product) {
        BonprixDao dao = BonprixDao.getInstance();
        String clickUrl = dao.getClickUrl();
        String id = product.getId();
        try {
            id = URLEncoder.encode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("DE_PLAZA_COM", e.getMessage(), e);
        }
        return String.format(clickUrl, id);
    }

    /**
     * BOLCOM and BONPRIX have their own browse actions. Returns null for an owner with no case.
     */
    public static String getBrowseAction(Shop owner) {
        // The returned string is the key that getBrowseFragment compares against, so each value
        // set here needs a matching branch there.
        String action = null;
        switch (owner) {

            case BOLCOM:
                action = "BOL_BROWSE";
                break;
            case WEHKAMP:
                action = "WEHKAMP_BROWSE";
                break;
            case CONRAD:
                action = "CONRAD_BROWSE";
                break;
            case COOLBLUE:
                action = "COOLBLUE_BROWSE";
                break;
            case EUROFLORIST:
                action = "EUROFLORIST_BROWSE";
                break;
            case ZALANDO:
                action = "ZALANDO_BROWSE";
                break;
            case COSMOX:
                action = "COSMOX_BROWSE";
                break;
            case BONPRIX:
                // BONPRIX uses the ACTION constant of the unqualified BrowseFragment import rather
                // than a literal, so the value is whatever that class declares.
                action = BrowseFragment.ACTION;
                break;

        }
        return action;
    }

    /**
     * The inverse of getBrowseAction. It builds a new fragment for an action compared by equals,
     * and a null or unknown action returns null, so callers must check the result. Each call
     * creates a fresh instance.
     */
    public static BaseFragment getBrowseFragment(String action) {
        BaseFragment frag = null;

        if ("BOL_BROWSE".equals(action)) {
            frag = new com.torroto.plaza.fragments.bol.BrowseFragment();
        } else if ("WEHKAMP_BROWSE".equals(action)) {
            frag = new com.torroto.plaza.fragments.wehkamp.BrowseFragment();
        } else if ("CONRAD_BROWSE".equals(action)) {
            frag = new com.torroto.plaza.fragments.conrad.BrowseFragment();
        } else if ("COSMOX_BROWSE".equals(action)) {
            frag = new com.torroto.plaza.fragments.cosmox.BrowseFragment();
        } else if ("EUROFLORIST_BROWSE".equals(action)) {
            frag = new com.torroto.plaza.fragments.euroFlorist.BrowseFragment();
        } else if ("ZALANDO_BROWSE".equals(action)) {
            frag = new com.torroto.plaza.fragments.zalando.BrowseFragment();
        } else if ("COOLBLUE_BROWSE".equals(action)) {
            frag = new com.torroto.plaza.fragments.coolblue.BrowseFragment();
        } else if (BrowseFragment.ACTION.equals(action)) {
            frag = new BrowseFragment();
        }
        return frag;
    }

    /**
     * Applies the same detail, list and categories order as getBonprixIntent to CONRAD pages.
     * Reporting differs: the null-result path sends a PARSE_ERROR log, while the catch path calls
     * sendError with only the url.
     */
    public static Intent getConradIntent(Context context, AsyncResult<PageModel> asyncResult, String url) throws IntentHandlerUtil.UnableToParseException {

        Intent intent;
        try {
            PageModel result = asyncResult.getResult();
            if (result == null) {
                final Shop owner = Shop.CONRAD;
                ConradDao.getInstance().sendLog("PARSE_ERROR", url, false);
                throw new IntentHandlerUtil.UnableToParseException(url, IntentHandlerUtil.getFallBackIntent(context, owner, url));
            }
            if (result.getProductDetail() != null) {
                intent = IntentHandlerUtil.getProductDetail(context, Shop.CONRAD, result);
                return intent;
            } else if (result.getProducts() != null && !result.getProducts().isEmpty()) {
                intent = IntentHandlerUtil.getProducts(context, Shop.CONRAD, result, url);
                return intent;
            } else if (result.getCategories() != null && !result.getCategories().isEmpty()) {
                intent = IntentHandlerUtil.getBrowseIntent(context, Shop.CONRAD, result, url);
                return intent;
            }
        } catch (Exception e) {
            Log.e("DE_PLAZA_COM", e.getMessage(), e);
            // Reports through sendError with the url alone, not through the sendLog call used for
            // a null result.
            ConradDao.getInstance().sendError(url);
            throw new IntentHandlerUtil.UnableToParseException(url, IntentHandlerUtil.getFallBackIntent(context, Shop.CONRAD, url));
        }

        // Reached when the page held no detail and no non-empty list; no report is sent on this
        // path.
        throw new IntentHandlerUtil.UnableToParseException(url, IntentHandlerUtil.getFallBackIntent(context, Shop.CONRAD, url));

    }

    /**
     * Builds the CONRAD link the same way as the other per-shop builders: the product id is
     * URL-encoded and substituted into the DAO's click-URL pattern. Only the DAO differs.
     */
    public static String getConradProductUrl(
            ProductModel product) {
        ConradDao dao = ConradDao.getInstance();
        String clickUrl = dao.getClickUrl();
        String id = product.getId();
        try {
            id = URLEncoder.encode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("DE_PLAZA_COM", e.getMessage(), e);
        }
        return String.format(clickUrl, id);
    }

    /**
     * COOLBLUE version of the page-to-intent mapping. CoolblueDao sends a PARSE_ERROR log for both
     * a null result and a caught exception, and the fallback intent is built for the same url in
     * every failure case.
     */
    public static Intent getCoolblueIntent(Context context, AsyncResult<PageModel> asyncResult, String url) throws IntentHandlerUtil.UnableToParseException {
        Intent intent;
        try {
            PageModel result = asyncResult.getResult();
            if (result == null) {
                final Shop owner = Shop.COOLBLUE;
                CoolblueDao.getInstance().sendLog("PARSE_ERROR", url, false);
                throw new IntentHandlerUtil.UnableToParseException(url, IntentHandlerUtil.getFallBackIntent(context, owner, url));
            }
            if (result.getProductDetail() != null) {
                intent = IntentHandlerUtil.getProductDetail(context, Shop.COOLBLUE, result);
                return intent;
            } else if (result.getProducts() != null && !result.getProducts().isEmpty()) {
                intent = IntentHandlerUtil.getProducts(context, Shop.COOLBLUE, result, url);
                return intent;
            } else if (result.getCategories() != null && !result.getCategories().isEmpty()) {
                intent = IntentHandlerUtil.getBrowseIntent(context, Shop.COOLBLUE, result, url);
                return intent;
            }
        } catch (Exception e) {
            Log.e("DE_PLAZA_COM", e.getMessage(), e);
            CoolblueDao.getInstance().sendLog("PARSE_ERROR", url, false);
            throw new IntentHandlerUtil.UnableToParseException(url, IntentHandlerUtil.getFallBackIntent(context, Shop.COOLBLUE, url));
        }
        throw new IntentHandlerUtil.UnableToParseException(url, IntentHandlerUtil.getFallBackIntent(context, Shop.COOLBLUE, url));
    }

    /**
     * Encodes the product id and formats it into CoolblueDao's click-URL pattern. A null product
     * or id fails with NullPointerException.
     */
    public static String getCoolblueProductUrl(ProductModel product) {
        CoolblueDao dao = CoolblueDao.getInstance();
        String clickUrl = dao.getClickUrl();
        String id = product.getId();
        try {
            id = URLEncoder.encode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("DE_PLAZA_COM", e.getMessage(), e);
        }
        return String.format(clickUrl, id);
    }

    /**
     * COSMOX version of the page-to-intent mapping. The DAO comes from getDao(COSMOX), which
     * returns CosmoxDao.getInstance(), and serves the PARSE_ERROR logs on both failure paths.
     */
    public static Intent getCosmoxIntent(Context context, AsyncResult<PageModel> asyncResult, String url) throws IntentHandlerUtil.UnableToParseException {
        Intent intent;
        final Shop owner = Shop.COSMOX;
        ShopDao dao = getDao(owner);
        try {
            PageModel result = asyncResult.getResult();
            if (result == null) {
                dao.sendLog("PARSE_ERROR", url, false);
                throw new IntentHandlerUtil.UnableToParseException(url, IntentHandlerUtil.getFallBackIntent(context, owner, url));
            }
            if (result.getProductDetail() != null) {
                intent = IntentHandlerUtil.getProductDetail(context, owner, result);
                return intent;
            } else if (result.getProducts() != null && !result.getProducts().isEmpty()) {
                intent = IntentHandlerUtil.getProducts(context, owner, result, url);
                return intent;
            } else if (result.getCategories() != null && !result.getCategories().isEmpty()) {
                intent = IntentHandlerUtil.getBrowseIntent(context, owner, result, url);
                return intent;
            }
        } catch (Exception e) {
            Log.e("DE_PLAZA_COM", e.getMessage(), e);
            dao.sendLog("PARSE_ERROR", url, false);
            throw new IntentHandlerUtil.UnableToParseException(url, IntentHandlerUtil.getFallBackIntent(context, owner, url));
        }
        throw new IntentHandlerUtil.UnableToParseException(url, IntentHandlerUtil.getFallBackIntent(context, owner, url));
    }

    /**
     * Encodes the product id and formats it into CosmoxDao's click-URL pattern, like the other
     * shops' builders.
     */
    public static String getCosmoxProductUrl(ProductModel product) {
        CosmoxDao dao = CosmoxDao.getInstance();
        String clickUrl = dao.getClickUrl();
        String id = product.getId();
        try {
            id = URLEncoder.encode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("DE_PLAZA_COM", e.getMessage(), e);
        }
        return String.format(clickUrl, id);
    }

    /**
     * Maps each of the eight listed shop constants to its DAO through that DAO's getInstance. Any
     * constant without a case throws IllegalStateException naming it, and a null owner throws
     * NullPointerException at the switch. getOffers, getShopPrio and several intent builders
     * depend on this lookup.
     */
    public static ShopDao getDao(Shop owner) {
        ShopDao dao;
        switch (owner) {

            case BOLCOM:
                dao = BolDao.getInstance();
                break;
            case WEHKAMP:
                dao = WehkampDao.getInstance();
                break;
            case CONRAD:
                dao = ConradDao.getInstance();
                break;
            case COOLBLUE:
                dao = CoolblueDao.getInstance();
                break;
            case EUROFLORIST:
                dao = EuroFloristDao.getInstance();
                break;
            case ZALANDO:
                dao = ZalandoDao.getInstance();
                break;
            case COSMOX:
                dao = CosmoxDao.getInstance();
                break;
            case BONPRIX:
                dao = BonprixDao.getInstance();
                break;
            default:
                throw new IllegalStateException("Unknown owner: " + owner);
        }
        return dao;

    }

    /**
     * EUROFLORIST version of the page-to-intent mapping. It uses EuroFloristDao directly for
     * PARSE_ERROR reporting and follows the same detail, list and categories order and fallback.
     */
    public static Intent getEuroFloristIntent(Context context, AsyncResult<PageModel> asyncResult, String url) throws IntentHandlerUtil.UnableToParseException {
        Intent intent;
        final Shop owner = Shop.EUROFLORIST;
        EuroFloristDao dao = EuroFloristDao.getInstance();
        try {
            PageModel result = asyncResult.getResult();
            if (result == null) {
                dao.sendLog("PARSE_ERROR", url, false);
                throw new IntentHandlerUtil.UnableToParseException(url, IntentHandlerUtil.getFallBackIntent(context, owner, url));
            }
            if (result.getProductDetail() != null) {
                intent = IntentHandlerUtil.getProductDetail(context, owner, result);
                return intent;
            } else if (result.getProducts() != null && !result.getProducts().isEmpty()) {
                intent = IntentHandlerUtil.getProducts(context, owner, result, url);
                return intent;
            } else if (result.getCategories() != null && !result.getCategories().isEmpty()) {
                intent = IntentHandlerUtil.getBrowseIntent(context, owner, result, url);
                return intent;
            }
        } catch (Exception e) {
            Log.e("DE_PLAZA_COM", e.getMessage(), e);
            dao.sendLog("PARSE_ERROR", url, false);
            throw new IntentHandlerUtil.UnableToParseException(url, IntentHandlerUtil.getFallBackIntent(context, owner, url));
        }
        throw new IntentHandlerUtil.UnableToParseException(url, IntentHandlerUtil.getFallBackIntent(context, owner, url));
    }

    /**
     * Encodes the product id and formats it into EuroFloristDao's click-URL pattern.
     */
    public static String getEuroFloristProductUrl(ProductModel product) {
        EuroFloristDao dao = EuroFloristDao.getInstance();
        String clickUrl = dao.getClickUrl();
        String id = product.getId();
        try {
            id = URLEncoder.encode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("DE_PLAZA_COM", e.getMessage(), e);
        }
        return String.format(clickUrl, id);
    }

    /**
     * Same mapping as getDao, except that BOLCOM has no case here. getInstance(BOLCOM) therefore
     * throws IllegalStateException, while getDao(BOLCOM) returns BolDao.
     */
    public static ShopDao getInstance(Shop owner) {
        ShopDao dao;
        switch (owner) {

            case WEHKAMP:
                dao = WehkampDao.getInstance();
                break;
            case CONRAD:
                dao = ConradDao.getInstance();
                break;
            case COOLBLUE:
                dao = CoolblueDao.getInstance();
                break;
            case EUROFLORIST:
                dao = EuroFloristDao.getInstance();
                break;
            case ZALANDO:
                dao = ZalandoDao.getInstance();
                break;
            case COSMOX:
                dao = CosmoxDao.getInstance();
                break;
            case BONPRIX:
                dao = BonprixDao.getInstance();
                break;
            default:
                throw new IllegalStateException("Unknown owner " + owner);
        }
        return dao;

    }

    /**
     * Unlike getBrowseAction, an owner with no case throws here instead of returning null.
     */
    public static String getListResultAction(Shop owner) {
        // Not given a start value: each branch assigns it or the default throws, so it is always
        // set when returned.
        String action;
        switch (owner) {

            case BOLCOM:
                action = "BOL_LIST_RESULT";
                break;
            case WEHKAMP:
                action = "WEHKAMP_LIST_RESULT";
                break;
            case CONRAD:
                action = "CONRAD_LIST_RESULT";
                break;
            case COOLBLUE:
                action = "COOLBLUE_LIST_RESULT";
                break;
            case EUROFLORIST:
                action = "EUROFLORIST_LIST_RESULT";
                break;
            case ZALANDO:
                action = "ZALANDO_LIST_RESULT";
                break;
            case COSMOX:
                action = "COSMOX_LIST_RESULT";
                break;
            case BONPRIX:
                // BONPRIX uses the ACTION constant of its ListResultFragment, which
                // getProductListFragment also checks.
                action = ListResultFragment.ACTION;
                break;
            default:
                throw new IllegalStateException("Unknown owner: " + owner);
        }
        return action;

    }

    /**
     * Creates the list-result fragment straight from the owner, with no action string involved.
     * Every branch builds a ProductListBaseFragment, which is returned as BaseFragment.
     */
    public static BaseFragment getListResultFragment(Shop owner) {
        ProductListBaseFragment fragment;

        switch (owner) {

            case BOLCOM:
                fragment = new com.torroto.plaza.fragments.bol.ListResultFragment();
                break;
            case WEHKAMP:
                fragment = new com.torroto.plaza.fragments.wehkamp.ListResultFragment();
                break;
            case CONRAD:
                fragment = new com.torroto.plaza.fragments.conrad.ListResultFragment();
                break;
            case COOLBLUE:
                fragment = new com.torroto.plaza.fragments.coolblue.ListResultFragment();
                break;
            case EUROFLORIST:
                fragment = new com.torroto.plaza.fragments.euroFlorist.ListResultFragment();
                break;
            case ZALANDO:
                fragment = new com.torroto.plaza.fragments.zalando.ListResultFragment();
                break;
            case COSMOX:
                fragment = new com.torroto.plaza.fragments.cosmox.ListResultFragment();
                break;
            case BONPRIX:
                fragment = new ListResultFragment();
                break;
            default:
                throw new IllegalStateException("Unknown owner " + owner);
        }
        return fragment;
    }

    /**
     * Builds "<shop title>: <message>". The string resource serves as a format pattern with
     * loadedExtra as its only argument, e.g. title "Shop", pattern "No results for %s" and extra
     * "tv" give "Shop: No results for tv". An unknown owner throws from getOwnerTitle.
     */
    public static String getNoSearchResultMessage(Activity context, Shop owner, String loadedExtra) {
        return getOwnerTitle(context, owner) + ": " + String.format(context.getString(R.string.mssg_no_search_result_found), loadedExtra);
    }

    /**
     * Loads one product model for an offers view. BOLCOM goes through the search by id and does
     * not read url. Every other shop scrapes url through its DAO and does not read id. Failures
     * come back inside the AsyncResult rather than being thrown, except for exceptions other than
     * TechnicalException.
     */
    public static AsyncResult<ProductModel> getOffers(String url, String id, Shop owner) {
        AsyncResult<ProductModel> model = null;
        if (owner == Shop.BOLCOM) {
            model = getBolComOffers(id);
        } else {
            try {
                // A page without a product detail, or no page at all, becomes an AsyncResult
                // holding a plain Exception. That differs from the ResultNotFoundException on the
                // BOLCOM path, so callers cannot tell the two cases apart by type alone.
                PageModel result = getDao(owner).parsePage(url, null);
                if (result != null && result.getProductDetail() != null) {
                    ProductModel productDetail = result.getProductDetail();
                    model = new AsyncResult<>(productDetail);
                } else {
                    model = new AsyncResult<>(new Exception());
                }

            } catch (TechnicalException e) {
                model = new AsyncResult<>(e);
            }
        }
        return model;
    }

    /**
     * Returns the drawable resource id of each shop's logo. COSMOX maps to eci_logo. Owners
     * without a case throw IllegalStateException.
     */
    public static int getOwnerLogo(Shop owner) {
        int resId;
        switch (owner) {

            case BOLCOM:
                resId = R.drawable.bol_logo;
                break;
            case WEHKAMP:
                resId = R.drawable.wehkam_logo;
                break;
            case CONRAD:
                resId = R.drawable.conrad_logo;
                break;
            case COOLBLUE:
                resId = R.drawable.coolblue_logo;
                break;
            case EUROFLORIST:
                resId = R.drawable.euroflorist_logo;
                break;
            case ZALANDO:
                resId = R.drawable.zalando_logo;
                break;
            case COSMOX:
                resId = R.drawable.eci_logo;
                break;
            case BONPRIX:
                resId = R.drawable.bonprix_logo;
                break;
            default:
                throw new IllegalStateException("Unknown owner " + owner);
        }
        return resId;
    }

    /**
     * Has no default branch. An owner without a case returns -1, which is not a valid resource id,
     * rather than throwing as the other lookups do.
     */
    public static int getOwnerTheme(Shop owner) {
        int id = -1;
        switch (owner) {

            case BOLCOM:
                id = R.style.BolTheme;
                break;
            case WEHKAMP:
                id = R.style.WehkampTheme;
                break;
            case CONRAD:
                id = R.style.ConradTheme;
                break;
            case COOLBLUE:
                id = R.style.CoolblueTheme;
                break;
            case EUROFLORIST:
                id = R.style.EuroFloristTheme;
                break;
            case ZALANDO:
                id = R.style.ZalandoTheme;
                break;
            case COSMOX:
                id = R.style.CosmoxTheme;
                break;
            case BONPRIX:
                id = R.style.BonprixTheme;
                break;
        }
        return id;

    }

    /**
     * Reads each shop's display name from string resources, so any localized variants apply. ctx
     * is used only for getString.
     */
    public static String getOwnerTitle(Activity ctx, Shop owner) {
        String title;
        switch (owner) {

            case BOLCOM:
                title = ctx.getString(R.string.bolcom);
                break;
            case WEHKAMP:
                title = ctx.getString(R.string.wehkamp);
                break;
            case CONRAD:
                title = ctx.getString(R.string.conrad);
                break;
            case COOLBLUE:
                title = ctx.getString(R.string.coolblue);
                break;
            case EUROFLORIST:
                title = ctx.getString(R.string.euroFlorist);
                break;
            case ZALANDO:
                title = ctx.getString(R.string.zalando);
                break;
            case COSMOX:
                title = ctx.getString(R.string.cosmox);
                break;
            case BONPRIX:
                title = ctx.getString(R.string.bonprix);
                break;
            default:
                throw new IllegalStateException("Unknown owner " + owner);
        }
        return title;
    }

    /**
     * All scraped shops share one ScrapePageLoader, keyed by url and owner. BOLCOM has no case and
     * throws; in this class its data comes from BolDao search and getProduct instead.
     */
    public static Loader<AsyncResult<PageModel>> getParseLoader(Context context, String url, Shop owner, PageModel pageModel) {
        Loader<AsyncResult<PageModel>> loader;
        switch (owner) {

            case WEHKAMP:
            case CONRAD:
            case COOLBLUE:
            case EUROFLORIST:
            case ZALANDO:
            case COSMOX:
            case BONPRIX:
                // The loader's AsyncResult is what getParsedPageIntent later turns into an intent,
                // so the owner passed here and there must be the same.
                loader = new ScrapePageLoader(context, url, owner, null);
                break;
            default:
                throw new IllegalStateException("Unknown owner " + owner);
        }
        return loader;
    }

    /**
     * The consumer side of getParseLoader: it hands the loader's result to the shop's intent
     * builder. It covers the same seven owners. BOLCOM and unknown owners throw
     * IllegalArgumentException here, not the IllegalStateException used by most lookups.
     * UnableToParseException from a builder passes through unchanged.
     */
    public static Intent getParsedPageIntent(Context context, AsyncResult<PageModel> asyncResult, String url, Shop owner) throws IntentHandlerUtil.UnableToParseException {
        Intent intent;
        switch (owner) {

            case WEHKAMP:
                intent = getWehkampIntent(context, asyncResult, url);
                break;
            case CONRAD:
                intent = getConradIntent(context, asyncResult, url);
                break;
            case COOLBLUE:
                intent = getCoolblueIntent(context, asyncResult, url);
                break;
            case EUROFLORIST:
                intent = getEuroFloristIntent(context, asyncResult, url);
                break;
            case ZALANDO:
                intent = getZalandoIntent(context, asyncResult, url);
                break;
            case COSMOX:
                intent = getCosmoxIntent(context, asyncResult, url);
                break;
            case BONPRIX:
                intent = getBonprixIntent(context, asyncResult, url);
                break;
            default:
                throw new IllegalArgumentException("Unknown owner: " + owner);

        }
        return intent;
    }

    /**
     * An owner with no case throws with the enum name.
     */
    public static String getProductDetailAction(Shop owner) {
        // The returned string feeds getProductFragment, which compares by equals. BONPRIX again
        // uses its fragment's ACTION constant.
        String action;
        switch (owner) {

            case BOLCOM:
                action = "BOL_PRODUCT";
                break;
            case WEHKAMP:
                action = "WEHKAMP_PRODUCT";
                break;
            case CONRAD:
                action = "CONRAD_PRODUCT";
                break;
            case COOLBLUE:
                action = "COOLBLUE_PRODUCT";
                break;
            case EUROFLORIST:
                action = "EUROFLORIST_PRODUCT";
                break;
            case ZALANDO:
                action = "ZALANDO_PRODUCT";
                break;
            case COSMOX:
                action = "COSMOX_PRODUCT";
                break;
            case BONPRIX:
                action = ProductFragment.ACTION;
                break;
            default:
                throw new IllegalStateException("Unknown owner: " + owner.name());
        }
        return action;

    }

    /**
     * Fetches one product on the calling thread. BOLCOM gets a ProductModel straight from
     * BolDao.getProduct(url). Every other shop parses the page and takes its product detail. When
     * a scraped page has no detail, the result is model, which is still null for those shops, so
     * callers must handle null. DAO TechnicalExceptions propagate.
     */
    public static ProductModel getProductDetailModel(Shop owner, String url) throws TechnicalException, IntentHandlerUtil.UnableToParseException {
        PageModel mobileResult;
        ProductModel model = null;
        switch (owner) {

            case CONRAD:
                // Only CONRAD rejects a null url up front. It throws UnableToParseException
                // through the overload that takes an Exception, so no fallback intent is built.
                if (url == null) {
                    throw new IntentHandlerUtil.UnableToParseException(url, new Exception());
                }
                mobileResult = ConradDao.getInstance().parsePage(url, null);
                break;
            case BOLCOM:
                model = BolDao.getInstance().getProduct(url);
                // Set to null so that the final expression falls back to model on the BOLCOM path.
                mobileResult = null;
                break;
            case WEHKAMP:
                mobileResult = WehkampDao.getInstance().parsePage(url, null);
                break;
            case COOLBLUE:
                mobileResult = CoolblueDao.getInstance().parsePage(url, null);
                break;
            case EUROFLORIST:
                mobileResult = EuroFloristDao.getInstance().parsePage(url, null);
                break;
            case ZALANDO:
                mobileResult = ZalandoDao.getInstance().parsePage(url, null);
                break;
            case COSMOX:
                mobileResult = CosmoxDao.getInstance().parsePage(url, null);
                break;
            case BONPRIX:
                mobileResult = BonprixDao.getInstance().parsePage(url, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown shop " + owner);
        }

        // Prefers the scraped page's detail and otherwise returns model. Example: CONRAD with a
        // page lacking detail returns null, while BOLCOM returns whatever getProduct gave.
        return mobileResult != null && mobileResult.getProductDetail() != null ? mobileResult.getProductDetail() : model;
    }

    /**
     * Maps an action from getProductDetailAction to a new detail fragment. A null or unknown
     * action returns null.
     */
    public static BaseProductDetailFragment getProductFragment(String action) {
        BaseProductDetailFragment frag = null;

        if ("BOL_PRODUCT".equals(action)) {
            frag = new com.torroto.plaza.fragments.bol.ProductFragment();
        } else if ("WEHKAMP_PRODUCT".equals(action)) {
            frag = new com.torroto.plaza.fragments.wehkamp.ProductFragment();
        } else if ("CONRAD_PRODUCT".equals(action)) {
            frag = new com.torroto.plaza.fragments.conrad.ProductFragment();
        } else if ("COSMOX_PRODUCT".equals(action)) {
            frag = new com.torroto.plaza.fragments.cosmox.ProductFragment();
        } else if ("EUROFLORIST_PRODUCT".equals(action)) {
            frag = new com.torroto.plaza.fragments.euroFlorist.ProductFragment();
        } else if ("ZALANDO_PRODUCT".equals(action)) {
            frag = new com.torroto.plaza.fragments.zalando.ProductFragment();
        } else if ("COOLBLUE_PRODUCT".equals(action)) {
            frag = new com.torroto.plaza.fragments.coolblue.ProductFragment();
        } else if (ProductFragment.ACTION.equals(action)) {
            frag = new ProductFragment();
        }
        return frag;
    }

    /**
     * Returns the parameter name used for a product id of each listed shop. BOLCOM, EUROFLORIST
     * and any other owner get null through the default branch, so a non-null owner never causes a
     * throw here.
     */
    public static String getProductInfoParam(Shop owner) {
        String param;
        switch (owner) {

            case WEHKAMP:
                param = "wehkampid";
                break;
            case CONRAD:
                param = "conradid";
                break;
            case COOLBLUE:
                param = "coolblueid";
                break;
            case ZALANDO:
                param = "zalandoid";
                break;
            case COSMOX:
                param = "cosmoxid";
                break;
            case BONPRIX:

                param = "bonpixid";
                break;
            default:
                param = null;
                break;
        }
        return param;

    }

    /**
     * Resolves any list-style action to a new fragment. BOLCOM has four actions: BOL_SEARCH builds
     * SearchResultFragment, BOL_LIST_RESULT its ListResultFragment, and BOL_PRODUCT_LIST and
     * BOL_DAILY_DEALS share ProductsFragment. The other shops have only their LIST_RESULT action.
     * A null or unknown action returns null.
     */
    public static ProductListBaseFragment getProductListFragment(String action) {
        ProductListBaseFragment fragment = null;
        if ("BOL_SEARCH".equals(action)) {
            fragment = new SearchResultFragment();
        } else if ("BOL_LIST_RESULT".equals(action)) {
            fragment = new com.torroto.plaza.fragments.bol.ListResultFragment();
        } else if ("BOL_PRODUCT_LIST".equals(action) || "BOL_DAILY_DEALS".equals(action)) {
            fragment = new ProductsFragment();
        } else if ("CONRAD_LIST_RESULT".equals(action)) {
            fragment = new com.torroto.plaza.fragments.conrad.ListResultFragment();
        } else if ("WEHKAMP_LIST_RESULT".equals(action)) {
            fragment = new com.torroto.plaza.fragments.wehkamp.ListResultFragment();
        } else if ("COSMOX_LIST_RESULT".equals(action)) {
            fragment = new com.torroto.plaza.fragments.cosmox.ListResultFragment();
        } else if ("EUROFLORIST_LIST_RESULT".equals(action)) {
            fragment = new com.torroto.plaza.fragments.euroFlorist.ListResultFragment();
        } else if ("ZALANDO_LIST_RESULT".equals(action)) {
            fragment = new com.torroto.plaza.fragments.zalando.ListResultFragment();
        } else if ("COOLBLUE_LIST_RESULT".equals(action)) {
            fragment = new com.torroto.plaza.fragments.coolblue.ListResultFragment();
        } else if (ListResultFragment.ACTION.equals(action)) {
            fragment = new ListResultFragment();
        }
        return fragment;
    }

    /**
     * Dispatches to the per-shop link builder. Only BOLCOM reads offer, so offer may be null for
     * other shops. product must be non-null for them because its id is read and encoded.
     */
    public static String getProductUrl(Shop owner, ProductModel product, OfferModel offer) {
        String url;
        switch (owner) {

            case BOLCOM:
                url = getBolcomProductUrl(product, offer);
                break;
            case WEHKAMP:
                url = getWehkampProductUrl(product);
                break;
            case CONRAD:
                url = getConradProductUrl(product);
                break;
            case COOLBLUE:
                url = getCoolblueProductUrl(product);
                break;
            case EUROFLORIST:
                url = getEuroFloristProductUrl(product);
                break;
            case ZALANDO:
                url = getZalandoProductUrl(product);
                break;
            case COSMOX:
                url = getCosmoxProductUrl(product);
                break;
            case BONPRIX:
                url = getBonprixProductUrl(product);
                break;
            default:
                throw new IllegalStateException("Unknown owner: " + owner);
        }
        return url;
    }

    /**
     * Returns null for BOLCOM.
     */
    public static String getProductsAction(
            Shop owner) {
        // Each value here equals getListResultAction's for the same owner, so a scraped shop's
        // product list opens through its list-result action and getProductListFragment.
        String action = null;
        switch (owner) {

            case WEHKAMP:
                action = "WEHKAMP_LIST_RESULT";
                break;
            case CONRAD:
                action = "CONRAD_LIST_RESULT";
                break;
            case COOLBLUE:
                action = "COOLBLUE_LIST_RESULT";
                break;
            case EUROFLORIST:
                action = "EUROFLORIST_LIST_RESULT";
                break;
            case ZALANDO:
                action = "ZALANDO_LIST_RESULT";
                break;
            case COSMOX:
                action = "COSMOX_LIST_RESULT";
                break;
            case BONPRIX:
                action = ListResultFragment.ACTION;
                break;
        }
        return action;
    }

    /**
     * One suggestion DAO serves search for all shops, whatever the current owner is.
     */
    public static SearchSuggestionDao getSearchSuggestionDao() {
        return DefaultNLSearchSuggestionDao.getInstance();
    }

    /**
     * The priority comes from the shop's DAO, so an unknown owner throws through getDao.
     */
    public static int getShopPrio(Shop owner) {
        return getDao(owner).getPrio();
    }

    /**
     * Returns the dedicated client for COOLBLUE, WEHKAMP, CONRAD or BOLCOM, and for every other
     * owner an anonymous AbstractWebClient built here. The dialog is created on every call, before
     * that choice, but only the anonymous client uses it.
     */
    public static WebViewClient getWebViewClient(final WebViewActivity activity, Shop owner) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.myDialog).create();
        return owner == Shop.COOLBLUE ? new CoolblueWebClient(activity) : owner == Shop.WEHKAMP ? new WehkampWebClient(activity) : owner == Shop.CONRAD ? new ConradWebClient(activity) :
                owner == Shop.BOLCOM ? new BolWebClient(activity) : new AbstractWebClient(activity) {
            @Override
            public void currentUrl(String url) {
                // Stores the URL through setCurrentUrl; shouldOverrideUrlLoading calls this for
                // every navigation.
                setCurrentUrl(url);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // Reads cookies stored for the finished page's URL from the process-wide
                // CookieManager. getCookie returns null when none are stored.
                CookieManager cookieManager = CookieManager.getInstance();
                String cookies = cookieManager.getCookie(url);
                // Cookie values may hold session data, so only their presence is logged
                Log.d("DE_PLAZA_COM", "Cookies present:" + (cookies != null));
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                currentUrl(url);
                // A URL with this prefix is a signal to close the screen rather than a page to
                // load. It ends the activity with RESULT_OK and an empty result intent.
                if (url.startsWith("http://close.me")) {
                    Intent intent = new Intent();
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.exit();
                } else {
                    Log.d("DE_PLAZA_COM", "URL:" + url);
                    if (canHandleProtocol(url)) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Log.e("DE_PLAZA_COM", "Error: " + description);
                alertDialog.setTitle(description);
                alertDialog.setMessage(description);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    // Does nothing; AlertDialog dismisses itself on a button press, so OK only
                    // closes it.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();

            }

        };
    }

    /**
     * WEHKAMP version of the page-to-intent mapping. WehkampDao sends a PARSE_ERROR log for a null
     * result and for a caught exception, and all failures carry a fallback intent for the url.
     */
    public static Intent getWehkampIntent(Context context, AsyncResult<PageModel> asyncResult, String url) throws IntentHandlerUtil.UnableToParseException {
        Intent intent;
        try {
            PageModel result = asyncResult.getResult();
            if (result == null) {
                final Shop owner = Shop.WEHKAMP;
                WehkampDao.getInstance().sendLog("PARSE_ERROR", url, false);
                throw new IntentHandlerUtil.UnableToParseException(url, IntentHandlerUtil.getFallBackIntent(context, owner, url));
            }
            if (result.getProductDetail() != null) {
                intent = IntentHandlerUtil.getProductDetail(context, Shop.WEHKAMP, result);
                return intent;
            } else if (result.getProducts() != null && !result.getProducts().isEmpty()) {
                intent = IntentHandlerUtil.getProducts(context, Shop.WEHKAMP, result, url);
                return intent;
            } else if (result.getCategories() != null && !result.getCategories().isEmpty()) {
                intent = IntentHandlerUtil.getBrowseIntent(context, Shop.WEHKAMP, result, url);
                return intent;
            }
        } catch (Exception e) {
            Log.e("DE_PLAZA_COM", e.getMessage(), e);
            WehkampDao.getInstance().sendLog("PARSE_ERROR", url, false);
            throw new IntentHandlerUtil.UnableToParseException(url, IntentHandlerUtil.getFallBackIntent(context, Shop.WEHKAMP, url));
        }
        throw new IntentHandlerUtil.UnableToParseException(url, IntentHandlerUtil.getFallBackIntent(context, Shop.WEHKAMP, url));
    }

    /**
     * Encodes the product id and formats it into WehkampDao's click-URL pattern.
     */
    public static String getWehkampProductUrl(ProductModel product) {
        WehkampDao dao = WehkampDao.getInstance();
        String clickUrl = dao.getClickUrl();
        String id = product.getId();
        try {
            id = URLEncoder.encode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("DE_PLAZA_COM", e.getMessage(), e);
        }
        return String.format(clickUrl, id);
    }

    /**
     * ZALANDO version of the page-to-intent mapping. The DAO comes from getDao(ZALANDO) and is
     * fetched before the try so the catch can report through it.
     */
    public static Intent getZalandoIntent(Context context, AsyncResult<PageModel> asyncResult, String url) throws IntentHandlerUtil.UnableToParseException {
        Intent intent;
        final Shop owner = Shop.ZALANDO;
        ShopDao dao = getDao(owner);
        try {
            PageModel result = asyncResult.getResult();
            if (result == null) {
                dao.sendLog("PARSE_ERROR", url, false);
                throw new IntentHandlerUtil.UnableToParseException(url, IntentHandlerUtil.getFallBackIntent(context, owner, url));
            }
            if (result.getProductDetail() != null) {
                intent = IntentHandlerUtil.getProductDetail(context, owner, result);
                return intent;
            } else if (result.getProducts() != null && !result.getProducts().isEmpty()) {
                intent = IntentHandlerUtil.getProducts(context, owner, result, url);
                return intent;
            } else if (result.getCategories() != null && !result.getCategories().isEmpty()) {
                intent = IntentHandlerUtil.getBrowseIntent(context, owner, result, url);
                return intent;
            }
        } catch (Exception e) {
            Log.e("DE_PLAZA_COM", e.getMessage(), e);
            dao.sendLog("PARSE_ERROR", url, false);
            throw new IntentHandlerUtil.UnableToParseException(url, IntentHandlerUtil.getFallBackIntent(context, owner, url));
        }
        throw new IntentHandlerUtil.UnableToParseException(url, IntentHandlerUtil.getFallBackIntent(context, owner, url));
    }

    /**
     * Private, so it is reached only through getProductUrl. It encodes the id and formats it into
     * ZalandoDao's click-URL pattern.
     */
    private static String getZalandoProductUrl(ProductModel product) {
        ZalandoDao dao = ZalandoDao.getInstance();
        String clickUrl = dao.getClickUrl();
        String id = product.getId();
        try {
            id = URLEncoder.encode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("DE_PLAZA_COM", e.getMessage(), e);
        }
        return String.format(clickUrl, id);
    }


    /**
     * Opens the BOLCOM screen a notification points to, chosen by its type. DEALS opens the
     * daily-deals list, PRODUCT a detail by item id, SEARCH a search with the title as query,
     * SECTION a list result, and CAMPAIGN a chooser dialog. An unknown type, or a fragment that is
     * not added and so has no activity to start from, does nothing.
     */
    private static void gotoBolcomCampaign(BaseFragment frag, Notification n) {
        if (frag.isAdded()) {
            String type = n.getType();
            if ("DEALS".equals(type)) {
                Intent intent = new Intent(frag.getBaseActivity(), ListResultActivity.class);
                // Each intent names the shop by Shop.name() under "Owner", with an action string
                // that getProductListFragment or getProductFragment resolves.
                intent.putExtra("Owner", Shop.BOLCOM.name());
                intent.setAction("BOL_DAILY_DEALS");
                frag.getBaseActivity().startActivity(intent);
            } else if ("PRODUCT".equals(type)) {
                String itemId = n.getItemId();
                Intent intent = new Intent(frag.getBaseActivity(), ProductDetailActivity.class);
                intent.putExtra("Owner", Shop.BOLCOM.name());
                intent.setAction("BOL_PRODUCT");
                intent.putExtra("PRODUCT_ID", itemId);
                frag.getBaseActivity().startActivity(intent);
            } else if ("SEARCH".equals(type)) {
                String itemId = n.getItemId();
                // A missing item id is replaced by "1" before parsing. parseRefinements may still
                // return null, and then no refinements bundle is attached.
                RefinementIDs refinements = Utils.parseRefinements(itemId == null ? "1" : itemId);
                Intent intent = new Intent(frag.getBaseActivity(), ListResultActivity.class);
                intent.setAction("BOL_SEARCH");
                intent.putExtra("Owner", Shop.BOLCOM.name());
                intent.putExtra("query", n.getTitle());
                if (refinements != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("RefinmentIds", refinements);
                    intent.putExtras(bundle);
                }
                frag.getBaseActivity().startActivity(intent);
            } else if ("SECTION".equals(type)) {
                String itemId = n.getItemId();
                RefinementIDs refinements = Utils.parseRefinements(itemId == null ? "1" : itemId);
                Intent intent = new Intent(frag.getBaseActivity(), ListResultActivity.class);
                // Unlike SEARCH, no query extra is set, so the list depends only on the
                // refinements, if any were parsed.
                intent.setAction("BOL_LIST_RESULT");
                intent.putExtra("Owner", Shop.BOLCOM.name());
                Bundle bundle = new Bundle();
                if (refinements != null) {
                    bundle.putSerializable("RefinmentIds", refinements);
                    intent.putExtras(bundle);
                }
                frag.getBaseActivity().startActivity(intent);
            } else if ("CAMPAIGN".equals(type)) {
                // The map's keys are shown as dialog choices and its values are parsed as
                // refinements once one is picked.
                Map<String, String> refinements = n.getItemsMap();
                showBolCampaginGroupOptions(frag, n.getTitle(), refinements);
            }
        }

    }


    /**
     * Routes a tapped notification. BOLCOM is handled in this class, every other shop through
     * CommonShopHelper.gotoParsedCampaign, and a notification with no owner is ignored.
     */
    public static void gotoCampaign(BaseFragment frag, Notification n) {
        Shop owner = n.getOwner();
        if (owner != null) {
            switch (owner) {
                case BOLCOM:
                    gotoBolcomCampaign(frag, n);
                    break;
                default:
                    CommonShopHelper.gotoParsedCampaign(frag, n);
            }
        }
    }

    /**
     * For BOLCOM, builds a list-result request from a one-element list holding the category id and
     * opens ListResultActivity. Other shops go through ActivityUtils.gotoListResult with the id
     * and a null last argument.
     */
    public static void gotoCategory(final BaseActivity ctx, ShopCategoryLoader.Category c, Shop owner) {
        switch (owner) {
            case BOLCOM:
                Intent intent = new Intent(ctx, ListResultActivity.class);
                Bundle bundle = new Bundle();
                // The double-brace initializer creates an anonymous ArrayList subclass holding
                // just c.id. It can capture c because c is never reassigned.
                bundle.putSerializable("Request", com.torroto.plaza.fragments.bol.BrowseFragment.createListResultRequest(new ArrayList<String>() {{
                    add(c.id);
                }}));
                intent.putExtra("Owner", Shop.BOLCOM.name());
                intent.putExtras(bundle);
                intent.setAction("BOL_LIST_RESULT");
                ctx.startActivity(intent);
                break;
            default:
                ActivityUtils.gotoListResult(ctx, owner, c.id, null);
        }
    }

    /**
     * For BOLCOM, passes request and result as serializable extras to ListResultActivity. For
     * other shops, result must be a PageModel because it is cast, and the request's toString, or
     * "" when request is null, is passed as the url argument of IntentHandlerUtil.getProducts.
     */
    public static void gotoListResult(BaseActivity context, Serializable request, Serializable result, Shop owner) {
        switch (owner) {
            case BOLCOM:
                Intent intent = new Intent(context, ListResultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("Result", result);
                bundle.putSerializable("Request", request);
                intent.putExtra("Owner", Shop.BOLCOM.name());
                intent.putExtras(bundle);
                intent.setAction("BOL_LIST_RESULT");
                context.startActivity(intent);
                break;
            default:
                // A result of any other type throws ClassCastException here, while a null result
                // passes the cast.
                Intent intent1 = IntentHandlerUtil.getProducts(context, owner, (PageModel) result, request != null ? request.toString() : "");
                context.startActivity(intent1);
                break;
        }
    }

    /**
     * Shows a dialog listing the map's keys. Choosing one parses that key's value into refinements
     * and opens the BOLCOM list result. A null or empty map shows nothing, and a null title is
     * shown as an empty one.
     */
    public static void showBolCampaginGroupOptions(final BaseFragment frag, final String title, final Map<String, String> refinements) {
        if (refinements == null || refinements.size() == 0) {
            return;
        }
        // The keys are copied to an array once, so the index the dialog reports maps back to the
        // same key. The order is whatever order the map iterates in.
        final String[] refinementIds = refinements.keySet().toArray(new String[refinements.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(frag.getBaseActivity(), R.style.myDialog);
        builder.setTitle(title == null ? "" : title).
                setItems(refinementIds, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String refinementId = refinementIds[which];
                        String item = refinements.get(refinementId);
                        RefinementIDs ids = Utils.parseRefinements(item);
                        Intent intent = new Intent(frag.getBaseActivity(), ListResultActivity.class);
                        intent.putExtra("Owner", Shop.BOLCOM.name());
                        intent.setAction("BOL_LIST_RESULT");
                        if (ids != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("RefinmentIds", ids);
                            intent.putExtras(bundle);
                        }
                        // The check runs at click time: the dialog can still be open after the
                        // fragment is detached, and then the activity is not started.
                        if (frag.isAdded()) {
                            frag.getBaseActivity().startActivity(intent);
                        }
                    }
                })
                .show();
    }
}
