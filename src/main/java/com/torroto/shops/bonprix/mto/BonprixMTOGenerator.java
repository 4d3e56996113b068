/*
 * Builds the one scraping configuration for the shop in a static block that runs when the class is
 * first loaded, and publishes it through the public static mto field that the DAO reads. The block
 * first sets shop-wide values: click and search templates, user agent, menu links and a prefilled
 * cookie. It then fills the page configuration from private builder methods, each returning a tree
 * of CSS selector rules for one part of a page. Finally it attaches diagnostic test URLs, and main
 * prints the finished configuration as JSON.
 */
package com.torroto.shops.bonprix.mto;

import com.google.gson.GsonBuilder;
import com.torroto.diagnose.TestInput;
import com.torroto.jsoupselector.selector.SelectorRule;
import com.torroto.model.PrefilledCookies;
import com.torroto.mto.MaxMinRefinementMTO;
import com.torroto.mto.ModeCategory;
import com.torroto.mto.PageMTO;
import com.torroto.mto.ProductDetailMTO;
import com.torroto.mto.ProductListMTO;
import com.torroto.mto.RefinementGroupMTO;
import com.torroto.mto.RefinementMTO;
import com.torroto.mto.ShopCategory;
import com.torroto.mto.SpecsMTO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BonprixMTOGenerator {
	/**
	 * Mutable and shared: every reader sees the same instance the static block fills, so a change
	 * made at runtime reaches all users of this configuration.
	 */
	public static BonprixMTO mto = new BonprixMTO();

	static {

		PageMTO page = new PageMTO();
		mto.setPrio(5);
		// The page object is attached before it is filled; this works because the setters below
		// mutate the same instance that mto already holds.
		mto.setPage(page);

		mto.setClickUrl(
				"http://clk.tradedoubler.com/click?p=22449&a=YOUR_AFFILIATE_ID&g=20750694&url=http://ssl.hurra.com/TrackIt?tid=243363C243PPC&url=[[%s?landmark=Entry&wkz=92&iwl=962&typ=AFF&anbieter=Tradedoubler&aktion=YOUR_AFFILIATE_ID&version=20750694&promo=none]]");
		// The single %s is the slot for the encoded search text.
		mto.setSearchUrl("http://www.bonprix.nl/search/?searchmode=m&search_origin=textfield&qu=%s&submit_live_search=");
		mto.setUserAgent(
				"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.118 Safari/537.36");

		// Menu labels are map keys and must stay distinct; several labels pointing to the same
		// dashboard URL is fine, since only keys must differ.
		mto.getMenuItems().put("Winkelwagentje", "http://www.bonprix.nl/cart.htm");
		mto.getMenuItems().put("Mijn bestellingen", "https://serveurft.bonprix.nl/MyAccount/dashboard");
		mto.getMenuItems().put("Mijn Retouren", "https://serveurft.bonprix.nl/MyAccount/dashboard");
		mto.getMenuItems().put("Mijn account", "https://serveurft.bonprix.nl/MyAccount/dashboard");
		mto.getMenuItems().put("Klantenservice", "http://www.bonprix.nl/klantenservice/klantenservice/?pAnzWkorb=1");

		mto.getPrefilledCookies().add(new PrefilledCookies("www.bonprix.nl", "externalCookiesAllowed", "1"));

		// Each builder below returns one part of the page configuration. Shops are copied into the
		// page's existing map with putAll instead of replacing it.
		page.setCategories(createCategories());
		mto.getShopCategories().addAll(createShopCategories());
		mto.getModeCategories().addAll(createModeCategories());
		page.getShops().putAll(createShops());
		page.setRefinements(createRefinements());
		page.setSorting(createSorting());
		page.setProductList(createProductList());
		page.setProductDetail(createProductDetail());

		// Uses the same pagination selector as the product list's hasNextPage rule; the factory
		// reads this one as the next listing URL and resolves it against the page URL.
		page.getNextPage().add(new SelectorRule("%s", "ul.product-list-pagination>li>a.next@href", ""));

		// Two detail pages, three category listings and one search result, each tagged with its
		// test type.
		List<TestInput> testInputs = new ArrayList<TestInput>();
		testInputs.add(new TestInput(TestInput.TestType.ProductDetail,
				"http://www.bonprix.nl/product/broek-regular-fit-straight-wit-931121/#image"));
		testInputs.add(new TestInput(TestInput.TestType.ProductDetail,
				"http://www.bonprix.nl/product/overtrekset-paisley-multicolor-911132/#image"));
		testInputs.add(new TestInput(TestInput.TestType.ListResult,
				"http://www.bonprix.nl/categorie/lingerie-ondergoed/"));
		testInputs.add(new TestInput(TestInput.TestType.ListResult,
				"http://www.bonprix.nl/categorie/voor-hem-grote-maten-basics/"));
		testInputs.add(new TestInput(TestInput.TestType.ListResult,
				"http://www.bonprix.nl/categorie/dameskleding/"));

		try {
			testInputs
					.add(new TestInput(TestInput.TestType.SearchResult,
							"http://www.bonprix.nl/search/?searchmode=m&search_origin=textfield&qu=kors&submit_live_search="));
		} catch (Exception e) {
			e.printStackTrace();
		}		

		// Added to the configuration only after all six inputs are built.
		mto.getTestInput().addAll(testInputs);
	}

	private static RefinementMTO createCategories() {
		// Four alternative containers for category entries: left navigation at two levels inside
		// the product list and inside the shop filter, plus a set of plaza links. The name and id
		// rules below are evaluated inside a matched container.
		RefinementMTO categories = new RefinementMTO(new ArrayList<SelectorRule>() {
			{
				// In jsoup, [class=...] matches the whole attribute value, ignoring case, so an
				// item that carries any extra class is not picked up.
				add(new SelectorRule("div#product-list ul.left-navigation-level-2>li[class=left-navigation-level-2-item]"));								
				add(new SelectorRule("%s", "div#shopfilter>ul.left-navigation-level-1>li[class=left-navigation-level-1-item]", ""));
				add(new SelectorRule("%s", "div#shopfilter ul.left-navigation-level-2>li[class=left-navigation-level-2-item]", ""));
				add(new SelectorRule("%s", "content#plazalinks>a", ""));
			}
		});
		
		// The link text becomes the category name and the link's href becomes its id.
		categories.getName().add(new SelectorRule("%s", "a", ""));
		
		categories.getId().add(new SelectorRule("%s", "a@href", ""));

		return categories;
	}

	/**
	 * Each mode category holds one entry mapping a Dutch label to the category URL that serves it;
	 * the URLs repeat ones used in the shop categories and shop sections.
	 */
	private static List<ModeCategory> createModeCategories() {
		List<ModeCategory> list = new ArrayList<ModeCategory>();

		ModeCategory menClothing = new ModeCategory(ModeCategory.Category.MALE_CLOTHES);
		list.add(menClothing);
		menClothing.getIdNameMap().put("Heren", "http://www.bonprix.nl/categorie/herenkleding/");

		ModeCategory womenClothing = new ModeCategory(ModeCategory.Category.FEMALE_CLOTHES);
		list.add(womenClothing);
		womenClothing.getIdNameMap().put("Dames", "http://www.bonprix.nl/categorie/dameskleding/");

		ModeCategory womenShoes = new ModeCategory(ModeCategory.Category.FEMALE_SHOES);
		list.add(womenShoes);
		womenShoes.getIdNameMap().put("Dames", "http://www.bonprix.nl/categorie/schoenen-accessoires-damesschoenen-van-a-z/");

		ModeCategory menShoes = new ModeCategory(ModeCategory.Category.MALE_SHOES);
		list.add(menShoes);
		menShoes.getIdNameMap().put("Heren", "http://www.bonprix.nl/categorie/voor-hem-schoenen/");

		ModeCategory womenAccessories = new ModeCategory(ModeCategory.Category.FEMALE_ACCESSORIES);
		list.add(womenAccessories);
		womenAccessories.getIdNameMap().put("Dames", "http://www.bonprix.nl/categorie/schoenen-accessoires-mode-accessoires/");

		ModeCategory menAccessories = new ModeCategory(ModeCategory.Category.MALE_ACCESSORIES);
		list.add(menAccessories);
		menAccessories.getIdNameMap().put("Heren", "http://www.bonprix.nl/categorie/voor-hem-accessoires-riemen-tassen/");

		ModeCategory kidsClothing = new ModeCategory(ModeCategory.Category.KIDS_CLOTHES);
		list.add(kidsClothing);
		kidsClothing.getIdNameMap().put("Kinderen", "http://www.bonprix.nl/categorie/kinderkleding/");

		ModeCategory kidsShoes = new ModeCategory(ModeCategory.Category.KIDS_SHOES);
		list.add(kidsShoes);
		kidsShoes.getIdNameMap().put("Kinderen", "http://www.bonprix.nl/categorie/voor-kinderen-schoenen-kousen-schoenen/");

		// The XXL group lists only the women's plus-size section.
		ModeCategory xxl = new ModeCategory(ModeCategory.Category.XXL);
		list.add(xxl);
		xxl.getIdNameMap().put("Dames", "http://www.bonprix.nl/categorie/dames-grote-maten/");

		return list;
	}
	
	private static ProductDetailMTO createProductDetail() {
		
		ProductDetailMTO productDetail = new ProductDetailMTO(new ArrayList<SelectorRule>() {
			{
				// All product detail selectors below are scoped to section#content.
				add(new SelectorRule("%s", "section#content", ""));
			}
		});
		
		productDetail.getImageUrl().add(new SelectorRule("%s", "ul.slider-list>li a@data-image-src", ""));
		
		productDetail.getTitle().add(new SelectorRule("%s", "h1.product-name>span", ""));
		productDetail.getSubTitle().add(new SelectorRule("%s", "span.product-brand>span@content", ""));
		
		// Both price rules read the content attribute. Because [class=...] matches the full
		// attribute, the plain-price rule below does not match a reduced-price span, so the two
		// rules never read the same element.
		productDetail.getPrice().add(new SelectorRule("%s", "div#product-offer span[class=clearfix price price-reduction]@content", ""));
		productDetail.getPrice().add(new SelectorRule("%s", "div#product-offer span[class=clearfix price]@content", ""));
		
		// The two selectors fill the "%s.%s" pattern with the regex keeping digits, so an integer
		// part of 24 and a decimal part of 99 give 24.99.
		productDetail.getListPrice().add(new SelectorRule("%s.%s",	new String[] { "span[class=clearfix price former-price]>span.integer-place",
						"span[class=clearfix price former-price]>span.decimal-place" }, "([0-9]+)"));
		
		// The rating comes from digits in the element's class attribute, not from its text.
		productDetail.getRating().add(new SelectorRule("%s", "span.rating@class", "([0-9]+)"));
		
		productDetail.getDescription().add(new SelectorRule("%s", "p.product-information-full-description", ""));
		
		// Each p under div.product-attributes is one spec row: the strong text becomes its key and
		// the span text its value.
		SpecsMTO specs = new SpecsMTO(new ArrayList<SelectorRule>() {
			{
				add(new SelectorRule("%s", "div.product-attributes>p", ""));
			}
		});
		specs.getKey().add(new SelectorRule("%s", "strong", ""));
		specs.getValue().add(new SelectorRule("%s", "span", ""));

		productDetail.setSpecs(specs);
		
		return productDetail;
	}
	
	private static ProductListMTO createProductList() {
		ProductListMTO list = new ProductListMTO(new ArrayList<SelectorRule>() {
			{
				// Each div.product-list-item anywhere under div#page-container is one product
				// tile; the rules below are read within a tile.
				add(new SelectorRule("%s", "div#page-container div.product-list-item", ""));
			}
		});

		list.getTitle().add(new SelectorRule("%s", "span.product-title", ""));
		list.getSubTitle().add(new SelectorRule("%s", "span.product-brand", ""));
				
		// The product link's href serves as the product id.
		list.getId().add(new SelectorRule("%s", "a.product-link@href", ""));
	
		// Keeps only digits, dots and commas: "19.99 EUR" gives "19.99" and "19,99" stays "19,99".
		list.getListPrice().add(new SelectorRule("%s", "span[class=price former]", "([0-9\\.,]+)"));
		
		//discounted price
		list.getPrice().add(new SelectorRule("%s", "span[class*=price-reduction]>b", "([0-9\\.,]+)"));
		//normal price or discounted price
		list.getPrice().add(new SelectorRule("%s", "span.product-price", "([0-9\\.,]+)"));
		
		// The image URL is taken from the src of the img inside the noscript element of
		// span.product-image.
		list.getImageUrl().add(new SelectorRule("%s", "span.product-image>noscript>img@src", ""));
		
		// Uses the same selector as the page-level next-page rule.
		list.getHasNextPage().add(new SelectorRule("%s", "ul.product-list-pagination>li>a.next@href", ""));

		return list;
	}
	
	private static RefinementGroupMTO createRefinements() {
		
		// Each li under ul#filters is one refinement group. Its h4 gives the group name, and each
		// link inside gives one option with its text as the name and its href as the id.
		RefinementGroupMTO refinements = new RefinementGroupMTO(new ArrayList<SelectorRule>(){
			{
				add(new SelectorRule("%s", "div.product-list-filter ul#filters>li", ""));
			}
		});
		
		refinements.getName().add(new SelectorRule("%s", "h4", ""));
		
		RefinementMTO refinement = new RefinementMTO(new ArrayList<SelectorRule>(){
			{
				add(new SelectorRule("%s", "a", ""));
			}
		});
	    
		refinement.getName().add(new SelectorRule("%s", "a", ""));
		refinement.getId().add(new SelectorRule("%s", "a@href", ""));
		
		refinements.setRefinement(refinement);
		
		MaxMinRefinementMTO maxMinRefinementMTO = new MaxMinRefinementMTO(new ArrayList<SelectorRule>(){
			{
				// The price range is read from div#su_preis, where the value attributes of the min
				// and max inputs give the current bounds.
				add(new SelectorRule("%s", "div#su_preis", ""));
			}
		});
		
		maxMinRefinementMTO.getMinValue().add(new SelectorRule("%s", "input.minRangeValue@value", ""));
		maxMinRefinementMTO.getMaxValue().add(new SelectorRule("%s", "input.maxRangeValue@value", ""));
		maxMinRefinementMTO.setUrlTemplate("http://www.bonprix.nl/categorie/voor-hem-herenmode-basics/?preis_variant_neu=0*10000*TABDIIIIL*TABDIIIIL");
		
		refinements.setMaxMinRefinementMto(maxMinRefinementMTO);
		
		return refinements;
	}
	
	/**
	 * Builds two shop categories: fashion, with women's and men's clothing, shoes and accessories,
	 * and living, with one furniture section. Keys are display labels and values are category
	 * URLs.
	 */
	private static List<ShopCategory> createShopCategories() {
		List<ShopCategory> list = new ArrayList<ShopCategory>();
		ShopCategory fashion = new ShopCategory(ShopCategory.Category.MODE);
		list.add(fashion);

		fashion.getIdNameMap().put("Dames: kleding", "http://www.bonprix.nl/categorie/dameskleding/");
		fashion.getIdNameMap().put("Dames: Schoenen", "http://www.bonprix.nl/categorie/schoenen-accessoires-damesschoenen-van-a-z/");
		fashion.getIdNameMap().put("Dames: Accessoires", "http://www.bonprix.nl/categorie/schoenen-accessoires-mode-accessoires/");
		
		fashion.getIdNameMap().put("Heren: Kleding", "http://www.bonprix.nl/categorie/herenkleding/");
		fashion.getIdNameMap().put("Heren: Schoenen", "http://www.bonprix.nl/categorie/voor-hem-schoenen/");
		fashion.getIdNameMap().put("Heren: Accessoires", "http://www.bonprix.nl/categorie/voor-hem-accessoires-riemen-tassen/");

		ShopCategory livingSleeping = new ShopCategory(ShopCategory.Category.WOON_SLAPEN);
		list.add(livingSleeping);
		livingSleeping.getIdNameMap().put("Wonen", "http://www.bonprix.nl/categorie/meubels-woonaccessoires/");

		return list;
	}

	private static Map<? extends String, ? extends String> createShops() {
		// An anonymous LinkedHashMap keeps the eight sections in insertion order, and putAll hands
		// them to the page map in that same order.
		return new LinkedHashMap<String, String>() {
			{
				put("Dames", "http://www.bonprix.nl/categorie/dameskleding/");
				put("Heren", "http://www.bonprix.nl/categorie/herenkleding/");
				put("Kinderen", "http://www.bonprix.nl/categorie/kinderkleding/");
				put("Ondermode en lingerie", "http://www.bonprix.nl/categorie/lingerie-ondergoed/");
				put("Schoenen & accessoires", "http://www.bonprix.nl/categorie/schoenen-accessoires/");
				put("Wonen", "http://www.bonprix.nl/categorie/meubels-woonaccessoires/");
				put("Badmode", "http://www.bonprix.nl/categorie/badmode/");
				put("SALE", "http://www.bonprix.nl/categorie/sale/");
			}
		};
	}

	private static RefinementMTO createSorting() {
		RefinementMTO sorting = new RefinementMTO(new ArrayList<SelectorRule>() {
			{
				// Each li of ul#product-sorting is one sort option, identified by the link's
				// data-list-item-id attribute and named by its text.
				add(new SelectorRule("%s", "ul#product-sorting>li", ""));
			}
		});

		sorting.getId().add(new SelectorRule("%s", "a@data-list-item-id", ""));
		sorting.getName().add(new SelectorRule("%s", "a", ""));

		return sorting;
	}
	
	/**
	 * Prints the configuration; touching mto here runs the static block first, so the output is
	 * complete.
	 */
	public static void main(String[] args) {
		
		String json = new GsonBuilder().disableHtmlEscaping().create().toJson(mto);
		System.out.println(json);
	}

}
