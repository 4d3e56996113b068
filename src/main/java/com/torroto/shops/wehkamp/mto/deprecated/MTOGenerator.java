/*
 * Builds one static scraping configuration for an online shop's site when the class is first
 * loaded, and prints it as JSON from main. The static block fills the shared object `wehkamp` in
 * order: test URLs, preset cookies, category maps, site URLs, then a page description built from
 * nested selector-rule objects. That page description covers categories, campaigns, product lists,
 * the product detail page, refinements, price range, sorting and paging. A separate product
 * description for the mobile pages goes into the static `product`. `page` and `product` are
 * attached to `wehkamp` only at the end of the block. The two private helpers supply the category
 * lists.
 */
package com.torroto.shops.wehkamp.mto.deprecated;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torroto.diagnose.TestInput;
import com.torroto.jsoupselector.selector.SelectorRule;
import com.torroto.model.PrefilledCookies;
import com.torroto.mto.ControlUrlMTO;
import com.torroto.mto.FormDataMTO;
import com.torroto.mto.FormMTO;
import com.torroto.mto.MaxMinRefinementMTO;
import com.torroto.mto.ModeCategory;
import com.torroto.mto.ReviewMTO;
import com.torroto.mto.ShopCategory;
import com.torroto.mto.SpecsMTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-instance state; everything lives in static fields that the static initializer fills
 * before any other code can read them.
 */
public class MTOGenerator {
    /**
     * Public shared configuration that main serializes; it is mutable and gets filled in place by
     * the static block, so readers see the finished graph only after class initialization
     * completes.
     */
    public static WehkampMTO wehkamp = new WehkampMTO();
    /**
     * Page-level selector description, created by its field initializer before the static block
     * runs, which is why the block can call setters on it straight away.
     */
    private static PageMTO page = new PageMTO();
    /**
     * Stays null until the static block assigns the mobile product description near its end and
     * then hands it to `wehkamp`.
     */
    private static ProductMTO product;

    private static List<TestInput> testInput;

    static {
        // Test inputs are gathered in this local list and copied into the configuration with one
        // addAll once all entries are added.
        List<TestInput> testInput = new ArrayList<>();

        // One product-detail URL and several list-result URLs, each tagged with its
        // TestInput.TestType so the page kind being exercised is known.
        testInput.add(new TestInput(TestInput.TestType.ProductDetail, "http://www.wehkamp.nl/elektronica/televisies/televisies/samsung-ue48ju6000-4k-smart-led-tv/C26_6F1_6F1_555636/?MaatCode=0000&PI=0&PrI=7&Nrpp=94&Blocks=0&Ns=M&NavState=%2f_%2fN-1y5t&IsSeg=0"));

        testInput.add(new TestInput(TestInput.TestType.ListResult, "http://www.wehkamp.nl/damesmode/dames-broeken/C21_DBR/"));
        testInput.add(new TestInput(TestInput.TestType.ListResult, "http://www.wehkamp.nl/elektronica/televisies/C26_6F1/"));
        testInput.add(new TestInput(TestInput.TestType.ListResult, "http://www.wehkamp.nl/mooi-gezond/make-up/C29_9I7/"));
        // Only this search-results entry is wrapped; if building it throws, the stack trace is
        // printed and initialization goes on without this one test input instead of failing the
        // whole class.
        try {
            testInput.add(new TestInput(TestInput.TestType.ListResult,
                    "http://www.wehkamp.nl/Winkelen/SearchOverview.aspx?N=186&Nty=1&Ntk=ART&VIEW=Grid&Ntt=htc"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each preset cookie appears to be given as host, name and value, and all four are added
        // to the configuration's own list.
        wehkamp.getPrefilledCookies().add(new PrefilledCookies("www.wehkamp.nl", "rebbCheckCookie", "1"));
        wehkamp.getPrefilledCookies().add(new PrefilledCookies("www.wehkamp.nl", "dontShowSmartbanner", "1"));
        wehkamp.getPrefilledCookies().add(new PrefilledCookies("www.wehkamp.nl", "loginpopup", "1"));
        wehkamp.getPrefilledCookies().add(new PrefilledCookies("www.wehkamp.nl", "_gali", "TrackingCookie_JaPrima"));

        wehkamp.getTestInput().addAll(testInput);
        wehkamp.getShopCategories().addAll(createShopCategories());
        wehkamp.getModeCategories().addAll(createModeCategories());
        wehkamp.setRootUrl("http://www.wehkamp.nl");
        // The first parsable entry is a full URL; the rest are paths that start with a slash, next
        // to the root URL set just above.
        wehkamp.getParsablePages().add("http://www.wehkamp.nl/");
        wehkamp.getParsablePages().add("/Winkelen/Categorie.aspx");
        wehkamp.getParsablePages().add("/Winkelen/Shop.aspx");
        wehkamp.getParsablePages().add("/Winkelen/SearchOverview.aspx");
        wehkamp.getParsablePages().add("/Opruiming");
        wehkamp.getParsablePages().add("/Opruiming/Categorie.asp");
        wehkamp.getParsablePages().add("/winkelen/productoverview.aspx");
        wehkamp.setPrio(1);
        wehkamp.setUserAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/50.0.2661.94 Safari/537.36");
        wehkamp.setCheckoutConfirmUrl("/W3/Kassa/Bevestiging");
        wehkamp.setBasketUrl("http://www.wehkamp.nl/Winkelmand/Winkelmand.aspx");
        wehkamp.setWishListUrl("https://www.wehkamp.nl/MijnWehkamp/Wensenlijst.aspx");
        wehkamp.setOrderHistoryUrl("https://mijn.wehkamp.nl/bestellingen");
        wehkamp.setServiceUrl("http://www.wehkamp.nl/Klantenservice/Default.aspx");

        // The search URL is a template whose %s takes the search term.
        page.setSearchUrl("http://www.wehkamp.nl/Winkelen/SearchOverview.aspx?N=186&Nty=1&Ntk=ART&VIEW=Grid&Ntt=%s");
        page.getTitle().add(new SelectorRule("%s", new String[]{"title"}, null));
        page.setClickUrl("http://prf.hn/click/camref:YOUR_CAMREF/creativeref:1100l14922/destination:%s");

        page.getNewProducts().add(new SelectorRule("%s", new String[]{"ul[class=nav finalnav]>li>a[href*=Winkelen/Nieuw]@href"}, null));
        page.getSearchNotFound().add(new SelectorRule("%s", "div[id$=NoResults] p.legend", ""));
        // The desktop root is registered with false and the two mobile-host pages with true.
        page.getControlUrls().add(new ControlUrlMTO("http://www.wehkamp.nl/", false));

        page.getControlUrls().add(new ControlUrlMTO("http://m.wehkamp.nl/Winkelen/Categorie.aspx", true));
        page.getControlUrls().add(new ControlUrlMTO("http://m.wehkamp.nl/Winkelen/ProductOverview.aspx", true));

        // Four alternative container rules for category links, covering plaza links, the secondary
        // navigation and the header top menu.
        List<SelectorRule> filters = new ArrayList<SelectorRule>(2);
        filters.add(new SelectorRule("%s", "content#plazalinks>a", ""));
        filters.add(new SelectorRule("%s", "div[id=nav-secondary] div[class=body] div.nav-section:first-child li>a", ""));
        filters.add(new SelectorRule("%s", new String[]{"div[id=nav-secondary] ul>li a"}, null));
        filters.add(new SelectorRule("%s", new String[]{"ul#header-top-menu>li>a"}, null));

        CategoryMTO categoryMTO = new CategoryMTO(filters);
        // Id and name rules are added in matching pairs; the second id rule's template appends a
        // grid-view fragment to the link's href.
        categoryMTO.getId().add(new SelectorRule("%s", new String[]{"a.plazalink@href"}, null));
        categoryMTO.getName().add(new SelectorRule("a.plazalink"));

        categoryMTO.getId().add(new SelectorRule("%s#View=Grid", new String[]{"a@href"}, null));
        categoryMTO.getName().add(new SelectorRule("a"));

        page.setCategories(categoryMTO);


        // A fresh list is created instead of clearing the old one, so any MTO that kept a
        // reference to the previous list keeps its rules unchanged.
        filters = new ArrayList<SelectorRule>(1);
        filters.add(new SelectorRule("%s", new String[]{"ul[class=nav finalnav]>li"}, null));

        CategoryMTO campaign = new CategoryMTO(filters);
        campaign.getId().add(new SelectorRule("%s", new String[]{"a@href"}, null));
        // The campaign name rule's pattern captures everything after a closing span tag in the
        // anchor. For markup like <span>x</span>Sale, that yields Sale and drops the inner span.
        campaign.getName().add(new SelectorRule("%s", new String[]{"a"}, "</span>(.*)"));
        page.setCampaign(campaign);


        filters = new ArrayList<SelectorRule>(1);
        filters.add(new SelectorRule("%s", new String[]{"temp"}, null));

        MiniProductMTO miniProducts = new MiniProductMTO(filters);
        miniProducts.getId().add(new SelectorRule("a[class=l-article-card]@href"));
        miniProducts.getImage().add(new SelectorRule("img@src"));
        miniProducts.getPrice().add(new SelectorRule("€ %s", "div[class=priceTag]>strong", null));


        page.setMiniProducts(miniProducts);


        filters = new ArrayList<SelectorRule>(1);
        filters.add(new SelectorRule("%s", new String[]{"div[class=prms]"}, null));

        // Selectors for the desktop product detail page; these go to the page description, while
        // the mobile product built further down goes to `wehkamp` itself.
        ProductMTO productMTO = new ProductMTO(filters);

        productMTO.getTitle().add(new SelectorRule("h1[class=pdp-title] span[class=pdp-product--title font-size-medium font-weight-bold]"));
        productMTO.getSubTitle().add(new SelectorRule("h1[class=pdp-title] span[class^=pdp-product-brand]"));
        // In this selector language, span:eq(1) is zero-based, so the list price comes from the
        // second span inside the price div; the current price comes from the span under strong.
        productMTO.getListPrice().add(new SelectorRule("&euro; %s", "div[class=pdp-price font-size-regular font-weight-light]>span:eq(1)"));
        productMTO.getPrice().add(new SelectorRule("&euro; %s", "div[class=pdp-price font-size-regular font-weight-light]>strong>span"));
        productMTO.getDescription().add(new SelectorRule("div.description__text"));

        List<SelectorRule> specsFilters = new ArrayList<SelectorRule>(1);
        specsFilters.add(new SelectorRule("%s", new String[]{"table.specifications__table tr"}, null));

        // Each specification table row becomes one key/value pair, with the header cell as key and
        // the data cell as value.
        SpecsMTO specsMTO = new SpecsMTO(specsFilters);
        specsMTO.getKey().add(new SelectorRule("th"));
        specsMTO.getValue().add(new SelectorRule("td"));

        productMTO.setSpecs(specsMTO);

        productMTO.getImages().add(new SelectorRule("%s", "img.bios__content@src"));
        productMTO.getRating().add(new SelectorRule("%s", new String[]{"div[class=rating] span[class=average]"}, ""));
        productMTO.getAvLabel().add(new SelectorRule("div[class^=pdp-shortinfo]>p"));

        page.setProductDetail(productMTO);

        /*productMTO details end*/

        List<SelectorRule> productFilters = new ArrayList<SelectorRule>(1);
        // Product tiles come from either grid-view lists or the article list. Tiles whose class
        // contains inspiration-block are excluded by the :not filter, so promotional blocks are
        // not read as products.
        productFilters.add(new SelectorRule("%s", "ul[class^=grid-view]>li:not([class*=inspiration-block])", ""));
        productFilters.add(new SelectorRule("%s", "ul#articleList>li", ""));

        ProductMTO products = new ProductMTO(productFilters);
        // Three id rules cover the different card layouts, taking the href from a.url, from the
        // figure-image link, or from the article-card link.
        products.getId().add(new SelectorRule("%s", "a.url@href", ""));
        products.getId().add(new SelectorRule("div[class=figure-image]>a@href"));
        products.getId().add(new SelectorRule("a.l-article-card@href"));

        products.getTitle().add(new SelectorRule("%s", "h2[class=article-title]", ""));
        products.getTitle().add(new SelectorRule("h2.article-title>a"));


        products.getStampText().add(new SelectorRule("%s", "div.promotions>div[class=label Actie]", ""));
        products.getStampText().add(new SelectorRule("%s", "div.promotions>div[class=label Sale]", ""));

        // The attribute regex uses a negative lookbehind at the end, so it matches only src values
        // that do not end in lazy-load.png. Placeholder images are therefore skipped and the real
        // src or data-src rules below can supply the image.
        products.getImages().add(new SelectorRule("img.photo[src~=.*(?<!lazy-load\\.png)$]@src"));
        products.getImages().add(new SelectorRule("%s", "div[class=product-image-container] img[class^=photo]@data-src"));
        products.getImages().add(new SelectorRule("%s", new String[]{"div[class=product-image-container] img[class=photo]@src"}, null));
        products.getImages().add(new SelectorRule("%s", "img.photo-over@src", ""));
        products.getImages().add(new SelectorRule("%s", "div[class=figure-image]>a>img@src", ""));
        products.getImages().add(new SelectorRule("div[class=figure-image]>a>img@data-src"));


        // The image-URL list repeats most of the image selectors in a different order, ending with
        // a plain img.photo@src rule that carries no lazy-load check.
        products.getImageUrl().add(new SelectorRule("img.photo[src~=.*(?<!lazy-load\\.png)$]@src"));
        products.getImageUrl().add(new SelectorRule("%s", "div[class=product-image-container] img[class^=photo]@data-src"));
        products.getImageUrl().add(new SelectorRule("%s", "img.photo-over@data-src", ""));
        products.getImageUrl().add(new SelectorRule("%s", "div[class=figure-image]>a>img@src", ""));
        products.getImageUrl().add(new SelectorRule("%s", new String[]{"div[class=product-image-container] img[class=photo]@src"}, null));
        products.getImageUrl().add(new SelectorRule("div[class=figure-image]>a>img@data-src"));
        products.getImageUrl().add(new SelectorRule("img.photo@src"));

        products.getAvLabel().add(new SelectorRule("%s", new String[]{"div[class=delivery-date]"}, null));
        products.getAvLabel().add(new SelectorRule("div[class=delivery-date]"));

        // The rating is read from the style attribute, and the pattern captures the first run of
        // digits. For a style of width: 80%, the captured value is 80.
        products.getRating().add(new SelectorRule("%s", new String[]{"span[class=rating-value actual]@style"}, "([0-9]+)"));
        products.getRating().add(new SelectorRule("%s", new String[]{"div[class=rating-value actual]@style"}, "([0-9]+)"));

        // List price and price each have one rule per price block layout; the list price is the
        // struck-through s element.
        products.getListPrice().add(new SelectorRule("&euro; %s", new String[]{"div[class=priceblock] s"}, null));
        products.getListPrice().add(new SelectorRule("&euro; %s", new String[]{"div[class=article-priceorder] s"}, null));

        products.getPrice().add(new SelectorRule("&euro; %s", new String[]{"div[class=priceblock] span[class=price]"}, null));
        products.getPrice().add(new SelectorRule("&euro; %s", new String[]{"div[class=article-priceorder] span[class=price]"}, null));
        products.setAdd2BasketUrlMobile("http://clk.tradedoubler.com/click?p=209839&a=YOUR_AFFILIATE_ID&g=20143802&url=%s");
        page.setProducts(products);

        // Finds the li holding the anchor whose class ends in active, then takes the link of the
        // immediately following li, which is the next page in the pagination list.
        page.getNextPage().add(new SelectorRule("%s", "ul.js-pagination>li:has(a[class$=active])+li>a@href", ""));

        filters = new ArrayList<SelectorRule>(1);
        // Refinement groups come either from article-type filter items or from sections of the
        // expanded active item in the secondary navigation; the group name is tried from h4, h3 or
        // a filter-toggle div.
        filters.add(new SelectorRule("%s", new String[]{"div[class=nav-filters] ul[class=filter-list]>li[class^=filter article-type]"}, null));
        filters.add(new SelectorRule("%s", "div#nav-secondary li[class=active expanded] div.nav-section", ""));

        RefinementGroupMTO refinements = new RefinementGroupMTO(filters);
        refinements.getName().add(new SelectorRule("%s", new String[]{"h4"}, null));
        refinements.getName().add(new SelectorRule("%s", "h3", ""));
        refinements.getName().add(new SelectorRule("%s", "div.filter-toggle", ""));
        refinements.getId().add(new SelectorRule("%s", "input@name", ""));

        // Double-brace initialization creates an anonymous ArrayList subclass whose initializer
        // adds the single form selector.
        FormMTO formMTO = new FormMTO(new ArrayList<SelectorRule>() {{
            add(new SelectorRule("%s", "form#frmArtikelOverzicht", ""));
        }});
        formMTO.getMethod().add(new SelectorRule("%s", "form#frmArtikelOverzicht@method", ""));
        formMTO.getUrl().add(new SelectorRule("%s", "form#frmArtikelOverzicht@action", ""));

        // Each hidden input inside the form yields one name/value pair, taken from its name and
        // value attributes.
        FormDataMTO formDataMTO = new FormDataMTO(new ArrayList<SelectorRule>() {{
            add(new SelectorRule("%s", "input[type=hidden]", ""));
        }});
        formDataMTO.getName().add(new SelectorRule("%s", "input@name", ""));
        formDataMTO.getValue().add(new SelectorRule("%s", "input@value", ""));
        formMTO.getFormData().add(formDataMTO);


        filters = new ArrayList<SelectorRule>(1);
        filters.add(new SelectorRule("%s", "ul>li>a", ""));
        // Disabled filter labels are excluded, so only selectable values become refinement
        // options.
        filters.add(new SelectorRule("%s", "label[class^=filter-value]:not([class*=disabled])", ""));

        CategoryMTO parameterizedRefinement = new CategoryMTO(filters);
        parameterizedRefinement.getName().add(new SelectorRule("%s", "a", ""));
        // Name rules cover link text, filter-value labels and plain labels. The id comes from the
        // link href or the label's data-href, and the value from the label's for attribute.
        parameterizedRefinement.getName().add(new SelectorRule("%s", "label[class^=filter-value]", null));
        parameterizedRefinement.getName().add(new SelectorRule("%s", "label", ""));

        parameterizedRefinement.getId().add(new SelectorRule("%s", "a@href", ""));
        parameterizedRefinement.getId().add(new SelectorRule("%s", "label[class^=filter-value]@data-href", ""));

        parameterizedRefinement.getValue().add(new SelectorRule("%s", "label@for", ""));
        refinements.setParameterizedRefinement(parameterizedRefinement);


        filters = new ArrayList<SelectorRule>(1);
        filters.add(new SelectorRule("%s", "ul121>li>a", ""));

        CategoryMTO refinement = new CategoryMTO(filters);
        refinement.getName().add(new SelectorRule("%s", "label[class^=filter-value]", null));
        refinement.getId().add(new SelectorRule("%s", "a@href", ""));
        // The plain refinement carries the form description, so its hidden-field data can
        // accompany a selected refinement.
        refinement.setForm(formMTO);

        refinements.setRefinement(refinement);
        page.setRefinements(refinements);


        // The price range block supplies its current minimum and maximum from the value attributes
        // of the two price inputs.
        MaxMinRefinementMTO maxMinRefinementMto = new MaxMinRefinementMTO(new ArrayList<SelectorRule>() {{
            add(new SelectorRule("%s", "div[class^=filter-options filter--price]", ""));
        }});

        maxMinRefinementMto.getMinValue().add(new SelectorRule("%s", "input#minPrice@value", ""));
        maxMinRefinementMto.getMaxValue().add(new SelectorRule("%s", "input#maxPrice@value", ""));
        maxMinRefinementMto.setUrlTemplate("http://www.wehkamp.nl/herenmode/heren-jassen/C22_HJS/?PRmin=TABDIIIIL00&PRmax=TABDIIIIL00&LF=Prijs");
        page.setMaxMinRefinementMto(maxMinRefinementMto);


        List<SelectorRule> selFilter = new ArrayList<SelectorRule>(1);
        selFilter.add(new SelectorRule("%s", new String[]{"select[name=Ns]"}, null));

        // Sorting is modelled as one refinement group built from the sort select element; its name
        // template is a fixed label with no %s.
        RefinementGroupMTO parameterizedSorting = new RefinementGroupMTO(selFilter);
        parameterizedSorting.getName().add(new SelectorRule("Sorting", new String[]{"select[id=ddlSortering]"}, null));
        parameterizedSorting.getId().add(new SelectorRule(""));

        List<SelectorRule> option = new ArrayList<SelectorRule>(1);
        option.add(new SelectorRule("%s", new String[]{"option"}, null));

        CategoryMTO selRefinement = new CategoryMTO(option);
        // The option refinement is attached before its rules are added at the following lines;
        // this works because the group keeps the same object, which is then filled in place.
        parameterizedSorting.setRefinement(selRefinement);


        // Each option becomes one sort choice. Its id is a URL built by putting the option value
        // into the Ns query parameter; the selected attribute marks the active sort, and the
        // option text is the name.
        selRefinement.getId().add(new SelectorRule("http://www.wehkamp.nl?Ns=%s", new String[]{"option@value"}, null));
        selRefinement.getIsSelected().add(new SelectorRule("%s", new String[]{"option@selected"}, null));
        selRefinement.getName().add(new SelectorRule("%s", new String[]{"option"}, null));

        page.setParameterizedSorting(parameterizedSorting);

        /*product details*/
        List<SelectorRule> productFilter = new ArrayList<SelectorRule>(1);
        // The mobile product page is read from the div#content container.
        productFilter.add(new SelectorRule("%s", new String[]{"div#content"}, null));


        product = new ProductMTO(productFilter);
        // Ids for the mobile product are templated onto the mobile site root.
        product.getId().add(new SelectorRule("http://m.wehkamp.nl/%s", new String[]{""}, null));
        product.getTitle().add(new SelectorRule("%s", new String[]{"div[class=product] h3"}, null));
        product.getSubTitle().add(new SelectorRule("%s", new String[]{""}, null));
        // The pattern captures the two digits just before .gif in the star image src. For a src
        // ending in star40.gif, the captured value is 40.
        product.getRating().add(new SelectorRule("%s", new String[]{"#rating>span[class=reviewStar]>img@src"}, ".*([0-9]{2})\\.gif"));
        product.getDescription().add(new SelectorRule("%s", new String[]{"div[class=productinformatie]"}, null));
        product.getEan().add(new SelectorRule("%s", new String[]{""}, null));
        product.getImages().add(new SelectorRule("%s", new String[]{"div[class=productImage slider]>div>img@src"}, null));
        product.getListPrice().add(new SelectorRule("&euro; %s", new String[]{"div[class=priceTag]>span[class=fromPrice]"}, null));
        product.getPrice().add(new SelectorRule("&euro; %s", new String[]{"#prijsBlok strong"}, null));
        product.getUrlParams().add(new SelectorRule("%s", new String[]{"form#frmArtikel input[type=hidden]"}, null));
        product.getProductUrl().add(new SelectorRule("%s", new String[]{""}, null));
        // The pattern captures from the first label tag onward within the characteristics div.
        product.getAvLabel().add(new SelectorRule("%s", new String[]{"div#kenmerken"}, "(<label>.*</label>.*)"));

        // This redirect template has two %s slots, where the other add-to-basket templates here
        // have one.
        product.setAdd2BasketRedirectUrlTemplate("http://hst.tradedoubler.com/file/209839/redirect.html?tduid=%s&url=%s");
        product.getAdd2BasketUrl().add(new SelectorRule("http://clk.tradedoubler.com/click?p=209839&a=YOUR_AFFILIATE_ID&g=20143802&url=%s", new String[]{"div#tools>div.desktop>a@href"}, null));
        product.setAdd2BasketUrlMobile("http://clk.tradedoubler.com/click?p=209839&a=YOUR_AFFILIATE_ID&g=20143802&url=%s");

        List<SelectorRule> selectorRules = new ArrayList<SelectorRule>(1);
        selectorRules.add(new SelectorRule("%s", new String[]{"div#kenmerken select"}, null));


        // Variant selection on the mobile product page: each select in the characteristics div is
        // a group identified by its name attribute. Its options become refinements with value,
        // selected flag and text, stored as the product's avDescription.
        RefinementGroupMTO refinementGroupMTO = new RefinementGroupMTO(selectorRules);
        refinementGroupMTO.getName().add(new SelectorRule("%s", new String[]{"div#kenmerken"}, "(<label>.*</label>.*)"));
        refinementGroupMTO.getId().add(new SelectorRule("%s", new String[]{"select@name"}, null));

        List<SelectorRule> rules = new ArrayList<SelectorRule>(1);
        rules.add(new SelectorRule("%s", new String[]{"select>option"}, null));

        CategoryMTO refinementMTO = new CategoryMTO(rules);
        // As with sorting, the refinement object is attached first and filled afterwards through
        // the same reference.
        refinementGroupMTO.setRefinement(refinementMTO);

        refinementMTO.getId().add(new SelectorRule("%s", new String[]{"option@value"}, null));
        refinementMTO.getIsSelected().add(new SelectorRule("%s", new String[]{"option@selected"}, null));
        refinementMTO.getName().add(new SelectorRule("%s", new String[]{"option"}, null));
        product.setAvDescription(refinementGroupMTO);

        List<SelectorRule> reviewRule = new ArrayList<SelectorRule>(1);
        reviewRule.add(new SelectorRule("%s", new String[]{"div#review select"}, null));
        ReviewMTO reviews = new ReviewMTO(reviewRule);
        reviews.getContent().add(new SelectorRule("%S", new String[]{""}, null));
        reviews.getTitle().add(new SelectorRule("%S", new String[]{""}, null));
        reviews.getRating().add(new SelectorRule("%S", new String[]{""}, null));


        // `product` and `page` are attached to `wehkamp` only here, after every nested object has
        // been fully built.
        product.setReviews(reviews);
        wehkamp.setProduct(product);
        wehkamp.setPage(page);
    }


    /**
     * Each ModeCategory is added to the list before its map is filled; the list holds the same
     * reference, so the later put is kept. In each map the key is a display label and the value a
     * category URL. Each map gets exactly one entry, so repeated keys such as Kleren across
     * categories never collide.
     */
    private static List<ModeCategory> createModeCategories() {
        List<ModeCategory> modeCategories = new ArrayList<ModeCategory>();

        ModeCategory modeCategory = new ModeCategory(ModeCategory.Category.MALE_CLOTHES);
        modeCategories.add(modeCategory);
        modeCategory.getIdNameMap().put("Kleren", "http://www.wehkamp.nl/herenmode/C22/");

        modeCategory = new ModeCategory(ModeCategory.Category.FEMALE_CLOTHES);
        modeCategories.add(modeCategory);
        modeCategory.getIdNameMap().put("Kleren", "http://www.wehkamp.nl/damesmode/C21/");

        modeCategory = new ModeCategory(ModeCategory.Category.FEMALE_SHOES);
        modeCategories.add(modeCategory);
        modeCategory.getIdNameMap().put("Schoenen", "http://www.wehkamp.nl/damesmode/dames-schoenen/C21_DOE/#View=Grid");

        modeCategory = new ModeCategory(ModeCategory.Category.MALE_SHOES);
        modeCategories.add(modeCategory);
        modeCategory.getIdNameMap().put("Schoenen", "http://www.wehkamp.nl/herenmode/heren-schoenen/C22_2B2/#View=Grid");


        modeCategory = new ModeCategory(ModeCategory.Category.FEMALE_ACCESSORIES);
        modeCategories.add(modeCategory);
        modeCategory.getIdNameMap().put("Accessoires", "http://www.wehkamp.nl/damesmode/dames-accessoires/C21_DAC/#View=Grid");

        modeCategory = new ModeCategory(ModeCategory.Category.MALE_ACCESSORIES);
        modeCategories.add(modeCategory);
        modeCategory.getIdNameMap().put("Accessoires", "http://www.wehkamp.nl/herenmode/heren-accessoires/C22_2BG/#View=Grid");

        modeCategory = new ModeCategory(ModeCategory.Category.KIDS_CLOTHES);
        modeCategories.add(modeCategory);
        modeCategory.getIdNameMap().put("Kleren", "http://www.wehkamp.nl/kinderen/C23/");

        modeCategory = new ModeCategory(ModeCategory.Category.KIDS_SHOES);
        modeCategories.add(modeCategory);
        modeCategory.getIdNameMap().put("Schoenen", "http://www.wehkamp.nl/kinderen/kinderschoenen/C23_12S/#View=Grid");


        modeCategory = new ModeCategory(ModeCategory.Category.XXL);
        modeCategories.add(modeCategory);
        modeCategory.getIdNameMap().put("Dames", "http://www.wehkamp.nl/damesmode/grote-maten-dameskleding/C21_1A7/#View=Grid");


        return modeCategories;
    }

    /**
     * Same pattern as the mode categories: the map keys are labels and the values are URLs. Some
     * categories get several entries, and the keys within each map are all distinct, so no put
     * overwrites another.
     */
    private static List<ShopCategory> createShopCategories() {
        List<ShopCategory> shopCategories = new ArrayList<ShopCategory>();

        ShopCategory shopCategory = new ShopCategory(ShopCategory.Category.MODE);
        shopCategories.add(shopCategory);
        shopCategory.getIdNameMap().put("Dames", "http://www.wehkamp.nl/damesmode/C21/");
        shopCategory.getIdNameMap().put("Heren", "http://www.wehkamp.nl/herenmode/C22/");
        shopCategory.getIdNameMap().put("Kinderen", "http://www.wehkamp.nl/kinderen/C23/");

        shopCategory = new ShopCategory(ShopCategory.Category.BABY_KIND);
        shopCategories.add(shopCategory);
        shopCategory.getIdNameMap().put("Baby", "http://www.wehkamp.nl/baby/C50/");

        shopCategory = new ShopCategory(ShopCategory.Category.WOON_SLAPEN);
        shopCategories.add(shopCategory);
        shopCategory.getIdNameMap().put("Woon & slapen", "http://www.wehkamp.nl/wonen-slapen/C28/");

        shopCategory = new ShopCategory(ShopCategory.Category.TUIN_KLUSSEN);
        shopCategories.add(shopCategory);
        shopCategory.getIdNameMap().put("Tuin & klussen", "http://www.wehkamp.nl/tuin-klussen/C30/");

        shopCategory = new ShopCategory(ShopCategory.Category.HUISHOUD);
        shopCategories.add(shopCategory);
        shopCategory.getIdNameMap().put("Huishouden", "http://www.wehkamp.nl/huishouden/C27/");

        shopCategory = new ShopCategory(ShopCategory.Category.ELECTRONICA);
        shopCategories.add(shopCategory);
        shopCategory.getIdNameMap().put("Elektronica", "http://www.wehkamp.nl/elektronica/C26/");
        shopCategory.getIdNameMap().put("Smartphones", "http://www.wehkamp.nl/elektronica/mobiele-telefoons/C26_6F7/#View=Grid");

        shopCategory = new ShopCategory(ShopCategory.Category.BOOK_ENTERTAINMENT);
        shopCategories.add(shopCategory);
        shopCategory.getIdNameMap().put("Speelgoed & games", "http://www.wehkamp.nl/speelgoed-games/C25/");

        shopCategory = new ShopCategory(ShopCategory.Category.SPORT_VRIJETIJD);
        shopCategories.add(shopCategory);
        shopCategory.getIdNameMap().put("Sport & vrije tijd", "http://www.wehkamp.nl/sport-vrije-tijd/C24/");
        shopCategory.getIdNameMap().put("DVD", "http://www.wehkamp.nl/speelgoed-games/dvd/C25_5E3/");
        shopCategory.getIdNameMap().put("Games", "http://www.wehkamp.nl/speelgoed-games/games/C25_E88/");

        shopCategory = new ShopCategory(ShopCategory.Category.MOOI_GEZONDHEID);
        shopCategories.add(shopCategory);
        shopCategory.getIdNameMap().put("Mooi & gezond", "http://www.wehkamp.nl/mooi-gezond/C29/");

        shopCategory = new ShopCategory(ShopCategory.Category.INTIMITEIT);
        shopCategories.add(shopCategory);
        shopCategory.getIdNameMap().put("Intimiteit", "http://www.wehkamp.nl/mooi-gezond/intimiteit/C29_9IJ/");


        return shopCategories;
    }


    /**
     * Class initialization has already run the static block before main executes, so `wehkamp` is
     * complete here.
     */
    public static void main(String[] args) {

        // With HTML escaping disabled, Gson writes characters such as <, >, & and = literally
        // instead of as unicode escapes, so the many selectors and templates containing them print
        // as written.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String jsonWeHKamp = gson.toJson(wehkamp);
        System.out.println(jsonWeHKamp);
    }
}
