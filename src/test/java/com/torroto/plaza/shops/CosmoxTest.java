/*
 * Runs the same end-to-end jobs as the other shop tests for a second shop, through the ShopJobs
 * helpers. The jobs are browsing to a list, paging, sorting and filtering that list, searching,
 * opening a product detail, and running the console programs. Beyond paging, the list test checks
 * that the load-more spinner stops on the last page, and that a layout switch reloads from the
 * first page instead of appending again. mto() loads the configuration into the DAO singleton
 * before every read, and site() derives the root from it.
 */
package com.torroto.plaza.shops;

import android.os.Looper;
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
import com.torroto.shops.Shop;
import com.torroto.shops.cosmox.dao.CosmoxDao;
import com.torroto.shops.cosmox.mto.CosmoxMTO;
import com.torroto.shops.cosmox.mto.CosmoxMTOGenerator;
import com.torroto.shops.cosmox.test.CosmoxFactoryTest;
import com.torroto.utils.ShopHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CosmoxTest extends ShopJobs {

    private static CosmoxMTO mto() {
        CosmoxDao.getInstance().loadMTO();
        return CosmoxDao.getInstance().getMto();
    }

    /**
     * The pattern /$ strips one trailing slash, so a root ending in / loses it and the product
     * paths can start with /. A root without the slash is left as is.
     */
    private static String site() {
        return mto().getRootUrl().replaceAll("/$", "");
    }

    @Test
    public void browseFromTheHomeScreen() {
        HomeActivity home = home();
        tapShopButton(home, Shop.COSMOX);
        BrowseActivity browse = follow(home);
        StandIn.await(() -> texts(browse).contains("Engelse boeken: de bestsellers"));
        // The section names are checked once the banner text shows, so they are read from the
        // loaded page.
        assertTrue(texts(browse).containsAll(Arrays.asList("Boeken", "Muziek", "Aanbieding")));
        tapText(browse, "Engelstalige boeken");
        // The category tap starts an intermediate activity that starts the list, so follow is
        // applied twice. The list must hold exactly three products.
        ListResultActivity list = awaitList(follow(follow(browse)), 3);
        assertEquals(Shop.COSMOX, ((ProductListBaseFragment) list.getFragment()).getOwner());
    }

    @Test
    public void productListLoadsMoreSortsAndFilters() {
        // Reads the book category's id by its display name from the first shop category's id-name
        // map.
        String books = mto().getShopCategories().get(0).getIdNameMap().get("Engelstalige boeken");
        ListResultActivity list = follow(start(ActivityUtils.getListResultIntent(RuntimeEnvironment.getApplication(), Shop.COSMOX, books, null)));
        // the first page has two products and a next page, which the list's scroll listener loads
        assertTrue(((PageModel) list.getIntent().getSerializableExtra("Result")).getNextPageUrl().endsWith("pageindex=2"));
        awaitList(list, 3);
        // the last page has no next page, so the load-more spinner stops
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, list.findViewById(R.id.fProductListProgressBar).getVisibility());
        // a layout switch shows the first page again and pages on from there, not from the page already appended
        shadowOf(list).clickMenuItem(R.id.menuLayout);
        StandIn.await(() -> true);
        // Waits until the reloaded list has at least three products again and its spinner is
        // hidden.
        StandIn.await(() -> products(list).size() >= 3 && list.findViewById(R.id.fProductListProgressBar).getVisibility() == View.GONE);
        // A second idle lets any further queued page load run before the titles are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ProductModel first = products(list).get(0);
        // Exactly three titles confirm that no page was appended twice after the layout switch.
        assertEquals(Arrays.asList("Harry Potter and the Cursed Child", "Lonely Planet Netherlands", "The Girl on the Train"), titles(list));
        assertEquals("€ 14,50", first.getOffer().getPrice());
        assertTrue(first.getThumbnailUrl(), first.getThumbnailUrl().endsWith("/img/cursed-child.png"));

        // Sorting starts a new list activity, which is awaited to its full three products.
        ListResultActivity sorted = awaitList(sort(list, "Prijs laag-hoog"), 3);
        assertEquals(Arrays.asList("The Girl on the Train", "Harry Potter and the Cursed Child", "Lonely Planet Netherlands"), titles(sorted));
        ListResultActivity hawkins = awaitList(refine(sorted, "Auteur", "Paula Hawkins"), 1);
        assertEquals("The Girl on the Train", titles(hawkins).get(0));
        // Tapping the same author entry again removes the filter, so the list matches the sorted
        // one.
        ListResultActivity all = awaitList(refine(hawkins, "Auteur", "Paula Hawkins"), 3);
        assertEquals(titles(sorted), titles(all));
    }

    @Test
    public void searchFromTheHomeScreen() {
        SearchActivity search = search("harry");
        StandIn.await(() -> texts(search).contains("Harry Potter and the Cursed Child"));
        assertFalse(texts(search).contains("The Girl on the Train"));
        // Only one product matches the term, so the full result list holds exactly one.
        ListResultActivity all = awaitList(showAll(search, Shop.COSMOX), 1);
        assertEquals(Shop.COSMOX, ((ProductListBaseFragment) all.getFragment()).getOwner());
    }

    @Test
    public void productDetailOpensGalleryAndShop() throws Exception {
        String url = site() + "/boeken/565357";
        ProductDetailActivity detail = detail(Shop.COSMOX, url);
        StandIn.await(() -> texts(detail).containsAll(Arrays.asList("Lonely Planet Netherlands", "€ 22,50", "Reisgids voor Nederland.")));
        // the list rule's stars give no number (createProduct parses the text), the detail counts them
        assertEquals(4f, ShopHelper.getProductDetailModel(Shop.COSMOX, url).getRating(), 0f);
        // a spec row is a list item: its key is the text before the value's span
        assertEquals("Auteur", ShopHelper.getProductDetailModel(Shop.COSMOX, url).getAttributesGroups().get(0).getAttributes().get(0).getName());
        assertTrue(gallery(detail).endsWith("/img/lonely-planet.png"));
        // The buy URL ends with the product URL, percent-encoded as UTF-8.
        assertTrue(buy(detail).endsWith(URLEncoder.encode(url, "UTF-8")));
    }

    @Test
    public void consolePrintsParsedPageAndMto() {
        // The factory program reads the URL, prints the parsed page and stops at exit. console
        // returns everything it printed.
        String page = console(() -> CosmoxFactoryTest.main(new String[0]), site() + "/boeken/565356", "exit");
        assertTrue(page, page.contains("\"title\": \"The Girl on the Train\""));
        // With no input lines, the generator gets a stdin holding a single newline.
        assertTrue(console(() -> CosmoxMTOGenerator.main(new String[0])).contains("\"rootUrl\":\"http://www.eci.nl/\""));
    }
}
