/*
 * Turns a fetched HTML document into a PageModel using the Cosmox selector rules. create first
 * tries the product-detail rules and returns a detail-only page when they produce a product.
 * Otherwise it fills categories, sorting, products and refinement groups through the DTOFactory
 * populate helpers, then resolves the next-page link. The overrides supply shop-specific pieces
 * for the base class: an article number taken from the URL path, a rating counted from matched
 * star elements, and the shop constant.
 */
package com.torroto.shops.cosmox.factory;

import com.torroto.factory.DTOFactory;
import com.torroto.jsoupselector.selector.JSoupSelector;
import com.torroto.jsoupselector.selector.SelectorRule;
import com.torroto.model.PageModel;
import com.torroto.model.ProductModel;
import com.torroto.utils.StringUtil;
import com.torroto.shops.Shop;
import com.torroto.shops.cosmox.mto.CosmoxMTO;
import com.torroto.utils.ConnectionUtils;
import com.torroto.utils.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class CosmoxDTOFactory extends DTOFactory {

	/**
	 * Captures the first run of digits.
	 */
	private static final Pattern ARTICLE_NUMBER_REGEX = Pattern.compile("([0-9]+)");

	private static CosmoxDTOFactory instance = new CosmoxDTOFactory();

	public static CosmoxDTOFactory getInstance() {
		return instance;
	}

	public PageModel create(URL url,Document document, CosmoxMTO mto) {
		PageModel page = new PageModel();
		ProductModel productDetail = createProductDetail(url,document, mto.getPage().getProductDetail());
		// A detail page is returned as is, so none of the list, category or next-page steps below
		// run for it.
		if (productDetail != null) {
			page.setProductDetail(productDetail);
			return page;
		}
		populateRefinement(url, document, mto.getPage().getCategories(), page.getCategories());
		populateSorting(url,document, mto.getPage().getSorting(), page.getSorting(),false);
		populateProducts(url,document, mto.getPage().getProductList(), page.getProducts());
		populateRefinementGroup(url,document, mto.getPage().getRefinements(), page.getRefinements(), true);
		// The next-page link is only looked up when at least one product was parsed. With no
		// products, the next-page fields keep their PageModel defaults.
		if (!page.getProducts().isEmpty()) {
			String next = JSoupSelector.selectString(document,mto.getPage().getNextPage());
			if (!StringUtil.isEmpty(next)) {
				// A relative href is resolved against the URL of the current page.
				next = ConnectionUtils.getUrlFromRelativePath(url, next);
				page.setNextPageUrl(next);
			}
			// hasNextPage is true only when a non-empty link was found.
			page.setHasNextPage(!StringUtil.isEmpty(next));
		}
		return page;
	}

	@Override
	protected String getArticleNumber(String link) {
		String articleNumber = null;
		// A null or malformed link, or a path with no digits, leaves the result null. Only the
		// path is searched, so digits in the query string are ignored. For example,
		// "/engelse-boeken/title-9780751565355" yields "9780751565355", while "/games/1" yields
		// "1".
		if (link != null) {
			try {
				URL url = new URL(link);
				String path = url.getPath();
				Matcher matcher = ARTICLE_NUMBER_REGEX.matcher(path);
				if (matcher.find()) {
					String group = matcher.group(1);
					Log.d("BOL_COM", "Articlenumber: " + group);
					articleNumber = group;
				}
			} catch (MalformedURLException e) {
			}

		}
		return articleNumber;
	}

	@Override
	protected float getRating(Element productElement, List<SelectorRule> productListRating) {
		List<Element> elements = JSoupSelector.selectElements(productElement, productListRating);
		int rating = 0;
		if (elements != null) {
			for (Element elem : elements) {
				rating++;
			}
		}
		return rating;
	}

	@Override
	protected Shop getShop() {
		return Shop.COSMOX;
	}


}
