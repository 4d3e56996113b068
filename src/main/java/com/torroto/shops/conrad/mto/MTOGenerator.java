/*
 * Builds the complete Conrad configuration, an MTO holding a PageMTO, in a static initializer, and
 * main prints it as JSON with Gson. The initializer first sets shop-level values, such as test
 * URLs, a prefilled cookie, parsable pages, priority, user agent, shop categories, search,
 * checkout and basket URLs, and menu items. It then adds each selector group to the shared page,
 * attaching the page to the MTO last. Because all of this runs at class load, mto is fully built
 * before main or any other class can read it.
 */
package com.torroto.shops.conrad.mto;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torroto.diagnose.TestInput;
import com.torroto.jsoupselector.selector.SelectorRule;
import com.torroto.model.PrefilledCookies;
import com.torroto.mto.MaxMinRefinementMTO;
import com.torroto.mto.RefinementGroupMTO;
import com.torroto.mto.ShopCategory;
import com.torroto.mto.SpecsMTO;

import java.util.ArrayList;
import java.util.List;

public class MTOGenerator {
		
	/**
	 * Scratch page that the initializer fills; it becomes reachable only through mto once setPage
	 * runs at the end.
	 */
	private static PageMTO page ;
	/**
	 * Public and mutable, so any code that changes it changes the configuration that main
	 * serializes.
	 */
	public static MTO mto ;

	static {
		page = new PageMTO() ;
	 	mto = new MTO() ;
	 	
	 	List<TestInput> testInput = new ArrayList<TestInput>();

	 	// The same navigation-tree URL appears again in setRootUrl below, so a change here should
	 	// also be made there.
	 	String rootUrl = "https://www.conrad.nl/nl/jcr:content/headerPar/header/navigation.tree.html";
	 	testInput.add(new TestInput(TestInput.TestType.Category,rootUrl));
		testInput.add(new TestInput(TestInput.TestType.Category,"https://www.conrad.nl/nl/led-tvs-o1910180.html"));
		testInput.add(new TestInput(TestInput.TestType.ProductDetail,"https://www.conrad.nl/nl/finlux-32-inch-led-tv-dvb-t-dvb-c-dvb-s-hd-ready-ci-energielabel-a-32flz274s-1384508.html"));
		testInput.add(new TestInput(TestInput.TestType.ListResult,"https://www.conrad.nl/nl/home-cinema-sets-o1310135.html"));
		testInput.add(new TestInput(TestInput.TestType.SearchResult,"https://www.conrad.nl/nl/Search.html?search=htc+one"));
	 	
	 	mto.getPrefilledCookies().add(new PrefilledCookies("www.conrad.nl", "conradCookieLaw", "true"));
	 	mto.getTestInput().addAll(testInput);

	 	List<String> parsablePages = mto.getParsablePages();
	 	parsablePages.add("https://www.conrad.nl/nl/");
	 	mto.setPrio(4);
	 	String userAgent = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36" ;
	 	mto.setUserAgent(userAgent);
	 	// createShopCategories runs inside this initializer, so it must not read mto or page.
	 	mto.getShopCategories().addAll(createShopCategories()) ;
	 	mto.setSearchUrl("https://www.conrad.nl/nl/search.html?search=%s");
	 	mto.setCheckoutConfirmUrl("/nl/checkout/orderprocessCCAccepted.html") ;
	 	// This path, like the checkout confirmation path above, is relative, unlike the absolute
	 	// URLs around it.
	 	mto.getOpenPageUrl().add("/nl/Search.html") ;
	 	mto.setRootUrl("https://www.conrad.nl/nl/jcr:content/headerPar/header/navigation.tree.html") ;
	 	
	 	mto.setBasketUrl("https://www.conrad.nl/nl/cart.html");
	 	// Reads the basket URL back from mto, so setBasketUrl must stay above this line, or the
	 	// menu entry maps to null.
	 	mto.getMenuItems().put("Winkelwagentje", mto.getBasketUrl());
	 	mto.getMenuItems().put("Verlanglijst", "https://www.conrad.nl/nl/account/wishlist.html");
	 	mto.getMenuItems().put("Mijn bestellingen", "https://www.conrad.nl/nl/account/orders.html");
	 	mto.getMenuItems().put("Mijn account", "https://www.conrad.nl/nl/account.html");
	 	mto.getMenuItems().put("Klantenservice", "https://www.conrad.nl/nl/service.html");

	 	page.getTitle().add(new SelectorRule("%s", new String[] {"title"}, null)) ;
	 	// Stored on the page; MTO.getClickUrl returns this value.
	 	page.setClickUrl("http://www.conrad-electronic.nl/tt/?tt=AFFILIATE_ID&r=%s") ;
	 	page.getNextPage().add(new SelectorRule("%s", "a[class=next active]@href", "")) ;
	 	
	 	// The product detail page reuses the ProductListMTO type, rooted at div.main-holder, and
	 	// its field rules are added below.
	 	List<SelectorRule> rootList = new ArrayList<SelectorRule>(1);
  	 	rootList.add(new SelectorRule("%s", "div.main-holder","")) ;
	 	ProductListMTO productDetailMTO = new ProductListMTO(rootList);
	 	productDetailMTO.getTitle().add(new SelectorRule("%s","h1.ccpProductDetail__title__text","")) ;
	 	
	 	productDetailMTO.getPrice().add(new SelectorRule("%s", "div.ccpProductDetailInfo__cell__price__default","")) ;
	 	productDetailMTO.getListPrice().add(new SelectorRule("%s", "div.ccpProductDetailInfo__cell__price__old__value","")) ;

      // Two alternative image rules are registered in this order, one for the itemprop image and
      // one for the slideshow image.
      productDetailMTO.getImageUrl().add(new SelectorRule("%s", "img[itemprop=image]@src","")) ;
      productDetailMTO.getImageUrl().add(new SelectorRule("%s", "img.ccpProductDetailSlideshow__main__slideset__list__item__wrapper__image__src@data-src","")) ;
      
      productDetailMTO.getDescription().add(new SelectorRule("%s", "div#description>section","")) ;
      
      productDetailMTO.getAvailability().add(new SelectorRule("%s", "div.ccpProductDetailInfo__cell__availability>div[class^=order-status-available]","")) ;
      
      // Double-brace initialization: the root rule list is an anonymous ArrayList subclass holding
      // the tech-data list selector.
      SpecsMTO specs = new SpecsMTO(new ArrayList<SelectorRule>() {{
    	  add( new SelectorRule("%s","dl.tech-data__list","")) ;
      }}) ;
      
      // each spec is a term/definition pair
      specs.getKey().add( new SelectorRule("%s","dt.tech-data__list__term","")) ;
      // Keys and values are selected separately as dt and dd elements inside each tech-data list.
      specs.getValue().add( new SelectorRule("%s","dd.tech-data__list__definition","")) ;

      productDetailMTO.setSpecs(specs);
      page.setProductDetail(productDetailMTO);
	 	
	 	List<SelectorRule> categoriesSelector = new ArrayList<SelectorRule>(1);
        // Six root rules, from plaza links through tree-navigation levels ordered deepest to
        // shallowest; the last rule alone would also match the deeper links.
        categoriesSelector.add(new SelectorRule("%s", "content#plazalinks>a", ""));
	 	categoriesSelector.add(new SelectorRule("%s", "ul[class=slide submenu categorynav]>li>a", ""));
	 	categoriesSelector.add(new SelectorRule("%s", "div.slide>ul[class=ccpTreenav__list]  ul[class=ccpTreenav__list]  ul[class=ccpTreenav__list]  ul[class=ccpTreenav__list]>li>a", ""));
	 	categoriesSelector.add(new SelectorRule("%s", "div.slide>ul[class=ccpTreenav__list]  ul[class=ccpTreenav__list]  ul[class=ccpTreenav__list]>li>a", ""));
	 	categoriesSelector.add(new SelectorRule("%s", "div.slide>ul[class=ccpTreenav__list]  ul[class=ccpTreenav__list]>li>a", ""));
	 	categoriesSelector.add(new SelectorRule("%s", "ul[class=ccpTreenav__list]>li>a", ""));

	 
	 	// Two id rules and three name rules; the plaza-link variants sit beside the generic
	 	// anchor, product-title and span forms.
	 	CategoryMTO categoriesMTO = new CategoryMTO(categoriesSelector);
        categoriesMTO.getId().add(new SelectorRule("%s",new String[] {"a.plazalink@href"},null)) ;
        categoriesMTO.getName().add(new SelectorRule("a.plazalink")) ;
        categoriesMTO.getId().add(new SelectorRule("%s",new String[] {"a@href"},null)) ;
        categoriesMTO.getName().add(new SelectorRule("div[class=product-title]"));
        categoriesMTO.getName().add(new SelectorRule("a>span")) ;

        page.setCategories(categoriesMTO);

        List<SelectorRule> productRootSelector = new ArrayList<SelectorRule>(1);
        // Each li of the product list is one product root; the field rules below are registered on
        // this product-list configuration.
        productRootSelector.add(new SelectorRule("%s", "ul.ccpProductList>li","")) ;
	 	ProductListMTO productListMTO = new ProductListMTO(productRootSelector);

        productListMTO.getTitle().add(new SelectorRule("%s", "a.ccpProductListItem__title","")) ;
        // The product id is taken from the same title link's href that supplies the title.
        productListMTO.getId().add(new SelectorRule("%s", "a.ccpProductListItem__title@href","")) ;
          productListMTO.getAvailability().add(new SelectorRule("%s", "div.ccpAvailability__title","")) ;
      
         productListMTO.getPrice().add(new SelectorRule("%s", "div.ccpProductListItem__info__price__item__default","")) ;
         
      productListMTO.getListPrice().add(new SelectorRule("%s", "div.ccpProductListItem__info__price__item__old","")) ;

      productListMTO.getImageUrl().add(new SelectorRule("%s", "img.ccpProductListItem__image@src","")) ;

      // star rating is taken from the number in the rating element's class
      productListMTO.getRating().add(new SelectorRule("%s", "div[class^=ccpRating]@class","([0-9]+)")) ;
	 	
      page.setProducts(productListMTO);
      
      List<SelectorRule> sortSelector = new ArrayList<SelectorRule>(1);
      sortSelector.add(new SelectorRule("%s", "select[name=sort]>option","")) ;
	 	CategoryMTO sortMTO = new CategoryMTO(sortSelector);
	 	// Unlike the plain %s used elsewhere, this id format wraps the option value as sort=%s.
	 	sortMTO.getId().add(new SelectorRule("sort=%s","option@value","")) ;
	 	sortMTO.getName().add(new SelectorRule("option")) ;
	 	// The selected flag comes from the option's selected attribute.
	 	sortMTO.getIsSelected().add(new SelectorRule("option@selected")) ;
        page.setSorting(sortMTO);

	 	List<SelectorRule> refinementsSelector = new ArrayList<SelectorRule>(1);
	 	// Each slide-box inside the sidebar's search facet section is one refinement group, named
	 	// by its opener link.
	 	refinementsSelector.add(new SelectorRule("%s", "aside.sidebar>div[class=searchfacet section] div[class^=slide-box]","")) ;
		RefinementGroupMTO groupMTO = new RefinementGroupMTO(refinementsSelector);
	 	
		groupMTO.getName().add(new SelectorRule("%s", "a[class=opener]","")) ;
		 List<SelectorRule> refinementSelector = new ArrayList<SelectorRule>(1);
		 // Within a group, each ul>li is one refinement, named by the label inside its link and
		 // identified by the link's href.
		 refinementSelector.add(new SelectorRule("%s", "ul>li", ""));
		
	 	 CategoryMTO refinementMTO = new CategoryMTO(refinementSelector);
	 	 refinementMTO.getName().add(new SelectorRule("%s","a label","")) ;
	 	 refinementMTO.getId().add(new SelectorRule("a@href")) ;
	 	 groupMTO.setRefinement(refinementMTO);


	 	 // A price range refinement whose minimum and maximum come from two data attributes on the
	 	 // slider bar.
	 	 MaxMinRefinementMTO maxMinRefinement = new MaxMinRefinementMTO(new ArrayList<SelectorRule>() {{
	 		 add(new SelectorRule("%s", "div[class=sliderbar-inner]", ""));
 		 }});

	 maxMinRefinement.getMinValue().add(new SelectorRule("%s","div.sliderbar-inner@data-pricerange-slider-cmin","")); 
	 maxMinRefinement.getMaxValue().add(new SelectorRule("%s","div.sliderbar-inner@data-pricerange-slider-cmax","")); 

	 maxMinRefinement.setUrlTemplate("https://www.conrad.nl?priceMin=TABDIIIIL&priceMax=TABDIIIIL");
	 groupMTO.setMaxMinRefinementMto(maxMinRefinement);
	 page.setRefinements(groupMTO) ;

	 // Attached last, so the page is complete before anything can reach it through mto, and
	 // MTO.getClickUrl works from here on.
	 mto.setPage(page);
	}
	
	/**
	 * Returns one ELECTRONICA category whose map has the two labels as keys and their URLs as
	 * values.
	 */
	private static List<ShopCategory> createShopCategories() {
		List<ShopCategory> categories = new ArrayList<ShopCategory>() ;
		
		ShopCategory cat = new ShopCategory(ShopCategory.Category.ELECTRONICA) ;
		categories.add(cat) ;
		cat.getIdNameMap().put("Electronica","https://www.conrad.nl/") ;
		cat.getIdNameMap().put("Smartphones","https://www.conrad.nl/nl/mobiele-telefoon-c14750.html") ;

		return categories;
	}

    public static void main(String[] args) {
    	// disableHtmlEscaping keeps characters such as = and & in the URLs literal in the JSON
    	// instead of escaping them.
    	Gson gson = new GsonBuilder().disableHtmlEscaping().create() ;
    	String json = gson.toJson(mto);
    	System.out.println(json);
    }

}
