/*
 * Drives the app's Zalando screens end to end under Robolectric. It covers the home browse button,
 * the category list with paging, sorting, brand and price filters, search carousels, and product
 * detail with its gallery and shop page, plus two console main programs. Each test builds an
 * activity, clicks a view or menu item, and then calls next to wait for and build the activity
 * that click started, so screens chain as a user moves through them. Asynchronous loading is
 * covered by StandIn.await conditions on view contents before each assertion.
 * ZalandoDao.getInstance() and MTOGenerator.mto are static state that the tests share.
 */
package com.torroto.plaza.zalando;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.webkit.WebView;
import android.widget.TextView;

import com.torroto.model.ProductModel;
import com.torroto.jsoupselector.selector.SelectorRule;
import com.torroto.plaza.R;
import com.torroto.plaza.StandIn;
import com.torroto.plaza.activities.BrowseActivity;
import com.torroto.plaza.activities.HomeActivity;
import com.torroto.plaza.activities.ImagesActivity;
import com.torroto.plaza.activities.ListResultActivity;
import com.torroto.plaza.activities.ProductDetailActivity;
import com.torroto.plaza.activities.SearchActivity;
import com.torroto.plaza.activities.WebViewActivity;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.shops.Shop;
import com.torroto.shops.zalando.dao.ZalandoDao;
import com.torroto.shops.zalando.mto.MTOGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import static com.torroto.plaza.StandIn.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZalandoScreensTest {

    /**
     * Runs before every test, so each one starts from what StandIn.setUp prepares; its returned
     * value is not kept here.
     */
    @Before
    public void standIn() {
        StandIn.setUp();
    }

    /**
     * Waits until the activity starts another and starts that one.
     */
    private static Activity next(Activity from) throws Exception {
        // The activity may start the next one only after loading finishes, so waiting comes first;
        // otherwise getNextStartedActivity would return null and getComponent() would throw.
        StandIn.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the shadow's queue, so a second
        // next(from) sees the following start rather than this one again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Builds the class named in the intent's component and hands it the same intent, so the
        // new screen sees the extras; setup() takes it through its lifecycle up to resumed.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * The "Dames: kleding" list (three products, two a page), opened as a home category opens it.
     */
    private static ListResultActivity damesKleding() throws Exception {
        // The MTO is loaded before getShops is read; the first shop's id then serves as the list
        // URL.
        ZalandoDao.getInstance().loadMTO();
        String url = ZalandoDao.getInstance().getShops().get(0).getId();
        Intent intent = ActivityUtils.getListResultIntent(RuntimeEnvironment.getApplication(), Shop.ZALANDO, url, null);
        // The list intent is sent to BrowseActivity, which starts the ListResultActivity itself;
        // next returns that second activity.
        return (ListResultActivity) next(Robolectric.buildActivity(BrowseActivity.class, intent).setup().get());
    }

    /**
     * The filter popup's entry (group, child) of a list, as its adapter makes it.
     */
    private static View filter(Activity list, int group, int child) {
        // The filter button opens a popup window, and the application shadow's latest popup window
        // holds the expandable list.
        list.findViewById(R.id.fProductListFilterButton).performClick();
        ExpandableListView filters = (ExpandableListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tFiltersExpandableList);
        // The child view is built straight from the adapter with no convertView instead of
        // expanding the group on screen; isLastChild is true only for child 0, and callers click
        // the returned view.
        return filters.getExpandableListAdapter().getChildView(group, child, child == 0, null, filters);
    }

    @Test
    public void browseFromTheHomeButtonToACategoryList() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup buttons = (ViewGroup) home.findViewById(R.id.fHomeBrowseButtonHolder);
        // The Zalando button is looked up by its Shop tag and appears only after the home screen
        // has filled its holder.
        StandIn.await(() -> buttons.findViewWithTag(Shop.ZALANDO) != null);
        buttons.findViewWithTag(Shop.ZALANDO).performClick();
        BrowseActivity browse = (BrowseActivity) next(home);
        // Campaigns being present marks the browse screen as loaded before its category texts are
        // read.
        StandIn.await(() -> ((ViewGroup) browse.findViewById(R.id.fBrowseCampaigns)).getChildCount() > 0);
        List<String> texts = StandIn.texts(browse.findViewById(R.id.fBrowseCategoriesHolder));
        assertEquals(12, texts.size());
        assertEquals("Dames: kleding", texts.get(0));
        ((ViewGroup) browse.findViewById(R.id.fBrowseCategoriesHolder)).getChildAt(texts.indexOf("Heren: Kleding")).performClick();
        // The category click starts an intermediate activity, which in turn starts the product
        // list, hence two hops.
        Activity list = next(next(browse));
        StandIn.await(() -> !titles(list).isEmpty());
        assertEquals("[Levi's 501 Original jeans, Tommy Hilfiger polo]", titles(list).toString());
    }

    @Test
    public void productListShowsProductsAndLoadsTheNextPage() throws Exception {
        ListResultActivity list = damesKleding();
        // the first page has two products; the list asks for the next page itself
        StandIn.await(() -> titles(list).size() == 3);
        GridView grid = (GridView) list.findViewById(R.id.fProductListGridView);
        // Item 1 is the second product on the first page; both its offer price and its struck list
        // price are checked.
        ProductModel polo = (ProductModel) grid.getAdapter().getItem(1);
        assertEquals("Tommy Hilfiger polo", polo.getTitle());
        assertEquals("€ 69,95", polo.getOffer().getPrice());
        assertEquals("€ 89,95", polo.getOffer().getListPrice());
        // Only the suffix is compared, so the host part of the thumbnail URL does not affect the
        // test.
        assertTrue(polo.getThumbnailUrl(), polo.getThumbnailUrl().endsWith("/img/polo.png"));
        // A fresh row from getView with no convertView shows the polo's title and price.
        List<String> row = StandIn.texts(grid.getAdapter().getView(1, null, grid));
        assertTrue(row.toString(), row.contains("Tommy Hilfiger polo") && row.contains("€ 69,95"));
        // the last page marks itself as the current one but has no next page
        assertFalse(ZalandoDao.getInstance().parsePage(ZalandoDao.getInstance().getShops().get(0).getId() + "?p=2", null).isHasNextPage());
    }

    @Test
    public void sortingOpensTheSortedList() throws Exception {
        ListResultActivity list = damesKleding();
        StandIn.await(() -> titles(list).size() == 3);
        list.findViewById(R.id.fProductListSortButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item is taken by position: index 2 is "Laagste prijs".
        MenuItem cheapest = popup.getMenu().getItem(2);
        assertEquals("Laagste prijs", cheapest.getTitle().toString());
        // The chosen item goes straight to the popup's click listener, which starts the sorted
        // list.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(cheapest);
        Activity sorted = next(list);
        StandIn.await(() -> titles(sorted).size() == 3);
        // Lowest price first: the dress, then the polo at € 69,95, then the jeans.
        assertEquals("[Vero Moda jurk met bloemenprint, Tommy Hilfiger polo, Levi's 501 Original jeans]", titles(sorted).toString());
    }

    @Test
    public void refiningByABrandAndRemovingIt() throws Exception {
        ListResultActivity list = damesKleding();
        StandIn.await(() -> titles(list).size() == 3);
        // Group 0 is the brand group, and its child 0 is Levi's.
        View levis = filter(list, 0, 0);
        assertEquals("Levi's", ((TextView) levis.findViewById(R.id.tFilterSubitemTitle)).getText().toString());
        levis.performClick();
        Activity refined = next(list);
        StandIn.await(() -> !titles(refined).isEmpty());
        assertEquals("[Levi's 501 Original jeans]", titles(refined).toString());
        // the active brand's entry leads back to the list without it
        filter(refined, 0, 0).performClick();
        Activity all = next(refined);
        // Removing the brand brings back all three products.
        StandIn.await(() -> titles(all).size() == 3);
    }

    @Test
    public void refiningByPriceRange() throws Exception {
        ListResultActivity list = damesKleding();
        StandIn.await(() -> titles(list).size() == 3);
        View range = filter(list, 1, 0);
        // the lower thumb to three quarters of the range 39..100
        StandIn.drag(((ViewGroup) range.findViewById(R.id.tFilterSubitemSeekBarHolder)).getChildAt(0), 0, 0.75f);
        // Three quarters of 39..100 is 39 + 0.75 × 61 = 84.75, so the polo at € 69,95 falls below
        // the new minimum and only the jeans remain.
        range.findViewById(R.id.tFilterSubitemOKButton).performClick();
        Activity refined = next(list);
        StandIn.await(() -> !titles(refined).isEmpty());
        assertEquals("[Levi's 501 Original jeans]", titles(refined).toString());
    }

    @Test
    public void searchShowsZalandosWomenAndMenResults() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandIn.typeSearch(home, "nike");
        SearchActivity search = (SearchActivity) next(home);
        View results = search.findViewById(R.id.fSearchProductCarouselHolder);
        View loading = search.findViewById(R.id.fSearchLoadingIndicator);
        // The texts are read only once the loading indicator is gone and the men's header is
        // shown.
        StandIn.await(() -> loading.getVisibility() == View.GONE && StandIn.texts(results).contains("Zalando: HEREN"));
        List<String> texts = StandIn.texts(results);
        // The women's section is present, and no children's section is shown for this query.
        assertTrue(texts.toString(), texts.contains("Zalando: DAMES") && !texts.contains("Zalando: KINDEREN"));
        int women = texts.indexOf("Zalando: DAMES");
        // Counting from the women's header, the entry two places on is the first product's title
        // and the one after it is that product's price.
        assertEquals("Nike Air Max Command sneakers", texts.get(women + 2));
        assertEquals("€ 84,95", texts.get(women + 3));
    }

    @Test
    public void productDetailShowsTheProductItsGalleryAndTheShopPage() throws Exception {
        ListResultActivity list = damesKleding();
        StandIn.await(() -> titles(list).size() == 3);
        GridView grid = (GridView) list.findViewById(R.id.fProductListGridView);
        // A fresh row view for item 1 carries the click that opens the polo's detail screen.
        grid.getAdapter().getView(1, null, grid).performClick();
        ProductDetailActivity detail = (ProductDetailActivity) next(list);
        StandIn.await(() -> StandIn.texts(detail.findViewById(R.id.fProductOffersHolder)).contains("€ 69,95"));
        assertEquals("Tommy Hilfiger polo", ((TextView) detail.findViewById(R.id.fProductTitleView)).getText().toString());
        assertEquals("Katoenen polo met logo.", ((TextView) detail.findViewById(R.id.fProductDetailDescription)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fProductDetailRating).getVisibility());
        detail.findViewById(R.id.fProductImage).performClick();
        ImagesActivity gallery = (ImagesActivity) next(detail);
        // The gallery gets the product's image URLs in the Images_array extra, including the
        // second picture.
        String images = gallery.getIntent().getStringArrayListExtra("Images_array").toString();
        assertTrue(images, images.contains("/img/polo.png") && images.contains("/img/polo-2.png"));
        // The add-to-basket button opens the shop page in a WebViewActivity.
        detail.findViewById(R.id.tProductDetailOfferAdd2BasketButton).performClick();
        WebViewActivity browser = (WebViewActivity) next(detail);
        // the browser loads its page 300 ms after it starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The product id is its page URL, ending in the product's html page.
        String page = ((ProductModel) grid.getAdapter().getItem(1)).getId();
        assertTrue(page, page.endsWith("/product-112003.html"));
        // The expected URL is the DAO's click URL with %s replaced by the page URL, URL-encoded as
        // UTF-8.
        assertEquals(ZalandoDao.getInstance().getClickUrl().replace("%s", URLEncoder.encode(page, "UTF-8")),
                shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void consoleProgramsPrintTheParsedPageAndTheMto() throws Exception {
        ZalandoDao.getInstance().loadMTO();
        // The men's search URL for "nike" is the first line typed into the console program.
        String url = ZalandoDao.getInstance().getSearchUrl("nike", ZalandoDao.SearchType.MEN);
        // a terminal hands over one typed line a read
        Queue<String> typed = new LinkedList<>(Arrays.asList(url + "\n", "exit\n"));
        // The original streams are kept so the finally block can restore them for later tests.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // a rule with a regex escape, as MTO patterns have, must survive the console's copy of the MTO
        List<SelectorRule> prices = MTOGenerator.mto.getPage().getProductDetail().getPrice();
        // The extra rule goes into the live MTO's price list, so it must be removed in finally.
        prices.add(new SelectorRule("%s", "span.price", "(\\d+)"));
        try {
            // The single-byte read throws, so reading byte by byte fails the test; each bulk read
            // hands over one whole queued line.
            System.setIn(new InputStream() {
                @Override
                public int read() {
                    throw new UnsupportedOperationException();
                }

                @Override
                public int read(byte[] b, int off, int len) {
                    byte[] line = typed.isEmpty() ? new byte[0] : typed.poll().getBytes(StandardCharsets.UTF_8);
                    System.arraycopy(line, 0, b, off, line.length);
                    // Once both lines are consumed, the stream returns -1 as end of input.
                    return line.length == 0 ? -1 : line.length;
                }
            });
            // Autoflush with UTF-8 makes sure the € signs and all output reach the buffer before
            // it is read.
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            // ZalandoTest.main consumes the typed lines, and MTOGenerator.main then prints the
            // MTO.
            com.torroto.shops.zalando.test.ZalandoTest.main(new String[0]);
            MTOGenerator.main(new String[0]);
        } finally {
            // The added rule is removed before the streams are restored, and both steps run even
            // if a main throws.
            prices.remove(prices.size() - 1);
            System.setIn(in);
            System.setOut(out);
        }
        String text = printed.toString("UTF-8");
        // The parsed page is printed as indented JSON, and the console output also contains "bye".
        assertTrue(text, text.contains("\"title\": \"Nike Air Max Command sneakers\"") && text.contains("bye"));
        // The MTO is printed as compact JSON that keeps the %s placeholder of the search URL
        // template.
        assertTrue(text, text.contains("\"menSearchUrl\":\"https://www.zalando.nl/heren/?q=%s\""));
    }
}
