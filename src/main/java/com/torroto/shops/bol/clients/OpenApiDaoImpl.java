/*
 * Wraps the bol.com Open API v4 calls the app makes. Each public method builds a service path with
 * its query, and the private chain of get, send and parse turns that path into an HTTP request and
 * a Gson-parsed object. send adds the API key and the format to every URL, and passes the session
 * id as a header when the Session holds one. get can keep parsed answers in a map, one per
 * instance, keyed by path. Search, list, login, basket and wish-list methods rewrap
 * TechnicalException as BasicApiException; the other methods let it through.
 */
package com.torroto.shops.bol.clients;

import com.bol.api.openapi_4_0.Basket;
import com.bol.api.openapi_4_0.ListResults;
import com.bol.api.openapi_4_0.Login;
import com.bol.api.openapi_4_0.OriginalRequest;
import com.bol.api.openapi_4_0.Product;
import com.bol.api.openapi_4_0.ProductOffers;
import com.bol.api.openapi_4_0.ProductRecommendations;
import com.bol.api.openapi_4_0.RelatedProducts;
import com.bol.api.openapi_4_0.RequestAuthToken;
import com.bol.api.openapi_4_0.SearchResults;
import com.bol.api.openapi_4_0.WishList;
import com.bol.openapi.client.exception.BasicApiException;
import com.bol.openapi.client.request.Constants;
import com.bol.openapi.client.request.ListResultRequest;
import com.bol.openapi.client.request.SearchResultsRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.Inspirations;
import com.torroto.model.MediaListModel;
import com.torroto.model.Notification;
import com.torroto.shops.Dao;
import com.torroto.utils.ConnectionUtils;
import com.torroto.utils.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's connector to the bol.com Open API v4. Every call is an HTTP request to API_URL plus
 * the service path, with the API key and "format=json"; the JSON answer is read with Gson.
 */
public class OpenApiDaoImpl {

    /**
     * The bol shop backend (mto.php, campaigns.php, serverState.php, log.php); must end in "/".
     */
    public static String BASE_URL = "http://api.example/bolshop/bol/";
    /**
     * The Open API host; must end in "/". Read on every call.
     */
    public static String API_URL = "https://api.bol.com/";
    /**
     * send URL-encodes it and appends it to every request URL, after the path and its query.
     */
    public static String API_KEY = "YOUR_API_KEY";
    /**
     * The list that holds the daily deals.
     */
    public static String DEALS_LIST_ID = "dagaanbiedingen";

    /**
     * The header name that carries Session.getSessionId() on every call made while the session has
     * an id.
     */
    private static final String SESSION_HEADER = "X-OpenAPI-Session-ID";

    /**
     * A single Gson instance serves every parse call of this object.
     */
    private final Gson gson = new Gson();
    /**
     * Maps a path, query included but API key excluded, to its parsed answer. Only get with
     * useCache reads or writes it, null answers are never stored, and entries stay for the life of
     * this object.
     */
    private final Map<String, Object> cache = new ConcurrentHashMap<>();

    public OpenApiDaoImpl() throws URISyntaxException {
        // Parses API_URL only so the constructor fails with URISyntaxException when it is
        // malformed. The URI is discarded, and send reads API_URL again on each call.
        new URI(API_URL);
    }

    /**
     * An Open API session as the app keeps it.
     */
    public static class Session {
        /**
         * Set once in the constructor; there is no setter.
         */
        private final boolean loggedIn;
        /**
         * Null until set. While it is null, send makes the call without the session header, just
         * as if no Session had been given.
         */
        private String sessionId;
        private long timestamp;

        public Session(final boolean loggedIn) {
            this.loggedIn = loggedIn;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(final String sessionId) {
            this.sessionId = sessionId;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(final long timestamp) {
            this.timestamp = timestamp;
        }

        public boolean isLoggedIn() {
            return loggedIn;
        }
    }

    // CATALOG
    //-----------------------------------------------------------------------------------------

    public SearchResults getSearchResult(final SearchResultsRequest request) throws BasicApiException {
        try {
            // The term is URL-encoded and placed first, then the shared list query follows. For
            // example, q "lego duplo" gives "catalog/v4/search/?q=lego+duplo&ids=...". Search
            // answers are never cached.
            final SearchResults result = get("catalog/v4/search/?q=" + encode(request.getQ()) + "&" + listQuery(request), SearchResults.class, null, false);
            // Fills the term and retail id into the answer's original request when the API left
            // them out, so refining can send them again.
            echoRequest(result, request);
            return result;
        } catch (TechnicalException e) {
            // Rewraps the error as the API exception these callers handle, keeping the cause.
            throw new BasicApiException(e.getMessage(), e);
        }
    }

    public ListResults getList(final ListResultRequest request) throws BasicApiException {
        try {
            // Sends the same query as a search, only without a term; the retail id is still echoed
            // back.
            final ListResults result = get("catalog/v4/lists/?" + listQuery(request), ListResults.class, null, false);
            echoRequest(result, request);
            return result;
        } catch (TechnicalException e) {
            throw new BasicApiException(e.getMessage(), e);
        }
    }

    public List<Product> getProducts(final List<String> ids, final boolean includeAttributes, final EnumSet<Constants.OfferTypes> offerTypes, final boolean useCache) throws TechnicalException {
        // All ids go into one comma-joined path segment, so one call fetches many products. For
        // example, ids ["1","2"] with {CHEAPEST} and includeAttributes false give
        // "catalog/v4/products/1,2?offers=cheapest&includeattributes=false".
        final ListResults result = get("catalog/v4/products/" + join(ids) + "?offers=" + join(offerTypes) + "&includeattributes=" + includeAttributes, ListResults.class, null, useCache);
        // Null when the body was empty.
        return result != null ? result.getProducts() : null;
    }

    public ProductOffers getOffers(final String id, final EnumSet<Constants.OfferTypes> offerTypes) throws TechnicalException {
        return get("catalog/v4/offers/" + id + "?offers=" + join(offerTypes), ProductOffers.class, null, false);
    }

    public ProductRecommendations getRecommendations(final String id, final boolean includeAttributes, final EnumSet<Constants.OfferTypes> offerTypes, final Constants.SortingMethod sort,
                                                     final boolean useCache, final int limit, final int offset) throws TechnicalException {
        // The sort is added only when it is given. Limit and offset are always sent, so with
        // useCache each page is cached under its own path.
        return get("catalog/v4/recommendations/" + id + "?offers=" + join(offerTypes) + "&includeattributes=" + includeAttributes
                + (sort != null ? "&sort=" + sort.getValue() + "asc" : "") + "&limit=" + limit + "&offset=" + offset, ProductRecommendations.class, null, useCache);
    }

    public RelatedProducts getRelatedProducts(final String id, final EnumSet<Constants.RelatedProductType> types) throws TechnicalException {
        return get("catalog/v4/relatedproducts/" + id + "?types=" + join(types), RelatedProducts.class, null, false);
    }

    /**
     * The deals are one page (up to 100) of the deals list, with the cheapest offer each.
     */
    public List<Product> getDeals(final boolean useCache) throws TechnicalException {
        final ListResultRequest request = new ListResultRequest();
        // Goes out as ids=0, next to listId with the deals list id.
        request.getIds().add("0");
        request.setListId(DEALS_LIST_ID);
        request.setLimit(100);
        request.setDataOutput(EnumSet.of(Constants.DataOutput.PRODUCTS));
        request.setOfferTypes(EnumSet.of(Constants.OfferTypes.CHEAPEST));
        // The path is the same on every call, so with useCache the first answer is returned from
        // then on without a request.
        final ListResults result = get("catalog/v4/lists/?" + listQuery(request), ListResults.class, null, useCache);
        return result != null ? result.getProducts() : null;
    }

    /**
     * bol media (trailers, tracks, look-inside images) come from the app backend's media.php, by
     * EAN and product id.
     */
    public MediaListModel loadMedia(final String ean, final String productId) throws TechnicalException {
        // Makes no Open API request; the call goes to Dao's getMediaList.
        return Dao.getInstance().getMediaList(ean, productId);
    }

    public Inspirations getInspirations(final String categoryId, final String productId, final String storeType) throws TechnicalException {
        // Every parameter is encoded, so a null one is sent as an empty value, such as
        // "productId=".
        return get("utils/v4/inspirations/?categoryId=" + encode(categoryId) + "&productId=" + encode(productId) + "&storeType=" + encode(storeType), Inspirations.class, null, false);
    }

    public Notification getNotification(final Session session, final String profile, final String avCode, final String avSubDomain, final String client, final String clientVersion) throws TechnicalException {
        // This utils call passes the session, so a session id, when present, goes in the header.
        return get("utils/v4/notifications/?profile=" + encode(profile) + "&avCode=" + encode(avCode) + "&avSubDomain=" + encode(avSubDomain)
                + "&client=" + encode(client) + "&clientVersion=" + encode(clientVersion), Notification.class, session, false);
    }

    // ACCOUNT AND SESSION
    //-----------------------------------------------------------------------------------------

    public RequestAuthToken requestAuthToken() throws TechnicalException {
        // Sent without a session.
        return get("accounts/v4/requestAuthToken/", RequestAuthToken.class, null, false);
    }

    public com.bol.api.openapi_4_0.Session getAnonymousSession() throws TechnicalException {
        // Returns the API's own Session type, written out in full because the nested Session class
        // shadows the simple name.
        return get("utils/v4/sessions/", com.bol.api.openapi_4_0.Session.class, null, false);
    }

    public Login loginWithToken(final Session session, final String token) throws BasicApiException {
        try {
            // Although this is a POST, the body is still parsed; an empty body gives null.
            return parse(send("POST", "accounts/v4/login/?token=" + encode(token), session), Login.class);
        } catch (TechnicalException e) {
            throw new BasicApiException(e.getMessage(), e);
        }
    }

    public boolean setReferrerBasedOnSiteID(final Session session, final String siteId) throws TechnicalException {
        // The answer body is ignored; true means only that send did not throw.
        send("POST", "utils/v4/referrers/?siteId=" + encode(siteId), session);
        return true;
    }

    public boolean logout(final Session session) throws TechnicalException {
        send("POST", "accounts/v4/logout/", session);
        return true;
    }

    // BASKET AND WISH LIST
    //-----------------------------------------------------------------------------------------

    public boolean addItemToBasket(final Session session, final long offerId, final int quantity) throws BasicApiException {
        // The answer body is ignored, and true means only that the call did not fail; a failure
        // arrives as BasicApiException.
        return change("POST", "checkout/v4/baskets/?offerId=" + offerId + "&quantity=" + quantity, session);
    }

    public boolean editItemFromBasket(final Session session, final String basketItemId, final int quantity) throws BasicApiException {
        return change("PUT", "checkout/v4/baskets/" + basketItemId + "?quantity=" + quantity, session);
    }

    public boolean deleteItemFromBasket(final Session session, final String basketItemId) throws BasicApiException {
        return change("DELETE", "checkout/v4/baskets/" + basketItemId, session);
    }

    public boolean addItemToWishLists(final Session session, final long productId) throws BasicApiException {
        return change("POST", "accounts/v4/wishlists/?productId=" + productId, session);
    }

    public boolean deleteItemFromWishLists(final Session session, final String wishListItemId) throws BasicApiException {
        return change("DELETE", "accounts/v4/wishlists/" + wishListItemId, session);
    }

    public Basket getBasket(final Session session) throws BasicApiException {
        try {
            // Goes through get, so the session header is sent when the session has an id; the
            // basket is never cached.
            return get("checkout/v4/baskets/", Basket.class, session, false);
        } catch (TechnicalException e) {
            throw new BasicApiException(e.getMessage(), e);
        }
    }

    public WishList getWishLists(final Session session, final boolean includeAttributes, final EnumSet<Constants.OfferTypes> offerTypes) throws BasicApiException {
        try {
            return get("accounts/v4/wishlists/?includeattributes=" + includeAttributes + "&offers=" + join(offerTypes), WishList.class, session, false);
        } catch (TechnicalException e) {
            throw new BasicApiException(e.getMessage(), e);
        }
    }

    // HTTP
    //-----------------------------------------------------------------------------------------

    /**
     * The query of a list or search call. Sort, data output, offers, type, list id and retail id
     * are only sent when set.
     */
    private static String listQuery(final ListResultRequest request) {
        // Ids, offset, limit and includeattributes are always written. getDeals, for example,
        // gives a query containing ids=0, limit=100, dataoutput=products, offers=cheapest and
        // listId=dagaanbiedingen.
        final StringBuilder sb = new StringBuilder();
        sb.append("ids=").append(join(request.getIds()));
        sb.append("&offset=").append(request.getOffset());
        sb.append("&limit=").append(request.getLimit());
        if (request.getSortString() != null) {
            sb.append("&sort=").append(request.getSortString());
        }
        if (request.getDataOutput() != null) {
            sb.append("&dataoutput=").append(join(request.getDataOutput()));
        }
        if (request.getOfferTypes() != null) {
            sb.append("&offers=").append(join(request.getOfferTypes()));
        }
        sb.append("&includeattributes=").append(request.getIncludeAttributes());
        if (request.getType() != null) {
            // The value is the enum constant's name in lower case.
            sb.append("&type=").append(request.getType().name().toLowerCase());
        }
        if (!StringUtil.isEmpty(request.getListId())) {
            sb.append("&listId=").append(encode(request.getListId()));
        }
        if (!StringUtil.isEmpty(request.getRa())) {
            sb.append("&ra=").append(encode(request.getRa()));
        }
        return sb.toString();
    }

    /**
     * Keeps the search term and retail id on the result's original request, so refining can send
     * them again.
     */
    private static void echoRequest(final ListResults result, final ListResultRequest request) {
        if (result != null) {
            // The answer may arrive without an original request, so one is created to hold the
            // echoed values.
            if (result.getOriginalRequest() == null) {
                result.setOriginalRequest(new OriginalRequest());
            }
            // Only search requests carry a term, and a term the API already returned is kept.
            if (request instanceof SearchResultsRequest && result.getOriginalRequest().getQ() == null) {
                result.getOriginalRequest().setQ(((SearchResultsRequest) request).getQ());
            }
            // The retail id is copied even when the request has none, and it then stays null.
            if (result.getOriginalRequest().getRa() == null) {
                result.getOriginalRequest().setRa(request.getRa());
            }
        }
    }

    /**
     * Comma-separated ids or lower-case enum names; null entries are left out.
     */
    private static String join(final Collection<?> values) {
        final StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (final Object value : values) {
                if (value != null) {
                    // Enums give their lower-case name and other values their URL-encoded text.
                    // For example, ["0", null, "a b"] gives "0,a+b", and a null or empty
                    // collection gives "".
                    final String s = value instanceof Enum ? ((Enum<?>) value).name().toLowerCase() : encode(value.toString());
                    // A comma goes before every written value but the first, so skipped nulls
                    // leave no empty slots.
                    sb.append(sb.length() > 0 ? "," : "").append(s);
                }
            }
        }
        return sb.toString();
    }

    private static String encode(final String value) {
        try {
            // Null becomes an empty string, so optional values can go straight into a query.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // TechnicalException is thrown here with no throws clause, so it is unchecked. The
            // methods that rewrap it therefore also catch encoding failures.
            throw new TechnicalException(e);
        }
    }

    /**
     * GETs the path and parses the JSON. With useCache, an answer kept for the same path is
     * returned without a request, and a new answer is kept.
     */
    @SuppressWarnings("unchecked")
    private <T> T get(final String path, final Class<T> type, final Session session, final boolean useCache) throws TechnicalException {
        // Checked before any request is made, so a cached path never reaches send.
        if (useCache && cache.containsKey(path)) {
            return (T) cache.get(path);
        }
        final T result = parse(send("GET", path, session), type);
        // Only non-null answers are kept, so a path whose body was empty is fetched again on the
        // next call.
        if (useCache && result != null) {
            cache.put(path, result);
        }
        return result;
    }

    private <T> T parse(final String json, final Class<T> type) throws TechnicalException {
        try {
            // An empty or null body gives null instead of an exception; JSON that Gson cannot read
            // becomes TechnicalException.
            return StringUtil.isEmpty(json) ? null : gson.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new TechnicalException(e);
        }
    }

    /**
     * A call that changes something; true when the API answered 200.
     */
    private boolean change(final String method, final String path, final Session session) throws BasicApiException {
        try {
            // The body is discarded, and true means only that send returned. Any failure becomes
            // BasicApiException, never false.
            send(method, path, session);
            return true;
        } catch (TechnicalException e) {
            throw new BasicApiException(e.getMessage(), e);
        }
    }

    /**
     * Sends the request with the API key; the session id, if any, goes in the session header. A
     * status of 400 or more ends in TechnicalException.
     */
    private static String send(final String method, final String path, final Session session) throws TechnicalException {
        // The path "accounts/v4/logout/" has no "?", so it becomes API_URL +
        // "accounts/v4/logout/?apikey=...&format=json". A path that already has a query gets
        // "&apikey=..." instead.
        final String url = API_URL + path + (path.contains("?") ? "&" : "?") + "apikey=" + encode(API_KEY) + "&format=json";
        try {
            // A GET without a session id uses the simple doGet. Any other method, and any call
            // that has a session id, goes through doRequest.
            if ("GET".equals(method) && (session == null || session.getSessionId() == null)) {
                return ConnectionUtils.doGet(new URL(url));
            }
            // With no session, or no session id, the headers are null, so a POST or DELETE made
            // without a session goes out with no session header.
            final Map<String, String> headers = session == null || session.getSessionId() == null
                    ? null : Collections.singletonMap(SESSION_HEADER, session.getSessionId());
            return ConnectionUtils.doRequest(new URL(url), null, method, ConnectionUtils.USER_AGENT, headers).getBody();
        } catch (IOException e) {
            // I/O failures, including a malformed URL, become TechnicalException.
            throw new TechnicalException(e);
        }
    }
}
