/*
 * Drives one shop's screens end to end under Robolectric through the ShopJobs helpers. The tests
 * cover browsing from the home screen to a product list, a category list that appends its second
 * page and is then sorted and filtered, a search that opens the full result list, a product detail
 * with its gallery, buy link and accessories, and the two console programs. mto() loads the
 * configuration into the DAO singleton before reading it, so site() and the category ids depend on
 * that load. Every screen change goes through follow, which waits for the started intent and
 * builds the next activity from it.
 */
package com.torroto.plaza.shops;

import android.content.Intent;
import android.view.View;

import com.torroto.model.PageModel;
import com.torroto.model.ProductModel;
import com.torroto.plaza.R;
import com.torroto.plaza.StandIn;
import com.torroto.plaza.activities.BrowseActivity;
import com.torroto.plaza.activities.HomeActivity;
import com.torroto.plaza.activities.ListResultActivity;
import com.torroto.plaza.activities.ProductDetailActivity;
import com.torroto.plaza.activities.SearchActivity;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.fragments.ProductListBaseFragment;
import com.torroto.plaza.fragments.coolblue.ProductFragment;
import com.torroto.shops.Shop;
import com.torroto.shops.coolblue.dao.CoolblueDao;
import com.torroto.shops.coolblue.mto.CoolblueMTO;
import com.torroto.shops.coolblue.mto.CoolblueMTOGenerator;
import com.torroto.shops.coolblue.test.CoolblueFactoryTest;
import com.torroto.utils.ShopHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoolblueTest extends ShopJobs {

    /**
     * loadMTO runs before getMto on every use, so the configuration is never read before a load.
     */
    private static CoolblueMTO mto() {
        CoolblueDao.getInstance().loadMTO();
        return CoolblueDao.getInstance().getMto();
    }

    /**
     * Cuts the assortment path out of the shops URL to get the site root, to which the product
     * paths are appended. If the path is absent, the URL is returned unchanged.
     */
    private static String site() {
        return mto().getShops().replace("/ons-assortiment", "");
    }

    @Test
    public void browseFromTheHomeScreen() {
        HomeActivity home = home();
        tapShopButton(home, Shop.COOLBLUE);
        BrowseActivity browse = follow(home);
        // The landing page's banner text is awaited before the first tap, so the category tap acts
        // on a loaded page.
        StandIn.await(() -> texts(browse).contains("iPhone 7: morgen in huis"));
        tapText(browse, "Telefonie & tablets");
        BrowseActivity section = follow(browse);
        tapText(section, "Smartphones");
        // The subsection tap starts an intermediate activity, which in turn starts the list, hence
        // the nested follow. The list must then hold exactly three products.
        ListResultActivity list = awaitList(follow(follow(section)), 3);
        // The fragment's owner shows that the list came from this shop's parser.
        assertEquals(Shop.COOLBLUE, ((ProductListBaseFragment) list.getFragment()).getOwner());
    }

    @Test
    public void productListLoadsMoreSortsAndFilters() {
        // Reads the category id for its display name from the id-name map of the first shop
        // category.
        String smartphones = mto().getShopCategories().get(0).getIdNameMap().get("Smartphones");
        // start builds the activity for the list intent, and that activity starts the list itself,
        // so follow takes the list from it.
        ListResultActivity list = follow(start(ActivityUtils.getListResultIntent(RuntimeEnvironment.getApplication(), Shop.COOLBLUE, smartphones, null)));
        // the first page has two products and a next page, which the list's scroll listener loads
        assertTrue(((PageModel) list.getIntent().getSerializableExtra("Result")).getNextPageUrl().endsWith("pagina=2"));
        // Three products means the second page's one product was appended to the first page's two.
        awaitList(list, 3);
        ProductModel first = products(list).get(0);
        assertEquals(Arrays.asList("Apple iPhone 7 Plus 128 GB Zilver", "Apple iPhone 7 32 GB Zwart", "Samsung Galaxy S7 32 GB Zwart"), titles(list));
        assertEquals("€ 1009", first.getOffer().getPrice());
        assertEquals(5f, first.getRating(), 0f);
        assertTrue(first.getThumbnailUrl(), first.getThumbnailUrl().endsWith("/img/iphone7-plus.png"));

        ListResultActivity sorted = awaitList(sort(list, "Prijs laag - hoog"), 3);
        assertEquals(Arrays.asList("Samsung Galaxy S7 32 GB Zwart", "Apple iPhone 7 32 GB Zwart", "Apple iPhone 7 Plus 128 GB Zilver"), titles(sorted));
        // Tapping the same brand entry a second time removes the filter, so the list returns to
        // all three products in the sorted order.
        ListResultActivity samsung = awaitList(refine(sorted, "Merk", "Samsung"), 1);
        assertEquals("Samsung Galaxy S7 32 GB Zwart", titles(samsung).get(0));
        ListResultActivity all = awaitList(refine(samsung, "Merk", "Samsung"), 3);
        assertEquals(titles(sorted), titles(all));
    }

    @Test
    public void searchFromTheHomeScreen() {
        SearchActivity search = search("iphone");
        StandIn.await(() -> texts(search).containsAll(Arrays.asList("Apple iPhone 7 32 GB Zwart", "Apple iPhone 7 Plus 128 GB Zilver")));
        // Checked only after the wait, so the absent product is judged on loaded results.
        assertFalse(texts(search).contains("Samsung Galaxy S7 32 GB Zwart"));
        ListResultActivity all = awaitList(showAll(search, Shop.COOLBLUE), 2);
        assertEquals(Shop.COOLBLUE, ((ProductListBaseFragment) all.getFragment()).getOwner());
    }

    @Test
    public void productDetailOpensGalleryAndShop() throws Exception {
        // The same URL later serves as the expected, URL-encoded tail of the buy link.
        String url = site() + "/product/713062/";
        ProductDetailActivity detail = detail(Shop.COOLBLUE, url);
        StandIn.await(() -> texts(detail).containsAll(Arrays.asList("Apple iPhone 7 32 GB Zwart", "€ 689", "Morgen in huis, gratis bezorgd.", "Op voorraad", "Accessoires")));
        assertEquals(ProductFragment.class, detail.getFragment().getClass());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fProductDetailSpecsHolder).getVisibility());
        assertTrue(gallery(detail).endsWith("/img/iphone7.png"));
        // The loaded URL carries the product page URL at its end, percent-encoded as UTF-8.
        assertTrue(buy(detail).endsWith(URLEncoder.encode(url, "UTF-8")));
        // the accessories page's categories open in the browse screen
        detail.findViewById(R.id.fProductDetailAccessoriesLinkHolder).performClick();
        BrowseActivity accessories = follow(detail);
        StandIn.await(() -> texts(accessories).containsAll(Arrays.asList("Hoesjes", "Opladers")));
        // opened with only the page URL as id (as a product family member opens), the parsed page's accessories link shows
        ProductDetailActivity byId = start(new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .setAction(ShopHelper.getProductDetailAction(Shop.COOLBLUE)).putExtra("Owner", Shop.COOLBLUE.name()).putExtra("PRODUCT_ID", url));
        StandIn.await(() -> byId.findViewById(R.id.fProductDetailAccessoriesLinkHolder).getVisibility() == View.VISIBLE);
    }

    @Test
    public void consolePrintsParsedPageAndMto() {
        // console feeds the URL and then exit as input lines, so the program parses one page and
        // quits. Its printed output becomes page.
        String page = console(() -> CoolblueFactoryTest.main(new String[0]), site() + "/product/713064/", "exit");
        // Removes any COOLBLUE.html left in the working directory, before the assertions, so a
        // failing assertion does not leave it behind.
        new File("COOLBLUE.html").delete();
        assertTrue(page, page.contains("\"title\": \"Philips Sonicare elektrische tandenborstel\""));
        // With no input lines, console gives the generator a stdin of a single newline.
        assertTrue(console(() -> CoolblueMTOGenerator.main(new String[0])).contains("\"searchUrl\":\"https://www.coolblue.nl/zoeken?query=%s\""));
    }
}
