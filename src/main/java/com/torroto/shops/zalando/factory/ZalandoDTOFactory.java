/*
 * Turns one fetched, parsed shop page into a PageModel using the selector rules held in the shop's
 * MTO. One shared instance is exposed through getInstance. create first applies the product-detail
 * rules. When they yield nothing, it treats the page as a listing: it fills categories, sorting,
 * products and refinement groups through inherited helpers, then derives a next-page URL from the
 * query parameter p. The overrides give those helpers the shop constant and a star-count rating.
 */
package com.torroto.shops.zalando.factory;

import com.torroto.factory.DTOFactory;
import com.torroto.jsoupselector.selector.JSoupSelector;
import com.torroto.jsoupselector.selector.SelectorRule;
import com.torroto.model.PageModel;
import com.torroto.model.ProductModel;
import com.torroto.utils.StringUtil;
import com.torroto.shops.Shop;
import com.torroto.shops.zalando.mto.ZalandoMTO;
import com.torroto.utils.ConnectionUtils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ZalandoDTOFactory extends DTOFactory {

	/**
	 * Assigned when the class loads, so getInstance returns the same object on every call.
	 */
	private static ZalandoDTOFactory instance = new ZalandoDTOFactory();

	public static ZalandoDTOFactory getInstance() {
		return instance;
	}

	public PageModel create(URL url, Document doc, ZalandoMTO shopMto) {

		PageModel pageModel = new PageModel();
		ZalandoMTO mto = shopMto;

		// A non-null result means the page matched the detail rules, and all listing parsing is
		// skipped for it.
		ProductModel productDetail = createProductDetail(url, doc, mto.getPage().getProductDetail());

		if (productDetail != null) {
			pageModel.setProductDetail(productDetail);
		} else {

			populateRefinement(url, doc, mto.getPage().getCategories(), pageModel.getCategories());
			populateSorting(url, doc, mto.getPage().getSorting(), pageModel.getSorting());
			populateProducts(url, doc, mto.getPage().getProductList(), pageModel.getProducts());
			populateRefinementGroup(url, doc, mto.getPage().getRefinements(), pageModel.getRefinements(), true);

			// The next-page check runs only when products were found, so a page with an empty
			// product list gets no next-page URL.
			if (!pageModel.getProducts().isEmpty()) {
				String nextPageIndicator = JSoupSelector.selectString(doc, mto.getPage().getProductList()
						.getHasNextPage());
				boolean hasNextPage = !StringUtil.isEmpty(nextPageIndicator);
				if (hasNextPage) {
					// The page number falls back to 1 when p is absent, empty or not an integer;
					// e.g. p=3 gives next page 4, while no p, or p=abc, gives 2.
					int currentPage = 1;
					Map<String, String> params = ConnectionUtils.getQueryParams(url);
					if (params != null && params.containsKey("p")) {
						String currentPageStr = params.get("p");
						if (!StringUtil.isEmpty(currentPageStr)) {
							try {
								currentPage = Integer.parseInt(currentPageStr);
							} catch (NumberFormatException e) {
							}
						}
					}
					int nextPage = currentPage + 1;
					// Without parsed parameters a fresh map is used, so the built URL then carries
					// p as its only added parameter.
					if (params == null) {
						params = new HashMap<String, String>();
					}
					// Replaces any existing p and leaves the other parsed parameters in the map;
					// e.g. q=x&p=2 yields a map with q=x and p=3.
					params.put("p", nextPage + "");
					try {
						// hasNextPage is set only after the URL is built, so if encoding throws,
						// neither field changes.
						pageModel.setNextPageUrl(ConnectionUtils.addParamsToUrl(url, params));
						pageModel.setHasNextPage(true);
					} catch (UnsupportedEncodingException e) {
					}
				}
			}
		}

		return pageModel;
	}

	@Override
	protected String getArticleNumber(String url) {
		return null;
	}

	@Override
	protected float getRating(Element element, List<SelectorRule> rules) {

		// Worked values: 3 matched stars give 30, 8 give 50, and none or null give 0, so the
		// result lies between 0 and 50.
		List<Element> ratingElements = JSoupSelector.selectElements(element, rules);

		// each filled star counts 10, capped at 5 stars
		return ratingElements != null && !ratingElements.isEmpty() ? Math.min(ratingElements.size(), 5) * 10 : 0;
	}

	@Override
	protected Shop getShop() {
		return Shop.ZALANDO;
	}

}
