/*
 * Builds a page model from a fetched Jsoup document using the selector rules in the shop's mapping
 * object. create fills, in order, refinements, categories, sorting, product detail, products and
 * the next-page link. When no categories are found it falls back to shop lists and then to
 * accessories. Links found in the page are resolved against the page URL. The overrides adjust
 * image URL trimming, article number extraction and rating parsing for the shared DTOFactory base.
 */
package com.torroto.shops.coolblue.factory;

import com.torroto.factory.DTOFactory;
import com.torroto.jsoupselector.selector.JSoupSelector;
import com.torroto.jsoupselector.selector.SelectorRule;
import com.torroto.model.CategoryModel;
import com.torroto.model.ProductModel;
import com.torroto.model.RefinementModel;
import com.torroto.mto.RefinementMTO;
import com.torroto.mto.ShopMTO;
import com.torroto.shops.Shop;
import com.torroto.shops.coolblue.model.CoolbluePageModel;
import com.torroto.shops.coolblue.model.ShopsModel;
import com.torroto.shops.coolblue.mto.CoolblueMTO;
import com.torroto.utils.ConnectionUtils;
import com.torroto.utils.FactoryUtil;
import com.torroto.utils.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class CoolblueDTOFactory extends DTOFactory {
	private static CoolblueDTOFactory instance = new CoolblueDTOFactory();

	/**
	 * Returns null when there are no shop rules or the selector yields no element list. Otherwise
	 * it maps each non-empty shop name to its categories, skips shops with no categories, and lets
	 * a later element with the same name replace an earlier one.
	 */
	private ShopsModel createShops(URL baseUrl, Document document, ShopMTO shop) {
		ShopsModel sm = null;
		if (shop != null) {
			ShopsModel shops = new ShopsModel();
			List<Element> elements = JSoupSelector.selectElements(document, shop.getCssQuery());
			if (elements != null) {
				for (Element element : elements) {
					String shopName = JSoupSelector.selectString(element, shop.getId());
					if (!StringUtil.isEmpty(shopName)) {
						List<RefinementModel> categories = new ArrayList<RefinementModel>();
						populateRefinement(baseUrl, element, shop.getShops(), categories);
						if (!categories.isEmpty()) {
							shops.getShops().put(shopName, categories);
						}
					}
				}
				sm = shops;
			}
		}
		return sm;
	}

	public static CoolblueDTOFactory getInstance() {
		return instance;
	}

	/**
	 * Absolute links (those starting with "http") are merged with the page URL's parameters. If
	 * that merge throws MalformedURLException, the raw link is kept. Every other value is resolved
	 * relative to the page URL. Entries still lacking an id or name afterwards are dropped.
	 */
	private void populateSorting(URL url, Element element, RefinementMTO refinement, List<RefinementModel> list) {
		if (refinement != null) {
			List<Element> elements = JSoupSelector.selectElements(element, refinement.getCssQuery());
			if (elements != null) {
				for (Element el : elements) {
					RefinementModel refMod = new RefinementModel();
					String id = JSoupSelector.selectString(el, refinement.getId());
					String name = JSoupSelector.selectString(el, refinement.getName());
					String selected = JSoupSelector.selectString(el, refinement.getIsSelected());
					name = FactoryUtil.removeHtmlTags(name);
					if (id != null && id.startsWith("http")) {
						try {
							id = ConnectionUtils.addParamsToBaseUrl(url, new URL(id));
						} catch (MalformedURLException e) {
						}
					} else {
						id = ConnectionUtils.getUrlFromRelativePath(url, id);
					}
					if (!com.torroto.utils.StringUtil.isEmpty(id)
							&& !com.torroto.utils.StringUtil.isEmpty(name)) {
						refMod.setId(id);
						name = FactoryUtil.removeHtmlTags(name);
						refMod.setSelected(selected);
						refMod.setName(name);
						refMod.setSelected(JSoupSelector.selectString(el, refinement.getIsSelected()));
						list.add(refMod);
					}

				}
			}
		}
	}

	public CoolbluePageModel create(URL urlToParse, Document document, CoolblueMTO mto) {
		CoolbluePageModel page = new CoolbluePageModel();
		populateRefinementGroup(urlToParse, document, mto.getPage().getRefinements(), page.getRefinements(), false);
		// Link-style refinement groups are appended to the same list after the plain groups.
		populateRefinementGroup(urlToParse, document, mto.getPage().getRefinementLinks(), page.getRefinements(), true);
		if (page.getCategories().isEmpty()) {
			ShopsModel shops = createShops(urlToParse, document, mto.getPage().getShop());
			// Shop lists are keyed by shop name, but the lookup uses the full page URL string, so
			// they are used only when a name matches that string exactly. Otherwise the
			// category-shop rules fill the categories.
			if (shops == null || shops.getShops().get(urlToParse.toString()) == null
					|| shops.getShops().get(urlToParse.toString()).isEmpty()) {
				populateRefinement(urlToParse, document, mto.getPage().getCategoryShop(), page.getCategories());
			} else {
				page.getCategories().addAll(shops.getShops().get(urlToParse.toString()));
			}
		}
		populateSorting(urlToParse, document, mto.getPage().getSorting(), page.getSorting());
		ProductModel productDetail = createProductDetail(urlToParse, document, mto.getPage().getProductDetail());
		if (productDetail != null) {
			page.setProductDetail(productDetail);
		}
		populateProducts(urlToParse, document, mto.getPage().getProductList(), page.getProducts());
		// The next-page link is read only when products were found, so pages without products
		// never set hasNextPage.
		if (!page.getProducts().isEmpty()) {
			String nextPageUrl = JSoupSelector.selectString(document, mto.getPage().getNextPage());
			if (!com.torroto.utils.StringUtil.isEmpty(nextPageUrl)) {
				nextPageUrl = ConnectionUtils.getUrlFromRelativePath(urlToParse, nextPageUrl);
				page.setNextPageUrl(nextPageUrl);
			}
			page.setHasNextPage(!com.torroto.utils.StringUtil.isEmpty(nextPageUrl));
		}
		// Accessories serve as categories only when both the category rules and the shop fallback
		// left the list empty.
		if (page.getCategories() == null || page.getCategories().isEmpty()) {
			ArrayList<RefinementModel> accessories = new ArrayList<>();
			populateRefinement(urlToParse, document, mto.getPage().getAccessories(), accessories);
			if (accessories != null) {
				page.getCategories().addAll(accessories);
			}
		}
		return page;

	}

	@Override
	protected String filterImageUrl(String image) {
		// The pattern's group captures the text before the last '?'; for example,
		// ".../img.jpg?w=200" gives ".../img.jpg".
		return FactoryUtil.applyRegEx(image, "(.*)\\?");
	}



	/**
	 * The greedy leading .* makes the last "/" followed by three or more digits win. For example,
	 * "/nl/product/812345/usb-kabel.html" gives "812345". matches() needs the whole URL to fit,
	 * otherwise the result is null.
	 */
	public static final Pattern productPattern = Pattern.compile(".*/([0-9]{3,}).*");

	@Override
	protected String getArticleNumber(String url) {
		String ret = null;
		Matcher matcher = productPattern.matcher(url);
		if (matcher.matches()) {
			ret = matcher.group(1);
		}
		return ret;
	}

	@Override
	protected float getRating(Element el, List<SelectorRule> rules) {
		// Missing or non-numeric rating text yields 0f; the parse exception is swallowed.
		String rate = JSoupSelector.selectString(el, rules);
		float rating = 0f;
		if (rate != null) {
			try {
				rating = Float.parseFloat(rate);
			} catch (Exception e) {
			}
		}
		return rating;
	}

	@Override
	protected Shop getShop() {
		return Shop.COOLBLUE;
	}

	@Override
	public void populateSorting(URL url, Document document, RefinementMTO mto,
			List<CategoryModel> sorting) {
		// All sort options go into one unnamed group, which is added to the list even when no
		// options are found. The inner call resolves to the private Element overload because its
		// list holds RefinementModel, not CategoryModel.
		CategoryModel cat = new CategoryModel();
		sorting.add(cat);
		populateSorting(url, document, mto, cat.getRefinements());
	}
}
