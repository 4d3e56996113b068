/*
 * Turns a Jsoup document of a EuroFlorist page into a PageModel using the selector rules in
 * EuroFloristMTO. create fills in categories, refinement groups, products, sorting and an optional
 * product detail through inherited DTOFactory helpers. It then builds the next-page URL by raising
 * the "pg" query parameter by one. The click URL from the MTO is kept in a static field that every
 * create call overwrites and that all callers share.
 */
package com.torroto.shops.euroflorist.factory;

import com.torroto.factory.DTOFactory;
import com.torroto.jsoupselector.selector.JSoupSelector;
import com.torroto.jsoupselector.selector.SelectorRule;
import com.torroto.model.PageModel;
import com.torroto.model.ProductModel;
import com.torroto.utils.StringUtil;
import com.torroto.shops.Shop;
import com.torroto.shops.euroflorist.mto.EuroFloristMTO;
import com.torroto.utils.ConnectionUtils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class EuroFloristDTOFactory extends DTOFactory {
    private static EuroFloristDTOFactory instance = new EuroFloristDTOFactory();
    private static String clickUrl;

    public static EuroFloristDTOFactory getInstance() {
        return instance;
    }

    public PageModel create(URL url, Document doc, EuroFloristMTO mto) {
        clickUrl = mto.getClickUrl();
        PageModel pageModel = new PageModel();
        populateRefinement(url, doc, mto.getPage().getCategories(), pageModel.getCategories());
        populateRefinementGroup(url, doc, mto.getPage().getRefinements(), pageModel.getRefinements(), true);
        populateProducts(url, doc, mto.getPage().getProductList(), pageModel.getProducts());
        populateSorting(url, doc, mto.getPage().getSorting(), pageModel.getSorting());
        ProductModel detail = createProductDetail(url, doc, mto.getPage().getProductDetail());
        if (detail != null) {
            pageModel.setProductDetail(detail);
        }
        // A next page is offered only when at least one product was parsed and the hasNextPage
        // selector returns non-empty text.
        if (!pageModel.getProducts().isEmpty() && !StringUtil.isEmpty(JSoupSelector.selectString(doc, mto.getPage().getProductList().getHasNextPage()))) {
            // The page number defaults to 1, and a missing or non-numeric pg keeps that value. For
            // example, pg=3 gives pg=4 next, no pg gives pg=2, and pg=abc also gives pg=2.
            int page = 1;
            Map<String, String> params = ConnectionUtils.getQueryParams(url);
            if (params != null && params.containsKey("pg")) {
                String pageNumberStr = params.get("pg");
                if (!StringUtil.isEmpty(pageNumberStr)) {
                    try {
                        page = Integer.parseInt(pageNumberStr);
                    } catch (NumberFormatException e) {
                        // keep the first page
                    }
                }
            }
            page += 1;
            // getQueryParams can return null, so a fresh map is made to hold only the pg
            // parameter.
            if (params == null) {
                params = new HashMap<String, String>();
            }
            params.put("pg", "" + page);
            // If building the URL throws UnsupportedEncodingException, neither the next-page URL
            // nor hasNextPage is set, so the page is returned as if it were the last.
            try {
                pageModel.setNextPageUrl(ConnectionUtils.addParamsToUrl(url, params));
                pageModel.setHasNextPage(true);
            } catch (UnsupportedEncodingException e) {
            }
        }


        return pageModel;
    }

    @Override
    protected Shop getShop() {
        return Shop.EUROFLORIST;
    }

    @Override
    protected String getArticleNumber(String section) {
        return null;
    }

    @Override
    protected float getRating(Element el, List<SelectorRule> rule) {
        String sRating = JSoupSelector.selectString(el, rule);
        float rating = 0;
        if (sRating != null) {
            try {
                rating = Float.parseFloat(sRating);
            } catch (Exception e) {
                // unparsable rating stays 0
            }
        }
        return rating;
    }


}
