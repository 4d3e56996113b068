/*
 * Builds the shop's single shared scraping configuration once, when the class loads, and exposes
 * it through the public static mto field. The static block fills in sample test URLs, a prefilled
 * cookie, crawl settings, menu links and a PageMTO. Each part of the PageMTO comes from one of the
 * private create methods, and each returns a tree of jsoup selector rules. Other code reads the
 * field directly, so the block has always run before first use, and main prints the finished
 * configuration as JSON.
 */
package com.torroto.shops.euroflorist.mto;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torroto.diagnose.TestInput;
import com.torroto.jsoupselector.selector.SelectorRule;
import com.torroto.model.PrefilledCookies;
import com.torroto.mto.PageMTO;
import com.torroto.mto.ProductDetailMTO;
import com.torroto.mto.ProductListMTO;
import com.torroto.mto.RefinementGroupMTO;
import com.torroto.mto.RefinementMTO;
import com.torroto.mto.ShopCategory;

import java.util.ArrayList;
import java.util.List;

public class EuroFloristMTOGenerator {

    /**
     * Mutable and shared by every reader. Field initializers run in textual order, so this object
     * exists before the static block below fills it in place.
     */
    public static EuroFloristMTO mto = new EuroFloristMTO();

    static {
        // Each entry pairs a page kind with a sample URL. The test harness dispatches on the kind,
        // so the ProductDetail URL has to point at one product and the ListResult and SearchResult
        // URLs at pages that list products.
        List<TestInput> testInput = new ArrayList<>();
        testInput.add(new TestInput(TestInput.TestType.ProductDetail, "http://www.euroflorist.nl/herfstglow-pr24021"));
        testInput.add(new TestInput(TestInput.TestType.ListResult, "http://www.euroflorist.nl/"));
        testInput.add(new TestInput(TestInput.TestType.ListResult, "http://www.euroflorist.nl/bedankt-ct98"));
        testInput.add(new TestInput(TestInput.TestType.ListResult, "http://www.euroflorist.nl/bloemen-tot-e-20-ct943"));
        testInput.add(new TestInput(TestInput.TestType.SearchResult, "http://www.euroflorist.nl/Pages/Search?search=roos"));

        mto.getTestInput().addAll(testInput);

        // The long cookie value is stored verbatim as an opaque string next to its cookie name.
        PrefilledCookies cookieTerms = new PrefilledCookies("www.euroflorist.nl", "CookieTermsCookie",
                "AAEAAAD/////AQAAAAAAAAAMAgAAAEZHb2xkRmluZ2Vycy5XZWIsIFZlcnNpb249MS4wLjAuMCwgQ3VsdHVyZT1uZXV0cmFsLCBQdWJsaWNLZXlUb2tlbj1udWxsBQEAAAAoR29sZEZpbmdlcnMuV2ViLkNvbW1vbi5Db29raWVUZXJtc0Nvb2tpZQIAAAAaPERhdGVTaG93bj5rX19CYWNraW5nRmllbGQXPFN0YXR1cz5rX19CYWNraW5nRmllbGQABA00R29sZEZpbmdlcnMuV2ViLkNvbW1vbi5Db29raWVUZXJtc0Nvb2tpZStUZXJtc1N0YXR1cwIAAAACAAAAafS05gZB04gF/f///zRHb2xkRmluZ2Vycy5XZWIuQ29tbW9uLkNvb2tpZVRlcm1zQ29va2llK1Rlcm1zU3RhdHVzAQAAAAd2YWx1ZV9fAAgCAAAAAAAAAAs=");
        mto.getPrefilledCookies().add(cookieTerms);

        mto.getParsablePages().add("http://www.euroflorist.nl/");

        mto.setPrio(5);

        mto.getShopCategories().addAll((createShopCategories()));
        // The %s placeholder takes the search term, so the SearchResult test URL above is this
        // template formatted with roos.
        mto.setSearchUrl("http://www.euroflorist.nl/Pages/Search?search=%s");
        // Like the search URL, this is a template with a single %s placeholder, here in the u
        // query parameter.
        mto.setClickUrl("http://tc.tradetracker.net/?c=7834&m=12&a=YOUR_AFFILIATE_ID&u=%s");
        mto.setUserAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.118 Safari/537.36");
        mto.setRootUrl("http://www.euroflorist.nl");

        // Each entry maps a display label to its target. put keeps one entry per label, so
        // repeating a label would replace the earlier URL.
        mto.getMenuItems().put("Winkelwagentje", "http://m.euroflorist.nl/Cart.aspx");
        mto.getMenuItems().put("Mijn bestellingen", "http://m.euroflorist.nl/Pages/MyAccountOrders");
        mto.getMenuItems().put("Mijn account", "http://m.euroflorist.nl/Pages/MyAccountProfile");
        mto.getMenuItems().put("Klantenservice", "http://www.euroflorist.nl/contact-cn481");

        // The page is attached before its parts are set. This works because mto holds a reference
        // to this same PageMTO object, so the later setters are visible through it.
        PageMTO page = new PageMTO();
        mto.setPage(page);
        page.setCategories(createCategories());
        page.setRefinements(createRefinements());
        page.setProductList(createProductList());
        page.setProductDetail(createProductDetail());
        page.setSorting(createSorting());
    }

    private static RefinementMTO createCategories() {
        // Two container rules find category links: grid columns of group-name links, and the
        // dropdown links in the nav bar. The name and id rules then run on the a element of each
        // match. jsoup's [class=...] form compares the whole attribute value, so an element with
        // extra or reordered classes is skipped.
        RefinementMTO root = new RefinementMTO(new ArrayList<SelectorRule>() {{
            add(new SelectorRule("", "div.row>div[class=col-md-4 col-xs-6 col-xxs-12] a[class=group-name]", ""));

            add(new SelectorRule("%s", "ul[class=nav navbar-nav]>li.dropdown>a.hidden-xs", ""));
        }});
        root.getName().add(new SelectorRule("%s", "a", ""));
        root.getId().add(new SelectorRule("%s", "a@href", ""));

        return root;
    }

    private static ProductDetailMTO createProductDetail() {
        ProductDetailMTO pd = new ProductDetailMTO(new ArrayList<SelectorRule>() {{
            // The container is the product body. Its third argument is a pattern that captures a
            // run of digits and commas, such as 24,95 taken from a price text.
            add(new SelectorRule("%s", "div[class=container-fluid product-body]", "([0-9,]+)"));
        }});

        // source:last-child picks the final source element inside the picture element, and its
        // srcset is read as the image.
        pd.getImageUrl().add(new SelectorRule("%s", "div.p-image picture source:last-child@srcset", ""));
        pd.getTitle().add(new SelectorRule("%s", "h1", ""));
        // The price comes from the label of the first entry in the radio list.
        pd.getPrice().add(new SelectorRule("%s", "div.radio-list>div:first-child label", ""));
        pd.getDescription().add(new SelectorRule("%s", "p.font-paragraph", ""));
        return pd;
    }

    private static ProductListMTO createProductList() {
        ProductListMTO pl = new ProductListMTO(new ArrayList<SelectorRule>() {{
            // Each direct div child of the update panel is one product entry, and the title,
            // price, image and id rules run inside it.
            add(new SelectorRule("%s", "div#productListUpdatePanel>div", ""));
        }});

        pl.getImageUrl().add(new SelectorRule("%s", "img@data-src", ""));
        pl.getTitle().add(new SelectorRule("%s", "a.product-name", ""));
        // The same digits-and-commas pattern reduces the current price text to a value such as
        // 24,95.
        pl.getPrice().add(new SelectorRule("%s", "div.product-price span.current", "([0-9,]+)"));
        pl.getId().add(new SelectorRule("%s", "a.product-name@href", ""));
        return pl;
    }

    private static RefinementGroupMTO createRefinements() {
        // Builds a two-level tree. Each drop-down menu li is a group named by its link, and the
        // nested container turns the ul>li items inside that group into single refinements, each
        // with a name and an href id.
        RefinementGroupMTO groups = new RefinementGroupMTO(new ArrayList<SelectorRule>() {{
            add(new SelectorRule("%s", "div.menu>div.shopMenu>ul.dropDownMenu>li", ""));
        }});

        groups.getName().add(new SelectorRule("%s", "a", ""));

        //Create refinement
        RefinementMTO container = new RefinementMTO(new ArrayList<SelectorRule>() {{
            add(new SelectorRule("%s", "ul>li", ""));
        }});

        container.getName().add(new SelectorRule("%s", "a", ""));
        container.getId().add(new SelectorRule("%s", "a@href", ""));
        groups.setRefinement(container);
        return groups;
    }

    private static List<ShopCategory> createShopCategories() {
        List<ShopCategory> list = new ArrayList<>();

        // One category maps the Bloemen label to the home page, the same URL that is listed as
        // parsable and used as a ListResult test input.
        ShopCategory category = new ShopCategory(ShopCategory.Category.BLOEMEN_KADO_BONNEN);
        list.add(category);

        category.getIdNameMap().put("Bloemen", "http://www.euroflorist.nl/");

        return list;
    }

    private static RefinementMTO createSorting() {
        RefinementMTO sorting = new RefinementMTO(new ArrayList<SelectorRule>() {{
            // The options are the select's children, minus the option with value 0, which the
            // :not(option[value=0]) part removes. Unlike the other id rules, the id rule wraps the
            // option value in a URL template, so a value of 2 fills the %s to give sid=2.
            add(new SelectorRule("%s", "div.boxHeaderMiddle:first-child div.sortSelectBox>select>:not(option[value=0])", ""));
        }});

        sorting.getId().add(new SelectorRule("http://www.euroflorist.nl?sid=%s", "option@value", ""));
        sorting.getName().add(new SelectorRule("%s", "option", ""));
        sorting.getIsSelected().add(new SelectorRule("%s", "option@selected", ""));
        return sorting;
    }

    public static void main(String args[]) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String json = gson.toJson(mto);

        System.out.println(json);
    }
}
