/*
 * Converts a fetched shop page into a PageModel using the selectors of the shop configuration. A
 * page that yields a product detail is treated as a detail page. Any other page is read as a
 * listing with categories, sorting, products, refinement groups and a next-page link. The shared
 * helpers come from the DTOFactory superclass; this class picks which ones run and supplies the
 * shop-specific overrides.
 */
package com.torroto.shops.bonprix.factory;

import com.torroto.factory.DTOFactory;
import com.torroto.jsoupselector.selector.JSoupSelector;
import com.torroto.jsoupselector.selector.SelectorRule;
import com.torroto.model.PageModel;
import com.torroto.model.ProductModel;
import com.torroto.utils.StringUtil;
import com.torroto.shops.Shop;
import com.torroto.shops.bonprix.mto.BonprixMTO;
import com.torroto.utils.ConnectionUtils;

import java.net.URL;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class BonprixDTOFactory extends DTOFactory {

	private static BonprixDTOFactory instance = new BonprixDTOFactory();

	public static BonprixDTOFactory getInstance() {
		return instance;
	}

	public PageModel create(URL url, Document doc, BonprixMTO mto) {
		PageModel model = new PageModel();

		ProductModel productDetailModel = createProductDetail(url, doc, mto.getPage().getProductDetail());
		if (productDetailModel != null) { // it's a product detail page
			model.setProductDetail(productDetailModel);
		} else {
			populateRefinement(url, doc, mto.getPage().getCategories(), model.getCategories());
			populateSorting(url, doc, mto.getPage().getSorting(), model.getSorting(), false);

			populateProducts(url, doc, mto.getPage().getProductList(), model.getProducts());	
			
			populateRefinementGroup(url, doc, mto.getPage().getRefinements(), model.getRefinements(), true);

			// The next-page link is looked up only when the listing produced products, so an empty
			// result never advertises a further page.
			if (!model.getProducts().isEmpty()) {
				String nextPageUrl = JSoupSelector.selectString(doc, mto.getPage().getNextPage());
				if (!StringUtil.isEmpty(nextPageUrl)) {
					// Turns a relative href into an absolute URL based on the current page URL.
					nextPageUrl = ConnectionUtils.getUrlFromRelativePath(url, nextPageUrl);
					model.setNextPageUrl(nextPageUrl);
				}
				model.setHasNextPage(!StringUtil.isEmpty(nextPageUrl));
			}
		}

		return model;
	}

	@Override
	protected String getArticleNumber(String url) {
		return null;
	}         

	@Override
	protected float getRating(Element doc, List<SelectorRule> prodRatingRule) {
		return 0;
	}

	@Override
	protected Shop getShop() {
		return Shop.BONPRIX;
	}

}
