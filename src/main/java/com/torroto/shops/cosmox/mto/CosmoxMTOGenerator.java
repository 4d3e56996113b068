/*
 * Builds the single shared CosmoxMTO once, in a static initializer that runs when the class is
 * first used. It sets test inputs, a preset cookie, priority, the search, click and root URLs, the
 * user agent and the menu links. It then attaches a PageMTO whose selector rules tell
 * CosmoxDTOFactory where to find categories, products, detail fields, refinements, sorting and the
 * next page. Each private create method returns one part of that description, built from
 * SelectorRule objects. main prints the finished MTO as JSON.
 */
package com.torroto.shops.cosmox.mto;

import com.google.gson.GsonBuilder;
import com.torroto.diagnose.TestInput;
import com.torroto.jsoupselector.selector.SelectorRule;
import com.torroto.model.PrefilledCookies;
import com.torroto.mto.Link;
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
import java.util.Set;

public class CosmoxMTOGenerator {

	/**
	 * Public and mutable. CosmoxDao reads it while constructing its singleton, and that first
	 * access is what triggers the static block below.
	 */
	public static CosmoxMTO mto = new CosmoxMTO();

	static {
		// One product-detail page, three listing pages and one search-result page, each tagged
		// with the page type it is expected to produce.
		List<TestInput> testURLs = new ArrayList<>();
		testURLs.add(new TestInput(TestInput.TestType.ProductDetail,
				"http://www.eci.nl/engelse-boeken/harry-potter-and-the-cursed-child-jk-rowling-9780751565355"));
		testURLs.add(new TestInput(TestInput.TestType.ListResult,
				"http://www.eci.nl/promo?AttribName=_kenmerk&AttribValue=verschenen30dagen&SortField=timessold_14_nlec&SortDirection=DES&SiteSpecific=true&ViewSize=32&CategoryName=01&DisplayType=SmallBlocks"));
		testURLs.add(new TestInput(TestInput.TestType.ListResult,
				"http://www.eci.nl/games/1?&SortField=timessoldweek_nlec&SortDirection=DES"));
		testURLs.add(new TestInput(TestInput.TestType.ListResult,
				"http://www.eci.nl/muziek/1?&SortField=timessoldweek_nlec&SortDirection=DES"));
		testURLs.add(new TestInput(TestInput.TestType.SearchResult,
				"http://www.eci.nl/INTERSHOP/web/WFS/shop-eci_nl-Site/nl_NL/-/EUR/ViewSRSearch-Start?SynchronizerToken=7cbf70a8e2c4c43e53bb2bbd09fdf5b6331d4085c87229e5e9447f9a74a71a30_HuBWNCoQkyXanO3e5mrsKg%3D%3D&fh_search=harry&searchCategory="));
		mto.getTestInput().addAll(testURLs);
		// Pre-fills a consent cookie for the shop's host. The value is kept URL-encoded exactly as
		// written.
		mto.getPrefilledCookies().add(new PrefilledCookies("www.eci.nl", "cookieConsent2",
				"true%2Ctrue%2Ctrue%2Ctrue%2Ctrue"));
		mto.setPrio(4);

		// The single %s receives the search text that CosmoxDao.getSearchUrl has already
		// URL-encoded.
		mto.setSearchUrl("http://www.eci.nl/INTERSHOP/web/WFS/shop-eci_nl-Site/nl_NL/-/EUR/ViewSRSearch-Start?fh_search=%s&searchCategory=");
		// Template with one %s slot and a literal AFFILIATE_ID placeholder.
		mto.setClickUrl("http://tc.tradetracker.net/?c=7834&m=12&a=AFFILIATE_ID&u=%s");
		mto.setUserAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.118 Safari/537.36");
		mto.setRootUrl("http://www.eci.nl/");
		
		// Menu entries map a visible label to a target URL.
		CosmoxMTOGenerator.mto.getMenuItems().put("Winkelwagentje", "https://www.eci.nl/winkelmand");
		CosmoxMTOGenerator.mto.getMenuItems().put("Mijn bestellingen", "https://www.eci.nl/mijnbestellingen");
		CosmoxMTOGenerator.mto.getMenuItems().put("Mijn verlanglijstje", "https://www.eci.nl/mijnverlanglijstje");
		CosmoxMTOGenerator.mto.getMenuItems().put("Mijn eBooks", "https://www.eci.nl/mijnebooks");
		CosmoxMTOGenerator.mto.getMenuItems().put("Klantenservice", "https://eci.custhelp.com/");

		// The page must be set here, because every step after it reads mto.getPage().
		PageMTO page = new PageMTO();
		mto.setPage(page);
		mto.getShopCategories().addAll(createShopCategories());
		// CosmoxDao.getShops builds its refinement list from the map filled here.
		mto.getPage().getShops().putAll(createShops());
		mto.getPage().setCategories(createCategories());
		mto.getPage().setRefinements(createRefinements());
		mto.getPage().setProductList(createProductList());
		mto.getPage().setProductDetail(createProductDetail());
		// CosmoxDTOFactory.create reads this rule with JSoupSelector.selectString and resolves the
		// result against the page URL. It targets the first next-link inside a list item.
		mto.getPage().getNextPage().add(new SelectorRule("%s", "li>a.next:eq(0)@href", ""));
		mto.getPage().setSorting(createSorting());
		mto.getPage().getShopLinks().addAll(createSingleShops());

	}

	/**
	 * Three container selectors cover three page layouts: a category list, expandable list items
	 * and plaza links. The name and id rules each have one alternative for ordinary list links and
	 * one for plaza anchors.
	 */
	private static RefinementMTO createCategories() {
		List<SelectorRule> categories = new ArrayList<SelectorRule>() {
			{
				add(new SelectorRule("%s", "ul#categories>li", ""));
				add(new SelectorRule("%s", "div.readmore-content li.col-xs-12", ""));
				add(new SelectorRule("%s", "content#plazalinks>a", ""));
			}
		};
		RefinementMTO categoryMTO = new RefinementMTO(categories);
		categoryMTO.getName().add(new SelectorRule("%s", "li>a", ""));
		categoryMTO.getId().add(new SelectorRule("%s", "li>a@href", ""));
		categoryMTO.getId().add(new SelectorRule("%s", new String[] { "a.plazalink@href" }, null));
		categoryMTO.getName().add(new SelectorRule("a.plazalink"));
		return categoryMTO;
	}
	
	/**
	 * CosmoxDTOFactory.create tries these rules before anything else. When they yield a product,
	 * the page carries only that detail.
	 */
	private static ProductDetailMTO createProductDetail() {
		List<SelectorRule> selectorRules = new ArrayList<SelectorRule>() {
			{
				add(new SelectorRule("%s", "div[itemprop=mainEntity]", ""));
			}
		};
		ProductDetailMTO productDetailMTO = new ProductDetailMTO(selectorRules);
		productDetailMTO.getImageUrl().add(new SelectorRule("%s", "div[class=product-image-carousel-nav]>div>img@src", ""));
		productDetailMTO.getTitle().add(new SelectorRule("%s", "div.description>h1", ""));
		productDetailMTO.getPrice()
				.add(new SelectorRule("%s", "div.price-primary>span.price", "([0-9,]+)"));
		productDetailMTO.getListPrice().add(new SelectorRule("%s",
				"div.price-secondary>span.price-old", "([0-9,]+)"));
		productDetailMTO.getRating().add(new SelectorRule("%s",
				"span[class=pd-meta-beoordeling rating small]>i[class=fa fa-star]", ""));
		productDetailMTO.getDescription().add(new SelectorRule("%s",
				"div.description div.readmore-content", ""));
		productDetailMTO.getAvailability().add(new SelectorRule("%s", "div.product-detail-promiss p", ""));
		SpecsMTO specsMTO = new SpecsMTO(new ArrayList<SelectorRule>() {{
			add(new SelectorRule("%s", "div[class=row details-list] ul>li", ""));
		}});
		// A row is a list item: the key is what precedes the value's span (the rule matches the item itself).
		specsMTO.getKey().add(new SelectorRule("%s", "li", "(.*?)<span"));
		// The value is the text of the span inside the same row.
		specsMTO.getValue().add(new SelectorRule("%s", "span", ""));
		productDetailMTO.setSpecs(specsMTO);
		return productDetailMTO;
	}

	private static ProductListMTO createProductList() {
		List<SelectorRule> selectorRules = new ArrayList<SelectorRule>() {
			{
				// Two container selectors cover the two grid layouts a listing can use. Each
				// matched element is one product.
				add(new SelectorRule("%s", "div[class=page-content] div.grid>div", ""));
				add(new SelectorRule("%s", "div.container div[class=row grid]>div", ""));
			}
		};
		ProductListMTO productListMTO = new ProductListMTO(selectorRules);
		productListMTO.getTitle().add(new SelectorRule("%s", ".title", ""));
		productListMTO.getSubTitle().add(new SelectorRule("%s", "a.person", ""));
		productListMTO.getId().add(new SelectorRule("%s", "a[data-type=view]@href", ""));
		// The old price sits in a del element. The two rules cover the two layouts.
		productListMTO.getListPrice().add(new SelectorRule("%s", "div.price p.text-right>del", "([0-9,]+)"));
		productListMTO.getListPrice().add(new SelectorRule("%s", "div[class=column medium-4 large-3] del", "([0-9,]+)"));
		// Four price alternatives follow: visible price text, the price meta element's content,
		// and two call-to-action variants.
		productListMTO.getPrice().add(new SelectorRule("%s", "div.price p.text-right", "([0-9,]+)"));
		productListMTO.getPrice().add(new SelectorRule("%s", "meta[itemprop=price]@content", ""));
		// [&nbsp;]* is a character class, so it matches any run of the characters &, n, b, s, p
		// and ;. For example, "abbr>x €&nbsp;12,99" captures "12,99".
		productListMTO.getPrice().add(new SelectorRule("%s", "div#prodprice span[class*=text-cta]", "abbr>.*\u20ac[&nbsp;]*([0-9,]+)"));
		productListMTO.getPrice().add(new SelectorRule("%s", "div#prodprice p[class^=text-cta]", "([0-9,]+)"));
		productListMTO.getImageUrl().add(new SelectorRule("%s", "div[class=image wrapper] img@src", ""));
		// When passed to CosmoxDTOFactory.getRating, the rating becomes the count of star icons
		// this rule matches.
		productListMTO.getRating().add(new SelectorRule("%s", "span[class=pd-meta-beoordeling rating small space-mb-half]>i[class=fa fa-star]", ""));
		productListMTO.getHasNextPage().add(new SelectorRule("%s","a.next@href", ""));
		return productListMTO;
	}

	/**
	 * Each panel in the side panel is one refinement group, named by its title link. Each list
	 * item inside a panel is one refinement, and its name and id come from that item's link.
	 */
	private static RefinementGroupMTO createRefinements() {
		List<SelectorRule> selectorRules = new ArrayList<SelectorRule>() {
			{
				add(new SelectorRule("%s", "div.sidepanel-content div[class=panel panel-default]", ""));
			}
		};
		RefinementGroupMTO refinementGroupMTO = new RefinementGroupMTO(selectorRules);
		refinementGroupMTO.getName().add(new SelectorRule("%s", ".panel-title a", ""));
		RefinementMTO refinementMTO = new RefinementMTO(new ArrayList<SelectorRule>() {
			{
				add(new SelectorRule("%s", "ul>li", ""));
			}
		});
		refinementMTO.getName().add(new SelectorRule("%s", "a", ""));
		refinementMTO.getId().add(new SelectorRule("%s", "a@href", ""));
		refinementGroupMTO.setRefinement(refinementMTO);
		return refinementGroupMTO;
	}

	
	/**
	 * The first category is filled from a fresh createShops map, so it shares no map with the
	 * page's shops. Entries are stored with the name as key and the URL as value. The second
	 * category gets three fixed entries.
	 */
	private static List<ShopCategory> createShopCategories() {
		List<ShopCategory> shopCategories = new ArrayList<>();
		ShopCategory be = new ShopCategory(ShopCategory.Category.BOOK_ENTERTAINMENT);
		shopCategories.add(be);
		
		Map<String, String> shops = createShops();
		Set<String> shopNames = shops.keySet();
		for (String name : shopNames) {
			be.getIdNameMap().put(name, shops.get(name));
		}
		ShopCategory intimiteit = new ShopCategory(ShopCategory.Category.INTIMITEIT);
		shopCategories.add(intimiteit);
		intimiteit.getIdNameMap().put("Erotiek hetero", "http://www.eci.nl/film/erotiek-18-/hetero");
		intimiteit.getIdNameMap().put("Erotiek lesbisch", "http://www.eci.nl/film/erotiek-18-/lesbisch");
		intimiteit.getIdNameMap().put("Erotiek home", "http://www.eci.nl/film/erotiek-18-/homo");
		return shopCategories;
	}
	
	/**
	 * LinkedHashMap keeps insertion order, so iterating the eight entries goes from "Boeken" to
	 * "Aanbieding" as listed. Each call builds a new map.
	 */
	private static Map<String, String> createShops() {
		Map<String, String> shops = new LinkedHashMap<String, String>() {
			{
				put("Boeken", "http://www.eci.nl/INTERSHOP/web/WFS/shop-eci_nl-Site/nl_NL/-/EUR/ViewFASLocationLister-Start?AttribName=_kenmerk&AttribValue=verschenen30dagen&SortField=timessold_14_nlec&SortDirection=DES&SiteSpecific=true&ViewSize=32&CategoryName=01&DisplayType=SmallBlocks");
				put("Nederlandstalige boeken", "http://www.eci.nl/category?CategoryDomainName=shop-Root&CategoryName=01&pageindex=&RewrittenURL=true&FacetMode=1&urlparams=fh_view_size%3D30%26fh_refview%3Dsummary%26fh_refpath%3Dfacet_2%26fh_reffacet%3Dlanguage%26fh_location%3D%2F%2Froot%2Fnl_NL%2Fassortment%3E%7Bnlec%7D%2Fcategories%3C%7Broot_01%7D%2Flanguage%3DNederlands%26fh_eds%3D%C3%9F%26fh_eds&filters=%7B%22Nederlands%22%3A%22%20Nederlands%22%7D&action=input");
				put("Engelstalige boeken", "http://www.eci.nl/engelse-boeken/1?&SortField=timessoldweek_nlec&SortDirection=DES");
				put("eBooks", "http://www.eci.nl/ebooks/1?&SortField=timessold_14_nlec&SortDirection=DES");
				put("Muziek", "http://www.eci.nl/muziek/1?&SortField=timessold_14_nlec&SortDirection=DES");
				put("Games", "http://www.eci.nl/games/1?&SortField=timessold_42_nlec&SortDirection=DES");
				put("Film", "http://www.eci.nl/film/1?&SortField=timessoldweek_nlec&SortDirection=DES");
				put("Aanbieding", "http://www.eci.nl/aanbieding");
			}
		};
		return shops;
	}
	
	/**
	 * Same eight destinations as createShops, in the same order, each with an icon. Two labels are
	 * shortened. A changed URL has to be edited in both places.
	 */
	private static List<Link> createSingleShops() {
		List<Link> shopLinks = new ArrayList<Link>() {
			{
				add(new Link("Boeken", "http://appmaker.example/bolshop/catpics/028-reading.png", "http://www.eci.nl/INTERSHOP/web/WFS/shop-eci_nl-Site/nl_NL/-/EUR/ViewFASLocationLister-Start?AttribName=_kenmerk&AttribValue=verschenen30dagen&SortField=timessold_14_nlec&SortDirection=DES&SiteSpecific=true&ViewSize=32&CategoryName=01&DisplayType=SmallBlocks"));
				add(new Link("NL boeken", "http://appmaker.example/bolshop/catpics/nl_book.png", "http://www.eci.nl/category?CategoryDomainName=shop-Root&CategoryName=01&pageindex=&RewrittenURL=true&FacetMode=1&urlparams=fh_view_size%3D30%26fh_refview%3Dsummary%26fh_refpath%3Dfacet_2%26fh_reffacet%3Dlanguage%26fh_location%3D%2F%2Froot%2Fnl_NL%2Fassortment%3E%7Bnlec%7D%2Fcategories%3C%7Broot_01%7D%2Flanguage%3DNederlands%26fh_eds%3D%C3%9F%26fh_eds&filters=%7B%22Nederlands%22%3A%22%20Nederlands%22%7D&action=input"));
				add(new Link("EN boeken", "http://appmaker.example/bolshop/catpics/en_book.png", "http://www.eci.nl/engelse-boeken/1?&SortField=timessoldweek_nlec&SortDirection=DES"));
				add(new Link("eBooks", "http://appmaker.example/bolshop/catpics/smartphone3.png", "http://www.eci.nl/ebooks/1?&SortField=timessold_14_nlec&SortDirection=DES"));
				add(new Link("Muziek", "http://appmaker.example/bolshop/catpics/music.png", "http://www.eci.nl/muziek/1?&SortField=timessold_14_nlec&SortDirection=DES"));
				add(new Link("Games", "http://appmaker.example/bolshop/catpics/joystick.png", "http://www.eci.nl/games/1?&SortField=timessold_42_nlec&SortDirection=DES"));
				add(new Link("Film", "http://appmaker.example/bolshop/catpics/vcr.png", "http://www.eci.nl/film/1?&SortField=timessoldweek_nlec&SortDirection=DES"));
				add(new Link("Aanbieding", "http://appmaker.example/bolshop/catpics/catelog.png", "http://www.eci.nl/aanbieding"));
			}
		};
		return shopLinks;
	}

	/**
	 * Each item of the sort dropdown is one sort option. Unlike every other rule here, the id
	 * template wraps the extracted value in a fixed URL prefix rather than a bare %s.
	 */
	private static RefinementMTO createSorting() {
		List<SelectorRule> selectorRules = new ArrayList<SelectorRule>() {
			{
				add(new SelectorRule("%s", "div[class=col-xs-8 col-sm-3 pull-right] ul.dropdown-menu>li", ""));
			}
		};
		RefinementMTO orderingMTO = new RefinementMTO(selectorRules);
		orderingMTO.getId().add(new SelectorRule("https://eci.nl?test=test%s", "a@data-value", ""));
		orderingMTO.getName().add(new SelectorRule("%s", "a", ""));
		// An option counts as selected when its link carries the active class.
		orderingMTO.getIsSelected().add(new SelectorRule("%s", "a[class=dropdown-menu-item active]", ""));
		return orderingMTO;
	}
	
	/**
	 * disableHtmlEscaping keeps characters such as <, >, = and & literal in the output. Gson would
	 * otherwise escape them, which would make the selectors and URLs hard to read.
	 */
	public static void main(String[] args) {
			String json = new GsonBuilder().disableHtmlEscaping().create().toJson(mto);
			System.out.println(json);
		}

}
