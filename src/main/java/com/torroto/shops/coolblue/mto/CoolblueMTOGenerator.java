/*
 * Builds one static scraping configuration for a single web shop when the class loads. It holds
 * sample test URLs by page type, search and click URL templates, a preset cookie, menu links, shop
 * categories and per-page selector rules. The static block sets the top-level values, then creates
 * a PageMTO, passes it to the configuration and fills it through private factory methods, one per
 * page area. Each factory adds its container rules first and then its field rules for id, name,
 * price and the like. main prints the finished configuration as JSON.
 */
package com.torroto.shops.coolblue.mto;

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
import com.torroto.mto.ShopMTO;
import com.torroto.mto.SpecsMTO;

import java.util.ArrayList;
import java.util.List;

public class CoolblueMTOGenerator {
    /**
     * The field initializer comes before the static block in the source, so it runs first and the
     * block can mutate this object in place. The field is public, static and not final, so any
     * class can read or replace it.
     */
    public static CoolblueMTO mto = new CoolblueMTO();
    static {
        // Seven samples, each pairing a page type with a URL: two Category, one ProductDetail,
        // three ListResult and one SearchResult. They are gathered in a local list and appended in
        // a single addAll call.
        List<TestInput> list = new ArrayList<>();
        list.add(new TestInput(TestInput.TestType.Category,"http://www.coolblue.nl/ons-assortiment"));
        list.add(new TestInput(TestInput.TestType.Category,
                "http://www.tvstore.nl/category/192944/tv-accessoires.html?_ga=1.155744825.301248845.1417096042"));
        list.add(new TestInput(TestInput.TestType.ProductDetail,"http://www.pdashop.nl/product/713062/apple-iphone-7-32-gb-zwart.html"));
        list.add(new TestInput(TestInput.TestType.ListResult,
                "http://www.tvstore.nl/category/192700/tv-beugel-kopen.html"));
        list.add(new TestInput(TestInput.TestType.ListResult,
                "http://www.boormachinestore.nl/category/101479/accuboormachines.html?_ga=1.123059849.301248845.1417096042"));
        list.add(new TestInput(TestInput.TestType.ListResult,
                "http://www.pdashop.nl/category/4214/smartphones.html?6858=91890&90226=70989"));
        list.add(new TestInput(TestInput.TestType.SearchResult,"http://www.coolblue.nl/zoeken?query=nexus+6p"));
        mto.getTestInput().addAll(list);

        mto.setPrio(2);
        mto.setCheckoutConfirmUrl("/bestellen/bedankt");
        // The search and click templates each have exactly one %s slot: in the search template it
        // is the query parameter value, in the click template it follows destination:.
        mto.setSearchUrl("https://www.coolblue.nl/zoeken?query=%s");
        mto.setClickUrl("http://prf.hn/click/camref:YOUR_CAMREF/destination:%s");
        // One preset cookie, given as host, cookie name and value.
        mto.getPrefilledCookies().add(new PrefilledCookies("www.coolblue.nl","CookieBar","1"));
        mto.getParsablePages().add("/product/");
        //add site level rules
        PageMTO page = new PageMTO();
        // From here on the page is filled through the local variable page, and each factory below
        // returns a fresh object for one page area.
        mto.setPage(page);

        // Five menu entries, each mapping a display label to a cart, order, return, account or
        // service URL.
        mto.getMenuItems().put("Winkelwagentje","http://www.coolblue.nl/winkelmandje");
        mto.getMenuItems().put("Mijn bestellingen","https://www.coolblue.nl/mijn-coolblue-account/orderoverzicht");
        mto.getMenuItems().put("Mijn Retouren","https://www.coolblue.nl/mijn-coolblue-account/retourenoverzicht");
        mto.getMenuItems().put("Mijn account","https://www.coolblue.nl/mijn-coolblue-account");
        mto.getMenuItems().put("Klantenservice","https://www.coolblue.nl/klantenservice");
        // The same catalog page serves as the first Category test input, as the Electronica
        // category URL and as the base of the shop ids and links built further down.
        mto.setShops("http://www.coolblue.nl/ons-assortiment");
        // createShopCategories returns a new list, and its entries are appended after whatever the
        // configuration already holds.
        mto.getShopCategories().addAll(createShopCategories());

        page.setShop(createShops());
        page.getShopLinks().addAll(createSingleShops());
        page.setCategoryShop(createCategoryShop());
        page.setProductList(createProductList());
        page.setProductDetail(createProductDetail());
        page.setRefinements(createRefinements());
        page.setRefinementLinks(createRefinementLinks());
        page.setAccessories(createAccessories());
        page.setSorting(createSorting());
        // There are two next-page rules: the first reads the href of a link marked rel=next, and
        // the second puts the search path in front of its %s slot and uses the three-argument
        // form.
        page.getNextPage().add(new SelectorRule("a[rel=next]@href"));
        page.getNextPage().add(new SelectorRule("/zoeken%s", "a[class=pagination__content js-next]@href", ""));
    }

    /**
     * Builds the accessory refinement from two container rules plus id and name rules. The id list
     * gets the array-form rule first and the plain a@href rule last, with both name rules added in
     * between. Each list keeps the order of its add calls.
     */
    private static RefinementMTO createAccessories() {
        RefinementMTO refinementMTO = new RefinementMTO(
                new ArrayList<SelectorRule>() {
                    {
                        add(new SelectorRule("%s", "content#plazalinks>a", ""));
                        add(new SelectorRule("%s", "ul[class^=navigationPage]>li", ""));
                    }
                });
        // This constructor form takes a String array of selectors and null as its third argument,
        // unlike the empty string that most three-argument rules here pass.
        refinementMTO.getId().add(new SelectorRule("%s", new String[]{"a.plazalink@href"}, null));

        refinementMTO.getName().add(new SelectorRule("a.plazalink"));
        refinementMTO.getName().add(new SelectorRule("%s", "a", ""));

        refinementMTO.getId().add(new SelectorRule("%s", "a@href", ""));
        return refinementMTO;
    }

    /**
     * Category-shop refinement with two container rules. Each id rule has a name rule on the same
     * anchor: a.facetAction for one and li>a for the other.
     */
    private static RefinementMTO createCategoryShop() {
        ArrayList<SelectorRule> rules = new ArrayList<SelectorRule>() {
            {
                add(new SelectorRule("ul[class^=category-navigation-group--menu]>li"));
                add(new SelectorRule("%s", "ul#facetpresentation>li", ""));
            }
        };
        RefinementMTO categoryShop = new RefinementMTO(rules);
        categoryShop.getId().add(new SelectorRule("%s", "a[class=facetAction]@href", ""));
        // This is the only id rule here whose template puts the catalog page URL in front of the
        // %s slot, and it is built with the two-argument form.
        categoryShop.getId().add(new SelectorRule("http://www.coolblue.nl/ons-assortiment%s", "li>a@href"));

        categoryShop.getName().add(new SelectorRule("a[class=facetAction]"));
        categoryShop.getName().add(new SelectorRule("li>a"));
        return categoryShop;
    }

    /**
     * Product-detail rules: two container rules, then a rule list for each of title, rating,
     * image, availability, price, list price, description and accessories, and a nested specs
     * block.
     */
    private static ProductDetailMTO createProductDetail() {
        ProductDetailMTO productDetail = new ProductDetailMTO(
                new ArrayList<SelectorRule>() {
                    {
                        add(new SelectorRule("div.product-page"));
                        add(new SelectorRule("%s", "div.product_container", ""));
                    }
                });
        productDetail.getTitle().add(new SelectorRule("span.js-product-name"));
        productDetail.getRating().add(new SelectorRule("div[class=productHeader] span[class^=reviewRatingStars]>meter@value"));
        productDetail.getRating().add(new SelectorRule("%s", "meta[itemprop=ratingValue]@content", ""));
        productDetail.getRating().add(new SelectorRule("%s", "div.product-overview span.rating-stars--meter>meter@value", ""));
        // The pattern (.*)\? matches up to the last question mark, and group 1 holds the text
        // before it. For example, a.jpg?w=100 gives group 1 as a.jpg. All four image rules use the
        // same pattern.
        productDetail.getImageUrl().add(new SelectorRule("%s", "img[class^=media-gallery--thumbnail-image]@src", "(.*)\\?"));
        productDetail.getImageUrl().add(new SelectorRule("%s", "ul[class=thumbnails]>li img@data-img-large", "(.*)\\?"));
        productDetail.getImageUrl().add(new SelectorRule("%s", "div[class^=media-main-image] img.image@src", "(.*)\\?"));
        productDetail.getImageUrl().add(new SelectorRule("%s", "div.currentImage img[class$=image]@src", "(.*)\\?"));

        productDetail.getAvailability().add(new SelectorRule("%s", "strong[class^=availability-state--title]", ""));
        productDetail.getAvailability().add(new SelectorRule("%s", "div#product_assortmentstate p[class=assortmentstate]", ""));

        // There are three price rules and two list-price rules. The last rule of each targets the
        // same dt total price element: list-price-to for the price and list-price-from for the
        // former price.
        productDetail.getPrice().add(new SelectorRule("%s", "strong[class=sales-price--current]", ""));
        productDetail.getPrice().add(new SelectorRule("%s", "span[class=price-amount] strong", ""));
        productDetail.getPrice().add(new SelectorRule("%s", "dt[class=total price] span[class=list-price-to]", ""));

        productDetail.getListPrice().add(new SelectorRule("span[class=sales-price--former]"));
        productDetail.getListPrice().add(new SelectorRule("dt[class=total price] span[class=list-price-from]"));

        // The selectors overlap: any element whose class starts with product-description--content
        // also starts with product-description, so it matches the second rule as well as the
        // third.
        productDetail.getDescription().add(new SelectorRule("%s", "div[class^=description]", ""));
        productDetail.getDescription().add(new SelectorRule("%s", "div[class^=product-description]", ""));
        productDetail.getDescription().add(new SelectorRule("%s", "div[class^=product-description--content]", ""));


        // Both accessory rules read an href attribute from an anchor.
        productDetail.getAccessories().add(new SelectorRule("span[class^=accessories-link]>a@href"));
        productDetail.getAccessories().add(new SelectorRule("%s", "li[class=accessory-categories--all]>a@href", ""));

        // The spec containers match dl blocks or table rows, and key and value rules pick the
        // title and spec cells inside them. The key list gets three rules and the value list two.
        SpecsMTO specs = new SpecsMTO(
                new ArrayList<SelectorRule>() {
                    {
                        add(new SelectorRule("div[class=product-specs] dl"));
                        add(new SelectorRule("%s", "div[id=product_specifications] table tr", ""));
                    }
                });
        specs.getKey().add(new SelectorRule("*[class=product-specs--item-title]"));
        specs.getKey().add(new SelectorRule("%s", "*[class=table_spectable_spec_title]", ""));
        specs.getKey().add(new SelectorRule("%s", "*[class=table_spectable_spec] span", ""));
        specs.getValue().add(new SelectorRule("*[class=product-specs--item-spec]"));
        specs.getValue().add(new SelectorRule("*[class^=table_spectable_specdescription]"));
        productDetail.setSpecs(specs);
        return productDetail;
    }

    /**
     * Six container rules, then rule lists for id, title, stamp text, availability, image, list
     * price, price and rating. Additions are not grouped by field: the id, title, list-price,
     * price, availability and image lists each get more rules later in the method. Each list's
     * final order is the order of the add calls, ending with five id, five title, five price, four
     * availability, six image and three list-price rules.
     */
    private static ProductListMTO createProductList() {
        ProductListMTO productList = new ProductListMTO(
                new ArrayList<SelectorRule>() {
                    {
                        add(new SelectorRule("%s", "div[class*=productlist_item]", ""));
                        add(new SelectorRule("%s", "div[id^=product_]", ""));
                        add(new SelectorRule("div[class=product-items--item]"));
                        add(new SelectorRule("ul[class^=product-list-columns]>li"));
                        add(new SelectorRule("%s", "div.filtered-search__results div[class=product js-product]", ""));
                        add(new SelectorRule("div[class^=catalog-page--results product-item-list] div[class^=product-item-list--item]"));
                    }
                });
        productList.getId().add(new SelectorRule("a.product-list-item--title-link@href"));
        productList.getId().add(new SelectorRule("h4.product-items--title>a@href"));
        productList.getId().add(new SelectorRule("%s", "h2>a@href", ""));
        productList.getId().add(new SelectorRule("%s", "h4>a@href", ""));

        productList.getTitle().add(new SelectorRule("a.product-list-item--title-link"));
        productList.getTitle().add(new SelectorRule("h4.product-items--title>a"));
        productList.getTitle().add(new SelectorRule("%s", "h2>a", ""));
        productList.getTitle().add(new SelectorRule("%s", "h4>a", ""));

        productList.getStampText().add(new SelectorRule("%s", "img.product-list-item--promoicon@alt", ""));

        productList.getAvailability().add(new SelectorRule("div[class^=product-list-item--assortment-state]"));
        productList.getAvailability().add(new SelectorRule("div.availability-state"));
        productList.getAvailability().add(new SelectorRule("%s", "p.assortmentstate span[class$=state2]", ""));

        productList.getImageUrl().add(new SelectorRule("img[class^=product-list-item--image]@data-src"));
        productList.getImageUrl().add(new SelectorRule("img[class^=product-items--image]@data-src"));
        productList.getImageUrl().add(new SelectorRule("img[class=product-image]@src"));
        productList.getImageUrl().add(new SelectorRule("img[class^=product-image]@data-src"));
        productList.getImageUrl().add(new SelectorRule("%s", "img[class=photo]@src", ""));

        productList.getListPrice().add(new SelectorRule("div[class=product-list-item--priceinformation]>span[class=product-list-item--price--former]"));
        productList.getListPrice().add(new SelectorRule("div.product-item--price span[class=sales-price--former]"));
        // These join lists filled above: a.product__title@href becomes the fifth id rule and
        // a.product__title the fifth title rule, after the h4>a entries.
        productList.getId().add(new SelectorRule("%s", "a.product__title@href", ""));
        productList.getTitle().add(new SelectorRule("a.product__title"));
        productList.getListPrice().add(new SelectorRule("%s", "span[class=product__sales-price-former]", ""));
        productList.getPrice().add(new SelectorRule("%s", "strong[class=product__sales-price]", ""));

        // The price list already holds the product__sales-price rule, so these four become price
        // rules two to five.
        productList.getPrice().add(new SelectorRule("div[class=product-list-item--priceinformation]>strong.product-list-item--price"));
        productList.getPrice().add(new SelectorRule("div.product-item--price strong.sales-price--current"));
        productList.getPrice().add(new SelectorRule("%s", "span.productlist_item_order_price", ""));
        productList.getPrice().add(new SelectorRule("%s", "span.productlist_item_3column_order_price", ""));
        productList.getAvailability().add(new SelectorRule("%s", "strong[class=availability-state availability-state--on-stock]", ""));
        productList.getImageUrl().add(new SelectorRule("%s", "img.product__image@src", ""));

        productList.getRating().add(new SelectorRule("span.reviewRatingStars>meter@value"));
        productList.getRating().add(new SelectorRule("span.rating-stars--meter>meter@value"));
        productList.getRating().add(new SelectorRule("%s", "span[class^=reviewRatingStars]>meter@value", ""));
        return productList;
    }

    /**
     * Refinement groups presented as links: two group container rules, four group-name rules and a
     * nested refinement for the items. Each item reads its name with the a selector and its id
     * with a@href.
     */
    private static RefinementGroupMTO createRefinementLinks() {
        RefinementGroupMTO refinementLinks = new RefinementGroupMTO(
                new ArrayList<SelectorRule>() {
                    {
                        add(new SelectorRule("%s", "div.filters div.filters--group", ""));
                        add(new SelectorRule("%s", "ul.navigation>li", ""));
                    }
                });

        refinementLinks.getName().add(new SelectorRule("%s", "h5.filters--label", ""));
        refinementLinks.getName().add(new SelectorRule("%s", "span.title", ""));
        refinementLinks.getName().add(new SelectorRule("a.subTitle"));
        refinementLinks.getName().add(new SelectorRule("%s", "h3[class*=specificationFilterHeading]", ""));

        RefinementMTO refinement = new RefinementMTO(
                new ArrayList<SelectorRule>() {
                    {
                        add(new SelectorRule("%s", "ul.filters--list>li", ""));
                        add(new SelectorRule("%s", "li>ul>li", ""));
                    }
                });

        refinement.getName().add(new SelectorRule("%s", "a", ""));
        refinement.getId().add(new SelectorRule("a@href"));
        refinementLinks.setRefinement(refinement);
        return refinementLinks;
    }

    /**
     * Refinement groups inside filter forms: group containers, two group-name rules and a nested
     * refinement for each option. An option's id is built from its input element, and its selected
     * state is read from the input's checked attribute.
     */
    private static RefinementGroupMTO createRefinements() {
        RefinementGroupMTO refinements = new RefinementGroupMTO(
                new ArrayList<SelectorRule>() {
                    {
                        add(new SelectorRule("%s", "form#specfilterform div[class*=specification_group]", ""));
                        add(new SelectorRule("form[class^=filters] fieldset[class^=filters--group]"));
                    }
                });
        refinements.getName().add(new SelectorRule("%s", "legend", ""));
        refinements.getName().add(new SelectorRule("%s", "h3[class*=specificationFilterHeading]", ""));

        RefinementMTO refinement = new RefinementMTO(
                new ArrayList<SelectorRule>() {
                    {
                        add(new SelectorRule("%s", "ul[class=specification_group_list]>li", ""));
                        add(new SelectorRule("%s", "ul[class=filters--list]>li[class^=filters--item]", ""));
                    }
                });
        refinement.getName().add(new SelectorRule("%s", "li", ""));
        // The template has two %s slots and is paired with a two-entry selector array, with
        // input@name first and input@value second, which yields a key=value query shape.
        refinement.getId().add(new SelectorRule("http://coolblue.nl?%s=%s", new String[]{"input@name", "input@value"}, ""));
        refinement.getIsSelected().add(new SelectorRule("%s", "input@checked", ""));
        refinements.setRefinement(refinement);
        return refinements;
    }

    /**
     * Three categories, each added to the list before its map is filled. Each map entry uses a
     * display label as key and a URL as value. Electronica has two entries and the other two
     * categories one each, and the Tuin & klussen URL is a fragment of the catalog page.
     */
    private static List<ShopCategory> createShopCategories() {
        List<ShopCategory> list = new ArrayList<>();
        ShopCategory category = new ShopCategory(ShopCategory.Category.ELECTRONICA);
        list.add(category);
        category.getIdNameMap().put("Electronica", "http://www.coolblue.nl/ons-assortiment");
        category.getIdNameMap().put("Smartphones", "http://www.pdashop.nl/category/4214/smartphones.html");

        ShopCategory tuinKlussenCategory = new ShopCategory(ShopCategory.Category.TUIN_KLUSSEN);
        list.add(tuinKlussenCategory);
        tuinKlussenCategory.getIdNameMap().put("Tuin & klussen", "http://www.coolblue.nl/ons-assortiment#tuin-klussen");

        ShopCategory giftCategory = new ShopCategory(ShopCategory.Category.GIFTS);
        list.add(giftCategory);
        giftCategory.getIdNameMap().put("Cadeaubonnen", "http://www.coolbluefanshop.nl/category/208506/cadeaubonnen.html");
        return list;
    }

    /**
     * Shop structure read from the category navigation: one container rule, then an id template
     * that puts the catalog page and # in front of the %s slot, fed from li@id. This is the same
     * #fragment form as the link targets in createSingleShops.
     */
    private static ShopMTO createShops() {
        ArrayList<SelectorRule> rules = new ArrayList<SelectorRule>() {
            {
                add(new SelectorRule("li[class^=category-navigation--content]"));
            }
        };
        ShopMTO shops = new ShopMTO(rules);
        shops.getId().add(new SelectorRule("http://www.coolblue.nl/ons-assortiment#%s", "li@id"));
        // Each navigation item becomes a nested refinement with its own name and id rules.
        RefinementMTO refinement = new RefinementMTO(
                new ArrayList<SelectorRule>() {
                    {
                        add(new SelectorRule("li[class=category-navigation--item]"));
                    }
                });
        refinement.getName().add(new SelectorRule("a"));
        refinement.getId().add(new SelectorRule("a@href"));
        // Id and name each get a plazalink rule after the generic anchor rule, and the id rule
        // uses the array form with a null third argument.
        refinement.getId().add(new SelectorRule("%s", new String[]{"a.plazalink@href"}, null));
        refinement.getName().add(new SelectorRule("a.plazalink"));

        shops.setShops(refinement);
        return shops;
    }

    /**
     * Eight fixed shortcut links, each built from a label, an icon image URL and a target URL. The
     * first seven point at fragments of the catalog page and the last at the catalog page itself.
     */
    private static List<Link> createSingleShops() {
        return new ArrayList<Link>() {{
            add(new Link("Telefonie & tablets", "http://assets.example/bolshop/catpics/smartphone.png",
                    "http://www.coolblue.nl/ons-assortiment#telefonie-tablets"));
            add(new Link("Computer", "http://assets.example/bolshop/catpics/computer.png",
                    "http://www.coolblue.nl/ons-assortiment#computer-netwerk"));
            add(new Link("TV & audio", "http://assets.example/bolshop/catpics/tv.png",
                    "http://www.coolblue.nl/ons-assortiment#tv-audio"));
            add(new Link("Witgoed & huishouden", "http://assets.example/bolshop/catpics/047-fashion-1.png",
                    "http://www.coolblue.nl/ons-assortiment#witgoed-huishouden"));
            add(new Link("Koken & wonen", "http://assets.example/bolshop/catpics/006-stove.png",
                    "http://www.coolblue.nl/ons-assortiment#koken-wonen"));
            add(new Link("Sport & verzorging", "http://assets.example/bolshop/catpics/034-clothes-2.png",
                    "http://www.coolblue.nl/ons-assortiment#sport-verzorging"));
            add(new Link("Foto & video", "http://assets.example/bolshop/catpics/photo-camera.png",
                    "http://www.coolblue.nl/ons-assortiment#foto-video"));
            add(new Link("Ons assortiment", "http://assets.example/bolshop/catpics/catelog.png",
                    "http://www.coolblue.nl/ons-assortiment"));
        }};
    }

    /**
     * Sorting options come from two container rules: anchors in the paging-sorting block, or
     * options of the sortering select. Each has its own id and name pair: a@href with a, and
     * option@value with option.
     */
    private static RefinementMTO createSorting() {
        RefinementMTO sorting = new RefinementMTO(
                new ArrayList<SelectorRule>() {
                    {
                        add(new SelectorRule("%s", "div.paging-sorting a", ""));
                        add(new SelectorRule("%s", "select[name=sortering]>option", ""));
                    }
                });
        sorting.getId().add(new SelectorRule("%s", "a@href", ""));
        sorting.getName().add(new SelectorRule("%s", "a", ""));

        // This template puts the option value's slot into the sortering query parameter of the
        // search page.
        sorting.getId().add(new SelectorRule("http://www.coolblue.nl/zoeken?sortering=%s", "option@value", ""));
        sorting.getName().add(new SelectorRule("%s", "option", ""));
        return sorting;
    }


    public static void main(String[] args) {
        String json = new GsonBuilder().disableHtmlEscaping()
                .create()
                .toJson(mto);
        System.out.println(json);
    }

}
