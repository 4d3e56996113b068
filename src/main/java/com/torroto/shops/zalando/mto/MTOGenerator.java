/*
 * Builds, when the class first loads, the shop configuration held in the public mto field: test
 * URLs, prefilled cookies, search and root URLs, category maps, menu items and a PageMTO of CSS
 * selector rules. The static block fills mto step by step and wires the page rules it gets from
 * the private create helpers, each of which returns a new object. Many rule lists carry several
 * selectors for one field, covering older class names such as productView beside newer z-vegas and
 * zvui markup. main prints the finished configuration as JSON.
 */
package com.torroto.shops.zalando.mto;

import com.google.gson.Gson;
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

public class MTOGenerator {

	/**
	 * This initialiser runs before the static block below because it comes first in the source;
	 * moving it after the block would leave mto null while the block uses it.
	 */
	public static ZalandoMTO mto = new ZalandoMTO();

	static {

		// One product-detail page and several listing pages, including a search result with a
		// query string, serve as test input.
		List<TestInput> testInput = new ArrayList<>();
		testInput.add(new TestInput(TestInput.TestType.ProductDetail,
				"https://www.zalando.nl/nike-sportswear-air-max-command-sneakers-laag-ni112b0a4-q13.html"));
		testInput.add(new TestInput(TestInput.TestType.ListResult, "https://www.zalando.nl/dameskleding/"));
		testInput.add(new TestInput(TestInput.TestType.ListResult, "https://www.zalando.nl/minirok/"));
		testInput.add(new TestInput(TestInput.TestType.ListResult, "https://www.zalando.nl/premium-handtassen/michael-kors/"));
		try {
			testInput
					.add(new TestInput(TestInput.TestType.ListResult, "https://www.zalando.nl/dames/?q=nike+max+air&qf=1"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		mto.getTestInput().addAll(testInput);

		// Four cookie entries go into the MTO in this order; only the last one puts a host name in
		// its first argument.
		mto.getPrefilledCookies().add(new PrefilledCookies("", "tbiaw", "1"));
		mto.getPrefilledCookies().add(new PrefilledCookies("", "ilc", "1"));
		mto.getPrefilledCookies().add(new PrefilledCookies("", "_gat", "1"));
		mto.getPrefilledCookies().add(new PrefilledCookies("zalando.nl", "cookieBarVisibility", "hidden"));

		mto.getParsablePages().add("https://www.zalando.nl");

		mto.setPrio(3);

		// Each template has one %s slot for the search terms, with a separate template for each
		// audience section; the last two are the fields ZalandoMTO adds.
		mto.setSearchUrl("https://www.zalando.nl/dames/?q=%s");
		mto.setMenSearchUrl("https://www.zalando.nl/heren/?q=%s");
		mto.setKidsSearchUrl("https://www.zalando.nl/kinderen/?q=%s");

		mto.setClickUrl("http://tracker.example/bolshop/clnt/r.php?r=%s");

		// A fixed desktop-browser user-agent string is stored on the MTO.
		mto.setUserAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.118 Safari/537.36");

		mto.setRootUrl("https://www.zalando.nl/dames-home/");
		
		mto.getShopCategories().addAll(createShopCategories());
		mto.getModeCategories().addAll(createModeCategories());

		PageMTO page = new PageMTO();
		mto.setPage(page);

		// These map visible Dutch menu labels to account, cart, wishlist and service pages.
		mto.getMenuItems().put("Winkelwagentje", "https://www.zalando.nl/winkelwagen/");
		mto.getMenuItems().put("Mijn bestellingen", "https://www.zalando.nl/mijnaccount/bestellingen/");
		mto.getMenuItems().put("Mijn account", "https://www.zalando.nl/mijnaccount/");
		mto.getMenuItems().put("Mijn verlanglijstje", "https://www.zalando.nl/verlanglijstje/");
		mto.getMenuItems().put("Klantenservice", "https://www.zalando.nl/faq/");

		// Each create helper builds its part of the page independently, so these calls can run in
		// any order once page exists.
		page.getShops().putAll(createShops());
		page.setProductList(createProductList());
		page.setProductDetail(createProductDetail());
		page.setRefinements(createRefinements());
		page.setCategories(createCategories());
		page.setRefinementLinks(createRefinementLinks());
		page.setSorting(createSorting());
		// This next-page rule lives on the page object; ZalandoDTOFactory.create builds its
		// next-page URL from the product list's getHasNextPage rules instead.
		page.getNextPage().add(new SelectorRule("a[rel=next]@href"));

	}

	private static RefinementMTO createAccessories(){
		return new RefinementMTO(new ArrayList<SelectorRule>() {

		}); 
	}
	
	/**
	 * The container selectors cover two depths of the nested catNav subcategory tree,
	 * call-to-action blocks, search alternatives and plaza links. Id and name rules are then added
	 * in matching pairs.
	 */
	private static RefinementMTO createCategories() {

		RefinementMTO categories = new RefinementMTO(new ArrayList<SelectorRule>() {
			{
				add(new SelectorRule("%s", "ul.catNav>li.parentCat>ul.subCat>li.parentCat>ul.subCat>li", ""));
				add(new SelectorRule("%s", "ul.catNav>li.parentCat>ul.subCat>li", ""));
				add(new SelectorRule("%s", "a.ctaBlock", ""));
				add(new SelectorRule("%s", "div.searchAlt>ul>li", ""));
				add(new SelectorRule("%s", "content#plazalinks>a", ""));
			}
		});

		categories.getId().add(new SelectorRule("%s", "a@href", ""));
		categories.getName().add(new SelectorRule("%s", "a", ""));
		
		categories.getId().add(new SelectorRule("%s", "a.ctaBlock@href", ""));
		categories.getName().add(new SelectorRule("%s", "a.ctaBlock", ""));

		// This pair targets plazalink anchors, written with the array-argument and one-argument
		// SelectorRule constructors instead of the three-string form.
		categories.getId().add(new SelectorRule("%s", new String[] { "a.plazalink@href" }, null));
		categories.getName().add(new SelectorRule("a.plazalink"));
		return categories;
	}
	
	private static RefinementMTO createCategoryShop() {

		RefinementMTO categories = new RefinementMTO(new ArrayList<SelectorRule>() {
		});
		return categories;
	}

	/**
	 * Each ModeCategory gets a single entry whose key is a display label and whose value is a URL,
	 * despite the map's name. The XXL entry reuses the women's clothing URL with a plus-size
	 * assortment filter.
	 */
	private static List<ModeCategory> createModeCategories() {
		List<ModeCategory> categories = new ArrayList<>();

		ModeCategory cat = new ModeCategory(ModeCategory.Category.MALE_CLOTHES);
		categories.add(cat);
		cat.getIdNameMap().put("Kleren", "https://www.zalando.nl/herenkleding/");

		cat = new ModeCategory(ModeCategory.Category.FEMALE_CLOTHES);
		categories.add(cat);
		cat.getIdNameMap().put("Kleren", "https://www.zalando.nl/dameskleding/");

		cat = new ModeCategory(ModeCategory.Category.FEMALE_SHOES);
		categories.add(cat);
		cat.getIdNameMap().put("Schoenen", "https://www.zalando.nl/damesschoenen/");

		cat = new ModeCategory(ModeCategory.Category.MALE_SHOES);
		categories.add(cat);
		cat.getIdNameMap().put("Schoenen", "https://www.zalando.nl/herenschoenen/");

		cat = new ModeCategory(ModeCategory.Category.FEMALE_ACCESSORIES);
		categories.add(cat);
		cat.getIdNameMap().put("Accessoires", "https://www.zalando.nl/tassen-accessoires/");

		cat = new ModeCategory(ModeCategory.Category.MALE_ACCESSORIES);
		categories.add(cat);
		cat.getIdNameMap().put("Accessoires", "https://www.zalando.nl/heren-accessoires/");

		cat = new ModeCategory(ModeCategory.Category.KIDS_CLOTHES);
		categories.add(cat);
		cat.getIdNameMap().put("Kleren", "https://www.zalando.nl/kinderkleding/");

		cat = new ModeCategory(ModeCategory.Category.KIDS_SHOES);
		categories.add(cat);
		cat.getIdNameMap().put("Schoenen", "https://www.zalando.nl/kinderschoenen/");

		cat = new ModeCategory(ModeCategory.Category.XXL);
		categories.add(cat);
		cat.getIdNameMap().put("Dames", "https://www.zalando.nl/dameskleding/?assortment_area=plussize");
		
		return categories;
	}

	/**
	 * The first group of rules targets the productView layout. The second group, starting at the
	 * z-vegas title rules, appends alternatives to the same lists. The three container selectors
	 * match the two layouts and an INITIAL_STATE div.
	 */
	private static ProductDetailMTO createProductDetail() {
		ProductDetailMTO pd = new ProductDetailMTO(new ArrayList<SelectorRule>() {
			{
				add(new SelectorRule("%s", "div.productView", ""));
				add(new SelectorRule("%s", "div.z-vegas_primaryContent", ""));
				add(new SelectorRule("%s", "div#INITIAL_STATE", ""));
			}
		});
		pd.getTitle().add(new SelectorRule("%s", "div.productInfos>h1[class^=productName]>span[itemprop=name]", ""));
		pd.getSubTitle().add(
				new SelectorRule("%s", "div.productInfos>h1[class^=productName]>span[itemprop=brand]", ""));
		pd.getDescription().add(new SelectorRule("%s", "div#productDetails div.content", ""));
		// The rating rules select one element per active or filled star, which fits
		// ZalandoDTOFactory.getRating, since it counts the matched elements.
		pd.getRating().add(
				new SelectorRule("%s", "div.ratingSummary span[class=starRating_star starRating_star-active]", ""));

		pd.getAvailability().add(new SelectorRule("%s", "div#productDetailsMain>div.availability>p", ""));

		pd.getImageUrl().add(new SelectorRule("%s", "div#mediaBox img@src", ""));
		pd.getImageUrl().add(new SelectorRule("%s", "img.zvui-ssr-image@src", ""));

		pd.getPrice().add(new SelectorRule("%s", "div.boxPrice span#articlePrice", ""));
		pd.getPrice().add(new SelectorRule("%s", "div.boxPrice span[itemprop=price]", ""));
		pd.getListPrice().add(new SelectorRule("%s", "div.boxPrice span#articleOldPrice", ""));
		pd.getArticleNumber().add(new SelectorRule("%s", "input[name=articleSku]@value", ""));

		pd.getTitle().add(
				new SelectorRule("%s", "div.z-vegas-pdp_brandprice h1.z-vegas-ui_article-brand-info_content>span:last-child", ""));
		pd.getSubTitle().add(
				new SelectorRule("%s", "div.z-vegas-pdp_brandprice h1.z-vegas-ui_article-brand-info_content>span:first-child", ""));

		pd.getRating().add(
				new SelectorRule("%s", "div.z-vegas-ui_starRating>svg.z-vegas-ui_starRating_star-filled", ""));

		pd.getImageUrl().add(new SelectorRule("%s", "z-grid-item>div>img@src", ""));
		pd.getImageUrl().add(new SelectorRule("%s", "div[class=zvui-gallery-swiper-slides] img@src", ""));

		// The third argument here is a regex: ([0-9,]+) captures a run of digits and commas, such
		// as 89,95 from a displayed price. Discounted and standard price rules both feed price,
		// while the original price feeds listPrice.
		pd.getPrice().add(new SelectorRule("%s", "div.z-vegas-pdp_brandprice div.z-vegas-pdp_brandprice_price div[class=zvui_price_info discounted] span", "([0-9,]+)"));
		pd.getPrice().add(new SelectorRule("%s", "div.z-vegas-pdp_brandprice div.z-vegas-pdp_brandprice_price div[class=zvui_price_info standard] span", "([0-9,]+)"));
		pd.getListPrice().add(new SelectorRule("%s", "div.z-vegas-pdp_brandprice div.z-vegas-pdp_brandprice_price div[class=zvui_price_info original] span", "([0-9,]+)"));

		// Each accordion list item gives one spec, with its key and value read from spans inside
		// it. [class^=...] is a CSS prefix match on the whole class attribute, so extra classes
		// after the two listed still match.
		final SpecsMTO specs = new SpecsMTO(new ArrayList<SelectorRule>() {
			{
				add(new SelectorRule("%s", "ul.zvui-accordion-item_data>li", ""));
			}
		});
		specs.getKey().add(new SelectorRule("%s", "span.zvui-accordion-item_data_key", ""));
		specs.getValue().add(new SelectorRule("%s", "span[class^=z-vegas-ui_text z-vegas-ui_text-standard]", ""));
		pd.setSpecs(specs);
		return pd;
	}

	/**
	 * Two container selectors cover the older catalogItemsListParent list and the
	 * catalogArticlesList layout. Ids come from the href of one of three anchor classes.
	 */
	private static ProductListMTO createProductList() {
		ProductListMTO pl = new ProductListMTO(new ArrayList<SelectorRule>() {
			{
				add(new SelectorRule("%s", "ul#catalogItemsListParent>li", ""));
				add(new SelectorRule("%s", "ul[class^=catalogArticlesList]>li.catalogArticlesList_item", ""));
			}
		});
		pl.getId().add(new SelectorRule("%s", "a.productBox@href", ""));
		pl.getId().add(new SelectorRule("%s", "a.catalogArticlesList_imageBox@href", ""));
		pl.getId().add(new SelectorRule("%s", "a.catalogArticlesList_productBox@href", ""));
		pl.getTitle().add(new SelectorRule("%s", "em", ""));
		// [class$=...] is a CSS suffix match on the whole class attribute string, so the wanted
		// class has to come last in it.
		pl.getTitle().add(new SelectorRule("%s", "div[class$=articleName]", ""));
		pl.getSubTitle().add(new SelectorRule("%s", "b", ""));
		pl.getSubTitle().add(new SelectorRule("%s", "div[class$=brandName]", ""));
		pl.getListPrice().add(
				new SelectorRule("%s", "span.priceBox>span[class$=oldPrice]", ""));
		pl.getListPrice().add(
				new SelectorRule("%s", "div[class$=price-old]", ""));
		
		// The special-price selectors sit ahead of the plain-price ones in each layout's group.
		pl.getPrice().add(
				new SelectorRule("%s", "span.priceBox>span[class$=specialPrice]", ""));
		pl.getPrice().add(
				new SelectorRule("%s", "span.priceBox>span.price", ""));
		pl.getPrice().add(
				new SelectorRule("%s", "div[class$=specialPrice]", ""));
		pl.getPrice().add(
				new SelectorRule("%s", "div[class^=catalogArticlesList_price]", ""));
		
		pl.getImageUrl().add(new SelectorRule("%s", "img@src", ""));
		// The page link right after the current-page marker; a non-empty result alone makes the
		// factory build a next-page URL, so the last page, which has no such link, gets none.
		pl.getHasNextPage()
				.add(new SelectorRule("%s",
						"span[class=catalogPagination_page catalogPagination_page-current]+a", ""));
		return pl;
	}

	private static RefinementGroupMTO createRefinementLinks() {

		RefinementGroupMTO refinementLinks = new RefinementGroupMTO(new ArrayList<SelectorRule>() {

		});
		return refinementLinks;
	}

	/**
	 * One group is built per filter dropdown, named from its header label. Each list item inside
	 * the group is an option, named from the anchor's data-f attribute or its text, with the href
	 * as its id.
	 */
	private static RefinementGroupMTO createRefinements() {

		RefinementGroupMTO refinementGroup = new RefinementGroupMTO(new ArrayList<SelectorRule>() {
			{
				add(new SelectorRule("%s", "div.filterDrop div[class^=cFilter zFilter]", ""));
			}
		});
		refinementGroup.getName().add(new SelectorRule("%s", "div[class*=fHead] span.fLabel", ""));

		RefinementMTO refinement = new RefinementMTO(new ArrayList<SelectorRule>() {
			{
				add(new SelectorRule("%s", "div.filterBox ul.content>li", ""));
			}
		});
		refinement.getName().add(new SelectorRule("%s", "a@data-f", ""));
		refinement.getName().add(new SelectorRule("%s", "a", ""));
		refinement.getId().add(new SelectorRule("%s", "a@href", ""));
		refinementGroup.setRefinement(refinement);

		// A price range filter reads its bounds from the slider input's data-minvalue and
		// data-maxvalue attributes and stores a URL template beside them.
		MaxMinRefinementMTO maxMinRefinement = new MaxMinRefinementMTO(new ArrayList<SelectorRule>() {
			{
				add(new SelectorRule("%s", "div.filterBox div.content", ""));
			}
		});
		maxMinRefinement.getMinValue().add(new SelectorRule("%s", "input[type=slider]@data-minvalue", ""));
		maxMinRefinement.getMaxValue().add(new SelectorRule("%s", "input[type=slider]@data-maxvalue", ""));
		maxMinRefinement.setUrlTemplate("https://www.zalando.nl?price_from=TABDIIIIL&price_to=TABDIIIIL");
		refinementGroup.setMaxMinRefinementMto(maxMinRefinement);
		
		return refinementGroup;
	}

	/**
	 * MODE holds twelve label-to-URL entries, the same pairs as createShops, so a change to one
	 * list is not reflected in the other. SPORT_VRIJETIJD holds three sport-clothing sections.
	 */
	private static List<ShopCategory> createShopCategories() {

		List<ShopCategory> categories = new ArrayList<>();

		ShopCategory cat = new ShopCategory(ShopCategory.Category.MODE);
		categories.add(cat);
		cat.getIdNameMap().put("Dames: kleding", "https://www.zalando.nl/dameskleding/");
		cat.getIdNameMap().put("Dames: Schoenen", "https://www.zalando.nl/damesschoenen/");
		cat.getIdNameMap().put("Dames: Accessoires", "https://www.zalando.nl/tassen-accessoires/");
		cat.getIdNameMap().put("Dames: Outlet", "https://www.zalando.nl/outlet-dames/?order=sale");
		cat.getIdNameMap().put("Heren: Kleding", "https://www.zalando.nl/herenkleding/");
		cat.getIdNameMap().put("Heren: Schoenen", "https://www.zalando.nl/herenschoenen/");
		cat.getIdNameMap().put("Heren: Accessoires", "https://www.zalando.nl/heren-accessoires/");
		cat.getIdNameMap().put("Heren: Outlet", "https://www.zalando.nl/outlet-heren/?order=sale");
		cat.getIdNameMap().put("Kinderen: Kleding", "https://www.zalando.nl/kinderkleding/");
		cat.getIdNameMap().put("Kinderen: Schoenen", "https://www.zalando.nl/kinderschoenen/");
		cat.getIdNameMap().put("Kinderen: Accessoires", "https://www.zalando.nl/kinderaccessoires/");
		cat.getIdNameMap().put("Kinderen: Outlet", "https://www.zalando.nl/outlet-kinderen/?order=sale");

		cat = new ShopCategory(ShopCategory.Category.SPORT_VRIJETIJD);
		categories.add(cat);
		cat.getIdNameMap().put("Dames", "https://www.zalando.nl/sportkleding/");
		cat.getIdNameMap().put("Heren", "https://www.zalando.nl/sportkleding-heren/");
		cat.getIdNameMap().put("Kinderen", "https://www.zalando.nl/sportkleding-kinderen/");

		
		return categories;
	}

	/**
	 * A LinkedHashMap keeps these twelve entries in insertion order for whoever iterates the shop
	 * list; the double-brace form creates an anonymous subclass to fill it inline.
	 */
	private static Map<String, String> createShops() {
		return new LinkedHashMap<String, String>() {
			{
				put("Dames: kleding", "https://www.zalando.nl/dameskleding/");
				put("Dames: Schoenen", "https://www.zalando.nl/damesschoenen/");
				put("Dames: Accessoires", "https://www.zalando.nl/tassen-accessoires/");
				put("Dames: Outlet", "https://www.zalando.nl/outlet-dames/?order=sale");
				put("Heren: Kleding", "https://www.zalando.nl/herenkleding/");
				put("Heren: Schoenen", "https://www.zalando.nl/herenschoenen/");
				put("Heren: Accessoires", "https://www.zalando.nl/heren-accessoires/");
				put("Heren: Outlet", "https://www.zalando.nl/outlet-heren/?order=sale");
				put("Kinderen: Kleding", "https://www.zalando.nl/kinderkleding/");
				put("Kinderen: Schoenen", "https://www.zalando.nl/kinderschoenen/");
				put("Kinderen: Accessoires", "https://www.zalando.nl/kinderaccessoires/");
				put("Kinderen: Outlet", "https://www.zalando.nl/outlet-kinderen/?order=sale");
			}
		};
	}

	/**
	 * Each option of the order select becomes one sort choice: its id is the data-url attribute,
	 * its name is the option text, and the selected attribute marks the active choice.
	 */
	private static RefinementMTO createSorting() {
		RefinementMTO sorting = new RefinementMTO(new ArrayList<SelectorRule>() {
			{
				add(new SelectorRule("%s", "select[name=order]>option", ""));
			}
		});
		sorting.getId().add(new SelectorRule("%s", "option@data-url", ""));
		sorting.getName().add(new SelectorRule("%s", "option", ""));
		sorting.getIsSelected().add(new SelectorRule("%s", "option@selected", ""));

		return sorting;
	}
	
	
	public static void main(String [] args){
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String json = gson.toJson(mto);
	
		System.out.println(json);
	}
}
