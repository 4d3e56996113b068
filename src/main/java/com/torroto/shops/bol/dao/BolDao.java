/*
 * Adapts the Open API connector to the app's own model types: session handling, basket and wish
 * list changes, product, offer, search and list lookups, plus settings getters that prefer values
 * from the loaded MTO over static defaults. API responses go through V4Mapper.map to become
 * models, and BasicApiException from searching and listing is turned into a TechnicalException.
 * State is static and shared by every caller: the current session with a 15-minute lifetime, a
 * cache for recommendations and related products, and the MTO stored by loadMTO. Callers get the
 * instance, load the MTO so the settings getters see it, then pass the session they obtain into
 * the basket and wish list calls.
 */
package com.torroto.shops.bol.dao;

import com.bol.api.openapi_4_0.Login;
import com.bol.api.openapi_4_0.Offer;
import com.bol.api.openapi_4_0.Product;
import com.bol.api.openapi_4_0.ProductOffers;
import com.bol.api.openapi_4_0.ProductRecommendations;
import com.bol.api.openapi_4_0.RelatedProducts;
import com.bol.api.openapi_4_0.RequestAuthToken;
import com.bol.api.openapi_4_0.Session;
import com.bol.api.openapi_4_0.WishList;
import com.bol.api.openapi_4_0.WishListItem;
import com.bol.openapi.client.exception.BasicApiException;
import com.bol.openapi.client.request.Constants;
import com.bol.openapi.client.request.ListResultRequest;
import com.bol.openapi.client.request.SearchResultsRequest;
import com.torroto.dao.ShopDao;
import com.torroto.diagnose.TestInput;
import com.torroto.diagnose.TestResult;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.BasketModel;
import com.torroto.model.Inspirations;
import com.torroto.model.ListModel;
import com.torroto.model.MediaListModel;
import com.torroto.model.Notification;
import com.torroto.model.OfferModel;
import com.torroto.model.PageModel;
import com.torroto.model.ProductModel;
import com.torroto.model.RefinementModel;
import com.torroto.model.RelatedProductsModel;
import com.torroto.model.SearchModel;
import com.torroto.model.ServerState;
import com.torroto.model.WishListItemModel;
import com.torroto.shops.Shop;
import com.torroto.shops.bol.clients.DaoFactory;
import com.torroto.shops.bol.clients.OpenApiDaoImpl;
import com.torroto.shops.bol.dto.DeWinkelMTO;
import com.torroto.shops.bol.mapper.V4Mapper;
import com.torroto.utils.Log;

import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jsoup.nodes.Document;

@SuppressWarnings({"Duplicates"})
public class BolDao extends ShopDao {
    // Format template with four %s placeholders, filled in the order of the query parameters:
    // session id, return url, return url text and name. getAfrekenenUrl returns it when the MTO
    // supplies none.
    public static final String BASKET_API_SESSION_URL = "https://afrekenen.bol.com/nl/winkelwagentje?openapisessionid=%s&returnurl=%s&returnurltext=%s&name=%s";
    public static final String LIBRARY_URL = "https://m.bol.com/nl/bibliotheek/";
    public static final String LOG_AVCODE = "AvCode";
    public static final String LOG_TAG = "OPENAPI";

    public static final String CAT_ID_SEARCHING = "searching";
    // 1000 * 60 * 15 = 900,000 ms, or 15 minutes. The cast makes the multiplication run in long
    // arithmetic.
    public static final long SESSION_TIME_OUT = (long) 1000 * 60 * 15;
    // Defaults returned by getHiddenRefinements and getFilterMap when the MTO has no value of its
    // own. The getters hand out these same mutable instances, so a change made by one caller is
    // seen by every later caller.
    public static final List<String> HIDDEN_REFINEMENTS = new ArrayList<>();
    public static final Map<String, String> FILTER_MAP = new HashMap<>();
    public static final Map<String, String> defaultAvCodeMapping = new HashMap<>();
    // Template with one %s placeholder.
    public static final String defaultProductReviewTemplate = "http://www.bol.com/nl/p/-/%s/?mobile=false#product_judgement";

    // getInstance sets this back to "0" on every call.
    public static String rootCategoryID = "0";
    public static String rootTitle = "Categorieen";

    // clearCache resets serverState to null but leaves serverStateOK unchanged.
    public static ServerState serverState = null;
    public static boolean serverStateOK = false;

    public static String defaultSubId = "v4";
    public static String defaultOrderHistoryUrl = "https://m.bol.com/nl/bestelstatus/";
    public static String defaultWishListUrl = "https://m.bol.com/nl/verlanglijstje/";
    public static String defaultAdd2WishListUrl = "https://afrekenen.bol.com/nl/verlanglijstje/direct-toevoegen?id=";

    // Created lazily by getInstance and reused afterwards.
    private static BolDao instance = null;
    // Set by loadMTO. While it is null, every settings getter falls back to its static default.
    private static DeWinkelMTO mto;
    private OpenApiDaoImpl connector;
    // The one session shared by all callers. setSession stamps it with the time it is stored, and
    // that stamp is what isSessionExpired compares against SESSION_TIME_OUT.
    private static OpenApiDaoImpl.Session _session = null;
    private static String searchSuggestionCatId = null;
    // Keys have the form "Recommendation:<productId>" or "RelatedProducts:<productId>". Entries
    // never expire; only clearCache empties the map. A ConcurrentHashMap rejects null values, and
    // both writers store a value only after a null check.
    private static Map<String, Object> commonCache = new ConcurrentHashMap<>();
    private static final List<RefinementModel> sortingMethods;

    static {
        HIDDEN_REFINEMENTS.add("5258");
        HIDDEN_REFINEMENTS.add("16635");
        HIDDEN_REFINEMENTS.add("7371");

        FILTER_MAP.put("categorie_verfijning", "Categorie");
        FILTER_MAP.put("rating_slider", "Aantal sterren");
        FILTER_MAP.put("muziek_periode", "Periode");

        FILTER_MAP.put("aantal_versnellingen", "Aantal versnellingen");
        FILTER_MAP.put("geschikt_voor_versnellingssysteem", "Geschikt voor versnellingssysteem");
        FILTER_MAP.put("uitvoering_crankstel", "Uitvoering crankstel");

        defaultAvCodeMapping.put("116", "1003");
        defaultAvCodeMapping.put("117", "1003");
        defaultAvCodeMapping.put("114", "3");
        defaultAvCodeMapping.put("115", "4");
        defaultAvCodeMapping.put("112", "3");
        defaultAvCodeMapping.put("113", "3");
        defaultAvCodeMapping.put("110", "3");
        defaultAvCodeMapping.put("111", "3");
        defaultAvCodeMapping.put("159", "4");
        defaultAvCodeMapping.put("336", "4");
        defaultAvCodeMapping.put("156", "4");
        defaultAvCodeMapping.put("190", "100");
        defaultAvCodeMapping.put("700", "-2");
        defaultAvCodeMapping.put("703", "-2");
        defaultAvCodeMapping.put("203", "-1");
        defaultAvCodeMapping.put("300", "-3");
        defaultAvCodeMapping.put("128", "4");
        defaultAvCodeMapping.put("301", "-1");
        defaultAvCodeMapping.put("200", "-1");
        defaultAvCodeMapping.put("201", "-1");
        defaultAvCodeMapping.put("303", "-3");
        defaultAvCodeMapping.put("169", "4");
        defaultAvCodeMapping.put("166", "2");
        defaultAvCodeMapping.put("168", "4");
        defaultAvCodeMapping.put("167", "2");
        defaultAvCodeMapping.put("163", "100");
        defaultAvCodeMapping.put("236", "4");
        defaultAvCodeMapping.put("211", "4");
        defaultAvCodeMapping.put("135", "4");
        defaultAvCodeMapping.put("179", "4");
        defaultAvCodeMapping.put("178", "1001");
        defaultAvCodeMapping.put("177", "4");
        defaultAvCodeMapping.put("176", "2");
        defaultAvCodeMapping.put("311", "-3");
        defaultAvCodeMapping.put("170", "1");
        defaultAvCodeMapping.put("160", "1");
        defaultAvCodeMapping.put("171", "1");
        defaultAvCodeMapping.put("174", "2");
        defaultAvCodeMapping.put("109", "3");
        defaultAvCodeMapping.put("175", "2");
        defaultAvCodeMapping.put("108", "2");
        defaultAvCodeMapping.put("172", "1");
        defaultAvCodeMapping.put("107", "2");
        defaultAvCodeMapping.put("173", "1");
        defaultAvCodeMapping.put("106", "2");
        defaultAvCodeMapping.put("105", "2");
        defaultAvCodeMapping.put("104", "2");
        defaultAvCodeMapping.put("103", "2");
        defaultAvCodeMapping.put("102", "2");
        defaultAvCodeMapping.put("222", "2");
        defaultAvCodeMapping.put("149", "4");
        defaultAvCodeMapping.put("188", "2");
        defaultAvCodeMapping.put("187", "2");
        defaultAvCodeMapping.put("189", "4");
        defaultAvCodeMapping.put("180", "1");
        defaultAvCodeMapping.put("181", "1");
        defaultAvCodeMapping.put("121", "1");
        defaultAvCodeMapping.put("322", "2");
        defaultAvCodeMapping.put("183", "4");
        defaultAvCodeMapping.put("298", "101");
        defaultAvCodeMapping.put("184", "4");
        defaultAvCodeMapping.put("186", "2");
        defaultAvCodeMapping.put("398", "-3");
        defaultAvCodeMapping.put("140", "2000");
        defaultAvCodeMapping.put("142", "4");
        defaultAvCodeMapping.put("22", "1");
        defaultAvCodeMapping.put("23", "1");
        defaultAvCodeMapping.put("24", "1");
        defaultAvCodeMapping.put("25", "1");
        defaultAvCodeMapping.put("19", "1");
        defaultAvCodeMapping.put("17", "1");
        defaultAvCodeMapping.put("18", "1");
        defaultAvCodeMapping.put("15", "1");
        defaultAvCodeMapping.put("16", "1");
        defaultAvCodeMapping.put("13", "2");
        defaultAvCodeMapping.put("14", "1");
        defaultAvCodeMapping.put("11", "2");
        defaultAvCodeMapping.put("12", "2");
        defaultAvCodeMapping.put("21", "1");
        defaultAvCodeMapping.put("20", "1");
        defaultAvCodeMapping.put("10", "1");
        defaultAvCodeMapping.put("-1", "-1");

        // One refinement entry per sorting option, tagged with the option itself
        sortingMethods = new ArrayList<>();
        // values() returns the constants in declaration order, so the list begins with
        // SALES_RANKING and ends with CUSTOMER_RATING. That is the order callers display.
        for (SortingOption option : SortingOption.values()) {
            RefinementModel refinementModel = new RefinementModel();
            refinementModel.setName(option.name);
            refinementModel.setTag(option);
            sortingMethods.add(refinementModel);
        }
    }

    // Each option pairs a display label with an API sorting method and a direction. For example,
    // PRICE_AZ and PRICE_ZA share PRICE and differ only in isAscending (true versus false).
    public enum SortingOption {
        SALES_RANKING("Bestverkocht", Constants.SortingMethod.RANKING, true),
        PRICE_AZ("Laagste prijs", Constants.SortingMethod.PRICE, true),
        PRICE_ZA("Hoogste prijs", Constants.SortingMethod.PRICE, false),
        TITLE_AZ("Titel (A-Z)", Constants.SortingMethod.TITLE, true),
        TITLE_ZA("Titel (Z-A)", Constants.SortingMethod.TITLE, false),
        PUBLISH_DATE("Verschijningsdatum", Constants.SortingMethod.DATE, false),
        CUSTOMER_RATING("Bestbeoordeeld", Constants.SortingMethod.RATING, false);

        public Constants.SortingMethod sortingMethod;
        public String name;
        public boolean isAscending;

        SortingOption(final String name, final Constants.SortingMethod sortingMethod, final boolean isAscending) {
            this.sortingMethod = sortingMethod;
            this.name          = name;
            this.isAscending   = isAscending;
        }
    }

    // Passes the shop, the connector base URL and the MTO returned by DeWinkelMTO.getDeWinkelMTO()
    // to ShopDao. The connector comes from DaoFactory.
    private BolDao() {
        super(Shop.BOLCOM, OpenApiDaoImpl.BASE_URL, DeWinkelMTO.getDeWinkelMTO());
        try {
            this.connector = DaoFactory.getDaoInstance();
        } catch (URISyntaxException e) {
        }
    }

    // rootCategoryID is reset before the null check, so every call restores "0", even after
    // another caller has changed it.
    public static BolDao getInstance() {
        rootCategoryID = "0";
        rootTitle = rootTitle != null ? rootTitle : rootTitle;
        if (instance == null) {
            instance = new BolDao();
        }
        return instance;
    }

    // Returns true when no MTO is loaded. Otherwise it returns the MTO's own setting.
    private boolean withRefinements () {
        boolean finalResult = true;
        if (mto != null) {
            finalResult = mto.isWithRefinements();
        }
        return finalResult;
    }

    // Counts a missing session as expired. The comparison is strict: with a timestamp t, the
    // session is still valid at t + 900,000 ms and expires at t + 900,001 ms.
    private boolean isSessionExpired() {

        boolean expired = false;
        long current = System.currentTimeMillis();

        if (_session == null) {
            expired = true;
        } else if ((current - _session.getTimestamp()) > SESSION_TIME_OUT) {
            expired = true;
        }

        return expired;
    }

    // A null argument clears the session. A non-null one gets a fresh timestamp, so a session's
    // age is measured from when it was last stored, not from when the server created it.
    public static void setSession(OpenApiDaoImpl.Session sess) {
        if (sess != null) {
            sess.setTimestamp(System.currentTimeMillis());
        }
        _session = sess;
    }

    // An unexpired cached session is returned only when it is logged in. Otherwise a login is
    // attempted. Returns null if that login fails.
    public OpenApiDaoImpl.Session getLoggedInSession(String token, String siteId) throws BasicApiException {

        // A stale session is dropped first, so the check below never reuses one older than
        // SESSION_TIME_OUT.
        if (isSessionExpired()) {
            setSession(null);
        }
        OpenApiDaoImpl.Session result = null;

        // A valid anonymous session does not qualify and falls through to a login. That login
        // passes null as the session, not the anonymous one.
        if (_session != null && _session.isLoggedIn()) {
            result = _session;
        } else {
            if (login(null, token, siteId)) {
                result = _session;
            }
        }

        return result;
    }

    // Skips the expiry check and logs in even when a logged-in session exists. The current
    // session, which may be null or expired, is handed to the connector.
    public OpenApiDaoImpl.Session forceLogin(String token, String siteId) throws BasicApiException {

        OpenApiDaoImpl.Session result = null;
        if (login(_session, token, siteId)) {
            result = _session;
        }

        return result;
    }

    // A non-null Login replaces the shared session with a new logged-in one that carries the
    // returned session id and a new timestamp. A null Login returns false and leaves the shared
    // session unchanged.
    public boolean login(OpenApiDaoImpl.Session sess, String token, String siteId) throws BasicApiException {
        boolean result = false;
        Login login = connector.loginWithToken(sess, token);

        if (login != null) {
            OpenApiDaoImpl.Session loggedInSession = new OpenApiDaoImpl.Session(true);
            loggedInSession.setSessionId(login.getSessionId());
            setSession(loggedInSession);

            // If setting the referrer fails, the failure is only logged, so the login still counts
            // as successful and the new session stays stored.
            try {
                setReferrerBasedOnSiteID(loggedInSession, siteId);
            } catch (Exception e) {
                sendLog("Set referrer", e.getMessage(), false);
            }
            result = true;
        }

        return result;
    }

    // Returns any unexpired cached session, including a logged-in one. Only when none is cached
    // does it ask the connector for an anonymous session, wrap its id in a session marked as not
    // logged in, and store it.
    public OpenApiDaoImpl.Session getAnonymousSession() throws TechnicalException{
        if (isSessionExpired()) {
            setSession(null);
        }
        OpenApiDaoImpl.Session session = null;
        if (_session != null) {
            session = _session;
        } else {
            Session sess = null;
            sess = connector.getAnonymousSession();
            session = new OpenApiDaoImpl.Session(false);
            session.setSessionId(sess.getSessionId());
            session.setTimestamp(System.currentTimeMillis());
            setSession(session);
        }
       return session;
    }

    // A null product list gives an empty result. Products that V4Mapper maps to null are dropped,
    // so the result can be shorter than the API list.
    public List<ProductModel> getDeals(final boolean useCache) throws TechnicalException {
        final List<ProductModel> resultModels = new ArrayList<>();

        List<Product> products = connector.getDeals(useCache);
        if (products != null) {
            for (Product product : products) {
                ProductModel resultModel = V4Mapper.map(product);
                if (resultModel != null) {
                    resultModels.add(resultModel);
                }
            }
        }

        return resultModels;
    }

    public boolean setReferrerBasedOnSiteID(OpenApiDaoImpl.Session sess, String siteId) throws TechnicalException {
        return connector.setReferrerBasedOnSiteID(sess, siteId);
    }

    // The stored session is cleared only when the connector reports success. On false the caller
    // still holds the old session.
    public boolean logout(OpenApiDaoImpl.Session sess) throws TechnicalException {
        boolean result = connector.logout(sess);
        if (result) {
            clearLoginSession();
        }
        return result;
    }

    public boolean addItemToBasket(OpenApiDaoImpl.Session sess, long id, int quantity) throws BasicApiException {
        return connector.addItemToBasket(sess, id, quantity);
    }

    // Returns false without calling the connector when the offer or the session is null. Otherwise
    // the offer's id picks the long overload.
    public boolean addItemToBasket(OpenApiDaoImpl.Session sess, OfferModel offer, int quantity) throws BasicApiException {
        boolean result = false;
        if (offer != null && sess != null) {
            result = addItemToBasket(sess, offer.getId(), quantity);
        }
        return result;
    }

    public boolean editItemFromBasket(OpenApiDaoImpl.Session sess, String id, int quantity) throws BasicApiException {
        return connector.editItemFromBasket(sess, id, quantity);
    }

    public boolean addItemToWishList(OpenApiDaoImpl.Session sess, long id) throws BasicApiException {
        return connector.addItemToWishLists(sess, id);
    }

    public boolean deleteItemFromBasket(OpenApiDaoImpl.Session sess, String id) throws BasicApiException {
        return connector.deleteItemFromBasket(sess, id);
    }

    public boolean deleteItemFromWishList(OpenApiDaoImpl.Session sess, String id) throws BasicApiException {
        return connector.deleteItemFromWishLists(sess, id);
    }

    public BasketModel getBasket(OpenApiDaoImpl.Session sess) throws BasicApiException {
        return V4Mapper.map(connector.getBasket(sess));
    }

    public List<WishListItemModel> getWishList(OpenApiDaoImpl.Session sess) throws BasicApiException {
        // Requests the wish list with only the CHEAPEST offer type. A null wish list gives an
        // immutable empty list, while a wish list with null items gives an empty ArrayList.
        WishList wishList = connector.getWishLists(sess, false, EnumSet.of(Constants.OfferTypes.CHEAPEST));
        List<WishListItemModel> result;
        if (wishList == null) {
            result = Collections.emptyList();
        } else {
            List<WishListItem> items = wishList.getWishListItems();
            result = new ArrayList<>();
            if (items != null) {
                for (WishListItem item : items) {
                    result.add(V4Mapper.map(item));
                }
            }
        }

        return result;
    }

    // The default is used only while no MTO is loaded. Once one is loaded, its value is returned
    // as it is.
    public String getWishListUrl() {
        String result = defaultWishListUrl;
        if (mto != null) {
            result = mto.getWishListUrl();
        }
        return result;
    }

    // A non-null clientOverride replaces the client name, and a non-null clientVersionOverride
    // replaces the client version. The request is sent without a session.
    public Notification getNotification(String profile, String avCode, String avSubDomain, String clientOverride, String clientVersionOverride) throws TechnicalException {

        String client = "deWinkel";
        String clientVersion = "3.0";

        if (clientOverride != null) {
            client = clientOverride;
        }
        if (clientVersionOverride != null) {
            clientVersion = clientVersionOverride;
        }

        return connector.getNotification(null, profile, avCode, avSubDomain, client, clientVersion);
    }

    // Prefers the MTO's checkout URL when one is loaded and non-null. Otherwise it returns the
    // BASKET_API_SESSION_URL template, which still contains its placeholders.
    public String getAfrekenenUrl() {
        String result = BASKET_API_SESSION_URL;
        if (mto != null && mto.getAfrekenenUrl() != null) {
            result = mto.getAfrekenenUrl();
        }
        return result;
    }

    // With a loaded MTO that has a non-null value, that value is returned. In every other case the
    // value comes from the MTO returned by DeWinkelMTO.getDeWinkelMTO(), not from the static
    // field.
    public String getAdd2BasketUrl() {
        String result = defaultAdd2WishListUrl;
        if (mto != null && mto.getAdd2BasketUrl() != null) {
            result = mto.getAdd2BasketUrl();
        } else {
            result = DeWinkelMTO.getDeWinkelMTO().getAdd2BasketUrl();
        }
        return result;
    }

    // A TechnicalException is logged and turned into a null result, so callers must handle null
    // rather than catch an exception.
    public MediaListModel getMediaList(final String ean, final String productId) {
        MediaListModel result = null;
        try {
            result = connector.loadMedia(ean, productId);
        } catch (TechnicalException e) {
            sendLog("Media", e.getMessage(), false);
        }
        return result;
    }

    // Both the MTO and its ebook URL must be non-null to replace LIBRARY_URL.
    public String getEBookUrl() {
        String result = LIBRARY_URL;
        if (mto != null) {
            if (mto.getEbookUrl() != null) {
                result = mto.getEbookUrl();
            }
        }
        return result;
    }

    public String getOrderHistoryUrl() {
        String result = defaultOrderHistoryUrl;
        if (mto != null) {
            result = mto.getOrderHistoryUrl();
        }
        return result;
    }

    public void clearLoginSession() {
        setSession(null);
    }

    // Falls back to HIDDEN_REFINEMENTS unless a loaded MTO provides its own non-null list.
    public List<String> getHiddenRefinements() {
        List<String> result = HIDDEN_REFINEMENTS;
        if (mto != null) {
            if (mto.getHiddenRefinements() != null) {
                result = mto.getHiddenRefinements();
            }
        }
        return result;
    }

    // The MTO's sub id replaces "v4" whenever an MTO is loaded.
    public String getSubId () {
        String result = defaultSubId;
        if(mto != null) {
            result = mto.getSubId();
        }
        return result;
    }

    // The MTO template is used only when it is non-null. Otherwise the default template's single
    // %s is left for the caller to fill.
    public String getProductReviewTemplate () {
        String result = defaultProductReviewTemplate;
        if (mto != null && mto.getProductReviewTemplate() != null) {
            result = mto.getProductReviewTemplate();
        }

        return result;
    }

    // Falls back to FILTER_MAP unless a loaded MTO provides its own non-null map.
    public Map<String, String> getFilterMap() {
        Map<String, String> result = FILTER_MAP;
        if (mto != null) {
            if (mto.getFilterMap() != null) {
                result = mto.getFilterMap();
            }
        }
        return result;
    }

    @Override
    public boolean isControlUrl(String url) {
        return false;
    }

    @Override
    public PageModel create(URL url, Document document) {
        return null;
    }

    // Uses the MTO's domain list when an MTO is loaded, and DeWinkelMTO.DEFAULT_IDEAL_DOMAINS
    // otherwise.
    @Override
    public List<String> getIDEALDomain() {
        return (mto != null ? mto.getIdealDomains() : DeWinkelMTO.DEFAULT_IDEAL_DOMAINS);
    }

    // The cast depends on ShopDao holding the DeWinkelMTO that the constructor passed in.
    @Override
    public DeWinkelMTO getMto() {
        return (DeWinkelMTO) super.getMto();
    }

    // The settings getters read the static field, so the loaded MTO is kept there too.
    @Override
    public void loadMTO() {
        // super.loadMTO() must run first, so that getMto() returns the freshly loaded object
        // before it is copied into the static field.
        super.loadMTO();
        mto = getMto();
    }

    @Override
    public String getSearchUrl(String path) {
        return null;
    }

    // Returns the shared list built in the static block, not a copy.
    public List<RefinementModel> getSortingMethods(){
        return sortingMethods;
    }

    @Override
    protected List<TestResult> getTestResults(List<TestInput> testInputs) {
        return Collections.emptyList();
    }

    @Override
    public PageModel doSearch(String keyword) {
        return null;
    }

    // Drops the session, the server state and every cached recommendation and related-products
    // entry, so the next lookups go back to the connector.
    public void clearCache() {
        clearLoginSession();
        serverState = null;
        commonCache.clear();

    }

    /**
     * Function used to retrieve the search results (search page) using openapi service
     */
    public SearchModel searchProducts(SearchResultsRequest request) throws TechnicalException {
        SearchModel searchModel;
        try {
            // A BasicApiException is logged with its stack trace and rethrown as a
            // TechnicalException carrying a fixed user-facing message. The original exception is
            // not attached to the new one.
            searchModel = V4Mapper.map(connector.getSearchResult(request));

        } catch (BasicApiException e) {
            Log.e("DE_PLAZA_COM", e.getMessage(), e);
            throw new TechnicalException("Er is iets mis gegaan bij het zoeken");
        }

        return searchModel;
    }

    /**
     * Function used to retrive a list of products (browse page) using openapi service
     */
    public ListModel loadListResult(ListResultRequest request) throws TechnicalException {
        ListModel listModel;
        try {
            // Follows the same pattern as searchProducts, with a different fixed message.
            listModel = V4Mapper.map(connector.getList(request));
        } catch (BasicApiException e) {
            Log.e("DE_PLAZA_COM", e.getMessage(), e);
            throw new TechnicalException("Er is helaas iets mis gegaan. Probeer het later nog eens.");
        }

        return listModel;
    }

    /**
     * Function used to retrieve the product details using openapi service
     */
    public ProductModel getProduct(String productId) throws TechnicalException {
        ProductModel result = null;
        // Uses a one-element id list. When the connector returns no product, or the only one maps
        // to null, the result is null.
        List<ProductModel> productModels = this.getProductListModels(Arrays.asList(productId));
        if(productModels != null && !productModels.isEmpty()){
            result = productModels.get(0);
        }
        return result;
    }

    /**
     * Function used to retrieve the offers of a product using openapi service
     */
    public List<OfferModel> loadOffers(ProductModel product) throws TechnicalException {
        List<OfferModel> offers = new ArrayList<>();

        // Asks for offers of every type. The product must be non-null, because its id is read
        // before any check. A null at any level of the response gives an empty list.
        ProductOffers productOffers = connector.getOffers(product.getId(), EnumSet.of(Constants.OfferTypes.ALL));
        if(productOffers != null && productOffers.getOfferData() !=null && productOffers.getOfferData().getOffers() != null){
            for(Offer offer : productOffers.getOfferData().getOffers()){
                offers.add(V4Mapper.map(offer));
            }
        }
        return offers;
    }

    public List<ProductModel> getProductListModels(List<String> productIds) throws TechnicalException {

        List<ProductModel> productModels = new ArrayList<>();

        // Copies the ids into a new list before the call. A null productIds list fails here with a
        // NullPointerException.
        List<String> selectedProductIds = new ArrayList<>();
        for (String productId : productIds) {
            selectedProductIds.add(productId);
        }
        // Products that map to null are dropped, so the result can hold fewer entries than the ids
        // requested.
        List<Product> products = connector.getProducts(selectedProductIds, true, EnumSet.of(Constants.OfferTypes.ALL), false);
        if (products != null) {
            for (Product product : products) {
                ProductModel productModel = V4Mapper.map(product);
                if (productModel != null) {
                    productModels.add(productModel);
                }
            }
        }
        return productModels;
    }

    public List<ProductModel> getRecommendation(String productId) throws TechnicalException {
        // Example: product "123" uses the key "Recommendation:123". The first call fetches and
        // stores a list, and a second call returns that same list instance from the cache.
        String cacheKey = "Recommendation:" + productId;

        Object obj = commonCache.get(cacheKey);
        List<ProductModel> recommendationProducts;
        // Anything cached under the key that is not a List is ignored, and a fresh fetch follows.
        if (obj != null && obj instanceof List) {
            recommendationProducts = (List<ProductModel>) obj;
        } else {
            recommendationProducts = new ArrayList<>();

            // Requests recommendations sorted by RANKING with every offer type, using the fixed
            // arguments 10 and 0.
            ProductRecommendations productRecommendations = connector.getRecommendations(productId, true, EnumSet.of(Constants.OfferTypes.ALL), Constants.SortingMethod.RANKING, false, 10, 0);

            if (productRecommendations != null && productRecommendations.getProducts() != null) {
                for (Product product : productRecommendations.getProducts()) {
                    ProductModel productModel = V4Mapper.map(product);
                    if (productModel != null) {
                        recommendationProducts.add(productModel);
                    }
                }

                // Stored only when the response and its product list are non-null. A null response
                // leaves the cache empty, so the next call fetches again. A list whose products
                // all mapped to null is cached as an empty list.
                commonCache.put(cacheKey, recommendationProducts);
            }
        }
        return recommendationProducts;
    }

    /**
     * Function used to retrieve the related products using openapi service
     */
    public RelatedProductsModel getRelatedProducts(String productId) throws TechnicalException {
        // Returns the cached model when the key holds a RelatedProductsModel. Otherwise, with
        // nothing cached or a value of another type cached, it fetches accessories and
        // product-family relations from the connector.
        String cacheKey = "RelatedProducts:" + productId;

        Object obj = commonCache.get(cacheKey);
        RelatedProductsModel relatedProductsModelproducts;
        if (obj != null) {
            if (obj instanceof RelatedProductsModel) {
                relatedProductsModelproducts = (RelatedProductsModel) obj;
                return relatedProductsModelproducts;
            }
        } else {
            relatedProductsModelproducts = null;
        }

        RelatedProducts relatedProducts = connector.getRelatedProducts(productId, EnumSet.of(Constants.RelatedProductType.ACCESSORIES, Constants.RelatedProductType.PRODUCT_FAMILY));
        // A null response returns null and caches nothing, so the next call tries the connector
        // again.
        if (relatedProducts == null) {
            return null;
        }

        // Only a non-null mapped model is cached and returned. A null mapping returns null without
        // touching the cache.
        relatedProductsModelproducts = V4Mapper.map(relatedProducts);
        if (relatedProductsModelproducts != null) {
            commonCache.put(cacheKey, relatedProductsModelproducts);
            return relatedProductsModelproducts;
        }
        return null;
    }

    // Returns null when no session is stored. The session's age is not checked here.
    public String getSessionId() {
        return _session == null ? null : _session.getSessionId();
    }

    // Returns false when no session is stored. Like getSessionId, it ignores expiry.
    public boolean isLoggedIn() {
        return _session == null ? false : _session.isLoggedIn();
    }

    public Inspirations getInspirations(String categoryId, String productId, String storeType) throws TechnicalException {
        return connector.getInspirations(categoryId, productId, storeType);
    }

    public RequestAuthToken requestToken() throws TechnicalException {
        return connector.requestAuthToken();
    }
}
