/*
 * Adapts the generic shop backend to one shop by supplying its parsing configuration (the MTO),
 * its search URL and its control-page check. The configuration is fetched as JSON from the base
 * URL on loadMTO and falls back to the built-in MTOGenerator one on failure. The static map
 * methods convert the deprecated MTO model into the current one by copying or appending each
 * field. Fetched pages go through create to WehkampDTOFactory with the current MTO, while doSearch
 * builds a search URL and hands it to parsePage.
 */
package com.torroto.shops.wehkamp.dao;

import com.google.gson.Gson;
import com.torroto.dao.ShopDao;
import com.torroto.diagnose.TestInput;
import com.torroto.diagnose.TestResult;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.PageModel;
import com.torroto.mto.PageMTO;
import com.torroto.mto.ProductDetailMTO;
import com.torroto.mto.ProductListMTO;
import com.torroto.mto.RefinementGroupMTO;
import com.torroto.shops.Shop;
import com.torroto.shops.wehkamp.factory.WehkampDTOFactory;
import com.torroto.shops.wehkamp.mto.WehkampMTO;
import com.torroto.shops.wehkamp.mto.deprecated.MTOGenerator;
import com.torroto.shops.wehkamp.mto.deprecated.ProductMTO;
import com.torroto.shops.wehkamp.test.WehkampTest;
import com.torroto.utils.ConnectionUtils;
import com.torroto.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.nodes.Document;

public class WehkampDao extends ShopDao {

    /**
     * Built with an anonymous ArrayList subclass whose instance initializer adds nine domains; the
     * list is public and can be changed by any caller.
     */
    public static final List<String> DEFAULT_IDEAL_DOMAINS = new ArrayList<String>() {{
        add("rabobank.nl");
        add("ing.nl");
        add("abnamro.nl");
        add("snsbank.nl");
        add("triodos.nl");
        add("asnbank.nl");
        add("regiobank.nl");
        add("vanlanschot.com");
        add("knab.nl");
    }};
    private static boolean IS_PRO = true;
    private static String BASE_URL_PRO = "http://www.shop-backend.example/wehkamp/";
    private static String SCAN_URL = "http://services.scan-backend.example:8080/";
    private static String BASE_URL_LOCAL = "http://localhost:8082";
    /**
     * Chosen once during class initialization, so changing IS_PRO afterwards has no effect on
     * BASE_URL.
     */
    public static String BASE_URL = IS_PRO ? BASE_URL_PRO : BASE_URL_LOCAL;
    /**
     * Declared after BASE_URL on purpose: static fields initialize in text order, and moving this
     * line above the URL fields would run the constructor while BASE_URL is still null.
     */
    private static final WehkampDao instance = new WehkampDao();

    public WehkampDao() {
        // Seeds the base class with the built-in configuration converted to the current model.
        super(Shop.WEHKAMP, BASE_URL, map(MTOGenerator.wehkamp));
    }

    public static WehkampDao getInstance() {
        return instance;
    }

    /**
     * Sorting and refinements are both mapped with the page, so each group receives the page's
     * max/min refinement; nextPage entries are appended to the list the new PageMTO already holds.
     */
    private static PageMTO map(com.torroto.shops.wehkamp.mto.deprecated.PageMTO mto) {
        PageMTO result = new PageMTO();
        result.setCategories(mto.getCategories());
        result.setParameterizedSorting(map(mto, mto.getParameterizedSorting()));
        result.setProductDetail(map(mto.getProductDetail()));
        result.setProductList(mapList(mto.getProducts()));
        result.setProductPerPage(mto.getProductPerPage());
        result.setRefinements(map(mto, mto.getRefinements()));
        result.getNextPage().addAll(mto.getNextPage());
        return result;
    }

    /**
     * Appends each selector list from the source onto the new object's own lists; avLabel becomes
     * availability and images become imageUrl, while specs is shared by reference.
     */
    public static ProductDetailMTO map(ProductMTO mto) {

        ProductDetailMTO pdmto = new ProductDetailMTO(mto.getCssQuery());
        pdmto.setSpecs(mto.getSpecs());
        pdmto.getAvailability().addAll(mto.getAvLabel());
        pdmto.getDescription().addAll(mto.getDescription());
        pdmto.getImageUrl().addAll(mto.getImages());
        pdmto.getId().addAll(mto.getId());
        pdmto.getListPrice().addAll(mto.getListPrice());
        pdmto.getPrice().addAll(mto.getPrice());
        pdmto.getRating().addAll(mto.getRating());
        pdmto.getStampText().addAll(mto.getStampText());
        pdmto.getStampUrl().addAll(mto.getStampUrl());
        pdmto.getSubTitle().addAll(mto.getSubTitle());
        pdmto.getTitle().addAll(mto.getTitle());
        return pdmto;
    }

    /**
     * The max/min refinement comes from the page, not the group, so every group mapped from one
     * page carries the same range object.
     */
    private static RefinementGroupMTO map(com.torroto.shops.wehkamp.mto.deprecated.PageMTO page,
            com.torroto.shops.wehkamp.mto.deprecated.RefinementGroupMTO refinementGroup) {
        RefinementGroupMTO result = new RefinementGroupMTO(refinementGroup.getCssQuery());
        result.setMaxMinRefinementMto(page.getMaxMinRefinementMto());
        result.getId().addAll(refinementGroup.getId());
        result.setParameterizedRefinement(refinementGroup.getParameterizedRefinement());
        result.setRefinement(refinementGroup.getRefinement());
        result.getName().addAll(refinementGroup.getName());
        return result;
    }

    public static WehkampMTO map(com.torroto.shops.wehkamp.mto.deprecated.WehkampMTO mto) {
        WehkampMTO wehkampMTO = new WehkampMTO();
        wehkampMTO.setCheckoutConfirmUrl(mto.getCheckoutConfirmUrl());
        // Click and search URLs live on the nested page in the deprecated model but at the top
        // level in the new one.
        wehkampMTO.setClickUrl(mto.getPage().getClickUrl());
        wehkampMTO.getShopCategories().addAll(mto.getShopCategories());
        wehkampMTO.getModeCategories().addAll(mto.getModeCategories());
        wehkampMTO.getMenuItems().putAll(mto.getMenuItems());
        wehkampMTO.setPage(map(mto.getPage()));
        wehkampMTO.setPrio(mto.getPrio());
        wehkampMTO.setRootUrl(mto.getRootUrl());
        wehkampMTO.setSearchUrl(mto.getPage().getSearchUrl());
        wehkampMTO.setUserAgent(mto.getUserAgent());
        wehkampMTO.getParsablePages().addAll(mto.getParsablePages());
        wehkampMTO.getPrefilledCookies().addAll(mto.getPrefilledCookies());
        return wehkampMTO;
    }

    /**
     * Unlike map(ProductMTO), this reads getImageUrl rather than getImages and copies no specs or
     * description.
     */
    public static ProductListMTO mapList(ProductMTO mto) {
        ProductListMTO proMTO = new ProductListMTO(mto.getCssQuery());
        proMTO.getAvailability().addAll(mto.getAvLabel());
        proMTO.getImageUrl().addAll(mto.getImageUrl());
        proMTO.getId().addAll(mto.getId());
        proMTO.getListPrice().addAll(mto.getListPrice());
        proMTO.getPrice().addAll(mto.getPrice());
        proMTO.getRating().addAll(mto.getRating());
        proMTO.getStampText().addAll(mto.getStampText());
        proMTO.getStampUrl().addAll(mto.getStampUrl());
        proMTO.getSubTitle().addAll(mto.getSubTitle());
        proMTO.getTitle().addAll(mto.getTitle());
        return proMTO;
    }

    @Override
    public PageModel create(URL url, Document document) {
        return WehkampDTOFactory.create(url, document, getWehkampMTO());
    }

    @Override
    public PageModel doSearch(String searchString) throws TechnicalException {
        String searchUrl;
        try {
            searchUrl = getSearchUrl(searchString);
            return parsePage(searchUrl, null);
        } catch (Exception e) {
            throw new TechnicalException("Er is iets misgegaan bij het zoeken van " + searchString);
        }
    }

    @Override
    public String getSearchUrl(String searchString) throws UnsupportedEncodingException {
        // Fills the shared instance's search URL format with the UTF-8 form-encoded term, for
        // example "rode jas" becomes "rode+jas".
        return String.format(getInstance().getSearchUrl(), URLEncoder.encode(searchString, "UTF-8"));
    }

    @Override
    protected List<TestResult> getTestResults(List<TestInput> parsablePages) {
        return WehkampTest.test(parsablePages);
    }

    public WehkampMTO getWehkampMTO() {
        // Throws ClassCastException if the stored MTO is not a WehkampMTO.
        return (WehkampMTO) super.getMto();
    }

    @Override
    public boolean isControlUrl(String url) {
        boolean result = false;
        try {
            result = "https://www.wehkamp.nl".equalsIgnoreCase(url) || "/Winkelen/SearchOverview.aspx".equalsIgnoreCase(new URL(url).getPath());
        } catch (MalformedURLException e) {
        }
        return result;
    }

    @Override
    public void loadMTO() {
        try {
            // Fetches only when no configuration is set, so repeated calls reuse the loaded one.
            if (getMto() == null) {
                Log.i("BOL_COM", "Loading MTO...");
                Gson gson = new Gson();
                String mtoRawArg = ConnectionUtils.doGet(new URL(getBaseUrl() + "mto.php?deWinkel-security=YOUR_SECURITY_TOKEN"));
                // Strips one pair of surrounding quotes when the body arrives as a JSON string
                // literal, then unescapeJava turns \" back into ", so "{\"a\":1}" becomes {"a":1}.
                if (mtoRawArg != null && mtoRawArg.startsWith("\"") && mtoRawArg.endsWith("\"")) {
                    mtoRawArg = mtoRawArg.substring(1, mtoRawArg.length() - 1);
                }
                String mtoRaw = StringEscapeUtils.unescapeJava(mtoRawArg);
                // A null body passes null through unescapeJava and Gson, and map(null) then
                // throws, so the catch below applies the fallback.
                setMto(map(gson.fromJson(mtoRaw, com.torroto.shops.wehkamp.mto.deprecated.WehkampMTO.class)));
            }
            // Falls back to the built-in configuration if getMto still reports none after the
            // fetch step.
            if (getMto() == null) {
                setMto(map(MTOGenerator.wehkamp));
            }
        } catch (Exception e) {
            Log.e("BOL_COM", e.getMessage(), e);
            setMto(map(MTOGenerator.wehkamp));
        }

    }
}
