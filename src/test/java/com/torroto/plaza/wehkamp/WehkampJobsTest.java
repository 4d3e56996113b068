/*
 * Drives one shop's jobs end to end with its own helpers rather than ShopJobs. Tests reach a
 * screen through home(), list() or next(), wait for products with loaded(), then check rows,
 * sorting, brand and price filters, search carousels and the detail screen. The @Before method
 * loads the shop's configuration into its DAO, then stores the site root in site, from which every
 * test URL is built. next() takes an intent that an earlier tap must already have queued and
 * checks its class before building the activity. The last test runs both console programs in
 * separate JVMs and answers their prompts.
 */
package com.torroto.plaza.wehkamp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torroto.model.ProductModel;
import com.torroto.plaza.R;
import com.torroto.plaza.StandIn;
import com.torroto.plaza.activities.BrowseActivity;
import com.torroto.plaza.activities.HomeActivity;
import com.torroto.plaza.activities.ImagesActivity;
import com.torroto.plaza.activities.ListResultActivity;
import com.torroto.plaza.activities.ProductDetailActivity;
import com.torroto.plaza.activities.SearchActivity;
import com.torroto.plaza.activities.WebViewActivity;
import com.torroto.shops.Shop;
import com.torroto.shops.wehkamp.dao.WehkampDao;
import com.torroto.shops.wehkamp.factory.WehkampDTOFactory;
import com.torroto.shops.wehkamp.mto.WehkampMTO;
import com.torroto.shops.wehkamp.mto.deprecated.MTOGenerator;
import com.torroto.utils.ConnectionUtils;
import com.torroto.utils.ShopHelper;

import org.jsoup.Jsoup;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import static com.torroto.plaza.StandIn.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Wehkamp's jobs on its stand-in site (elektronica: five products, three a page).
 */
@RunWith(RobolectricTestRunner.class)
public class WehkampJobsTest {

    private String site;

    @Before
    public void standIn() {
        StandIn.setUp();
        // loadMTO comes first, so getRootUrl reads a loaded configuration.
        ShopHelper.getDao(Shop.WEHKAMP).loadMTO();
        site = ShopHelper.getDao(Shop.WEHKAMP).getRootUrl();
    }

    /**
     * Unlike ShopJobs.follow, this does not wait, so the intent must already be queued. The class
     * name check turns a wrong screen into an assertion failure.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static HomeActivity home() {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Built without an intent. Waiting on the category holder's visibility ensures the home
        // content has loaded.
        StandIn.await(() -> home.findViewById(R.id.fHomeCategoryButtonHolder).getVisibility() == View.VISIBLE);
        return home;
    }

    /** The list as ScrapeBasedListResultFragment.doSort opens one. */
    private ListResultActivity list(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListResultActivity.class);
        intent.setAction(ShopHelper.getListResultAction(Shop.WEHKAMP));
        intent.putExtra("Owner", Shop.WEHKAMP.name());
        // The Request extra carries the list URL itself instead of a category id.
        intent.putExtra("Request", url);
        return loaded(Robolectric.buildActivity(ListResultActivity.class, intent).setup().get());
    }

    /**
     * Waits for at least one product rather than an exact count, so a later page may still be
     * loading when this returns.
     */
    private static ListResultActivity loaded(ListResultActivity list) {
        StandIn.await(() -> grid(list).getAdapter() != null && grid(list).getAdapter().getCount() > 0);
        return list;
    }

    private static GridView grid(Activity list) {
        return (GridView) list.findViewById(R.id.fProductListGridView);
    }

    /** Opens the filter popup and returns the row of that group's refinement (or its price range). */
    private static View filter(Activity list, String group, int child) {
        list.findViewById(R.id.fProductListFilterButton).performClick();
        ExpandableListView filters = (ExpandableListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tFiltersExpandableList);
        ExpandableListAdapter adapter = filters.getExpandableListAdapter();
        // A group matches when its view's texts contain the name, and the requested child is built
        // by the adapter, not found on screen. An unknown group ends in an AssertionError naming
        // it.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            View title = adapter.getGroupView(g, false, null, filters);
            if (StandIn.texts(title).contains(group)) {
                return adapter.getChildView(g, child, false, null, filters);
            }
        }
        throw new AssertionError(group);
    }

    @Test
    public void browseShowsCategoriesAndCampaignsAndACategoryOpensItsList() {
        HomeActivity home = home();
        ViewGroup buttons = (ViewGroup) home.findViewById(R.id.fHomeBrowseButtonHolder);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Compares each button's tag to the Shop constant by identity, which holds for enum
            // constants.
            if (buttons.getChildAt(i).getTag() == Shop.WEHKAMP) {
                buttons.getChildAt(i).performClick();
            }
        }
        BrowseActivity browse = next(home, BrowseActivity.class);
        LinearLayout categories = (LinearLayout) browse.findViewById(R.id.fBrowseCategoriesHolder);
        // Both the three category buttons and a campaign text must show before the button texts
        // are compared.
        StandIn.await(() -> categories.getChildCount() == 3 && StandIn.texts(browse.getWindow().getDecorView()).contains("Nieuwe damesmode"));
        assertEquals("[Elektronica, Damesmode, Herenmode]", StandIn.texts(categories).toString());
        categories.getChildAt(0).performClick();
        BrowseActivity category = next(browse, BrowseActivity.class);
        // The category screen finishes itself after starting the list, so the test waits for that
        // before taking the list intent.
        StandIn.await(category::isFinishing);
        ListResultActivity list = loaded(next(category, ListResultActivity.class));
        assertEquals("[Samsung UE48JU6000 4K Smart LED TV, Apple iPhone 7 32 GB Zwart, LG 43UH650V 4K Smart LED TV]", titles(list).subList(0, 3).toString());
    }

    @Test
    public void listShowsTitlePriceImageRatingAndLoadsMore() {
        ListResultActivity list = list(site + "/elektronica/C26/");
        // The adapter builds the first row without a parent attachment, so its labels can be read
        // even though the row is not laid out.
        View row = grid(list).getAdapter().getView(0, null, grid(list));
        assertEquals("Samsung UE48JU6000 4K Smart LED TV", ((TextView) row.findViewById(R.id.tProductListTitleLab)).getText().toString());
        assertEquals("€ 579", ((TextView) row.findViewById(R.id.tProductListPriceLab)).getText().toString());
        assertEquals("€ 699", ((TextView) row.findViewById(R.id.tProductListListPriceLab)).getText().toString());
        assertEquals(4.0f, ((RatingBar) row.findViewById(R.id.tProductListRating)).getRating(), 0.01f);
        assertTrue(((ProductModel) grid(list).getAdapter().getItem(0)).getThumbnailUrl().endsWith("/img/samsung-tv.png"));
        // Five products means the second page's two were appended to the first page's three.
        StandIn.await(() -> grid(list).getAdapter().getCount() == 5);
        assertEquals("Samsung Galaxy S7 32 GB Zwart", titles(list).get(4));
    }

    @Test
    public void sortingOpensTheSortedList() {
        ListResultActivity list = list(site + "/elektronica/C26/");
        list.findViewById(R.id.fProductListSortButton).performClick();
        PopupMenu sort = ShadowPopupMenu.getLatestPopupMenu();
        // The second menu entry's title is checked before its listener is called directly on it.
        assertEquals("Prijs laag-hoog", sort.getMenu().getItem(1).getTitle().toString());
        shadowOf(sort).getOnMenuItemClickListener().onMenuItemClick(sort.getMenu().getItem(1));
        ListResultActivity sorted = loaded(next(list, ListResultActivity.class));
        assertEquals("Philips 32PFS5501 Full HD LED TV", titles(sorted).get(0));
        assertEquals("LG 43UH650V 4K Smart LED TV", titles(sorted).get(1));
    }

    @Test
    public void aBrandFilterRefinesTheListAndIsRemovedAgain() {
        ListResultActivity list = list(site + "/elektronica/C26/");
        filter(list, "Merk", 0).performClick();
        ListResultActivity samsung = loaded(next(list, ListResultActivity.class));
        assertEquals("[Samsung UE48JU6000 4K Smart LED TV, Samsung Galaxy S7 32 GB Zwart]", titles(samsung).toString());
        // In the filtered list, the first brand entry is the one that removes the filter. Clicking
        // it starts the unfiltered list.
        View remove = filter(samsung, "Merk", 0);
        assertEquals("[Samsung (wissen)]", StandIn.texts(remove).toString());
        remove.performClick();
        ListResultActivity all = loaded(next(samsung, ListResultActivity.class));
        assertTrue(titles(all).toString(), titles(all).contains("Apple iPhone 7 32 GB Zwart"));
    }

    @Test
    public void aPriceRangeRefinesTheList() {
        ListResultActivity list = list(site + "/elektronica/C26/");
        View range = filter(list, "Prijs", 0);
        // Child 0 of the price group is the range row, holding the min-max label, the seek bars
        // and the OK button.
        assertEquals("€ 279 - € 719", ((TextView) range.findViewById(R.id.tFilterSubitemMaxMinLabel)).getText().toString());
        // the minimum thumb dragged to the middle: € 499
        StandIn.drag(((ViewGroup) range.findViewById(R.id.tFilterSubitemSeekBarHolder)).getChildAt(0), 0, 0.5f);
        // OK starts the refined list activity, which next() takes without waiting.
        range.findViewById(R.id.tFilterSubitemOKButton).performClick();
        ListResultActivity refined = loaded(next(list, ListResultActivity.class));
        assertEquals("[Samsung UE48JU6000 4K Smart LED TV, Apple iPhone 7 32 GB Zwart, Samsung Galaxy S7 32 GB Zwart]", titles(refined).toString());
    }

    @Test
    public void aConfigWithoutRefinementsStillGivesTheList() throws Exception {
        // Maps the generator's configuration directly and clears its page refinements. The first
        // list page is then parsed outside any activity, and one page's three products are
        // expected.
        WehkampMTO mto = WehkampDao.map(MTOGenerator.wehkamp);
        mto.getPage().setRefinements(null);
        URL url = new URL(site + "/elektronica/C26/");
        // Jsoup parses the fetched HTML with site as its base URI, so relative links resolve
        // against the root.
        assertEquals(3, WehkampDTOFactory.create(url, Jsoup.parse(ConnectionUtils.doGet(url), site), mto).getProducts().size());
    }

    @Test
    public void searchShowsWehkampsProducts() {
        HomeActivity home = home();
        StandIn.typeSearch(home, "galaxy");
        SearchActivity search = next(home, SearchActivity.class);
        String wehkamp = ShopHelper.getOwnerTitle(search, Shop.WEHKAMP);
        ArrayList<View> titles = new ArrayList<>();
        // findViewsWithText appends to the same list on every poll. A match needs a carousel title
        // whose grandparent holds the product's text.
        StandIn.await(() -> {
            search.getWindow().getDecorView().findViewsWithText(titles, wehkamp, View.FIND_VIEWS_WITH_TEXT);
            return titles.stream().anyMatch(t -> t.getId() == R.id.tSearchResultProductCarouselTitle
                    && StandIn.texts((View) t.getParent().getParent()).contains("Samsung Galaxy S7 32 GB Zwart"));
        });
    }

    @Test
    public void productDetailShowsTheProductOpensItsGalleryAndTheShop() {
        ListResultActivity list = list(site + "/elektronica/C26/");
        grid(list).getAdapter().getView(0, null, grid(list)).performClick();
        // The start is awaited first, because next() does not wait for it.
        StandIn.await(() -> shadowOf(list).peekNextStartedActivity() != null);
        ProductDetailActivity detail = next(list, ProductDetailActivity.class);
        StandIn.await(() -> detail.findViewById(R.id.fProductOffersHolder) != null
                && ((ViewGroup) detail.findViewById(R.id.fProductOffersHolder)).getChildCount() > 0);
        assertEquals("Samsung UE48JU6000 4K Smart LED TV", ((TextView) detail.findViewById(R.id.fProductTitleView)).getText().toString());
        assertEquals("48 inch 4K Ultra HD televisie met Smart TV.", ((TextView) detail.findViewById(R.id.fProductDetailDescription)).getText().toString());
        assertTrue(StandIn.texts(detail.findViewById(R.id.fProductOffersHolder)).contains("€ 579"));
        detail.findViewById(R.id.fProductImage).performClick();
        // Each intent is read right after its click, and the gallery and browser intents are
        // checked without building their activities.
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagesActivity.class.getName(), gallery.getComponent().getClassName());
        assertTrue(gallery.getStringArrayListExtra("Images_array").get(0).endsWith("/img/samsung-tv.png"));
        detail.findViewById(R.id.tProductDetailOfferAdd2BasketButton).performClick();
        Intent shop = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), shop.getComponent().getClassName());
        // The url extra must end with the product page URL, which holds the article number in both
        // its path and its query, encoded as UTF-8.
        assertTrue(shop.getStringExtra("url"), shop.getStringExtra("url").endsWith(URLEncoder.encode(site + "/product/555636/?ArtikelNummer=555636", StandardCharsets.UTF_8)));
    }

    /** Runs a console program on a JVM of its own; types each line once its cue is printed. */
    private static String run(String main, String... cuesAndLines) throws Exception {
        // The child JVM uses the test's own java binary and class path and starts in a fresh
        // temporary directory, so files it writes stay out of the working tree. stderr is merged
        // into the stream read here.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), main)
                .directory(Files.createTempDirectory("wehkamp").toFile()).redirectErrorStream(true).start();
        StringBuilder printed = new StringBuilder();
        InputStream out = process.getInputStream();
        // Arguments come in cue and line pairs. For each pair, bytes are read one at a time until
        // the cue shows after the point where the previous search ended, so an old prompt cannot
        // match again, and then the line is written. A stream that ends first fails with the
        // output so far.
        for (int i = 0, from = 0; i < cuesAndLines.length; i += 2, from = printed.length()) {
            while (printed.indexOf(cuesAndLines[i], from) < 0) {
                int c = out.read();
                assertTrue(printed.toString(), c >= 0);
                printed.append((char) c);
            }
            process.getOutputStream().write((cuesAndLines[i + 1] + "\n").getBytes(StandardCharsets.UTF_8));
            process.getOutputStream().flush();
        }
        // After the last line, the rest of the output is read to its end, and the process must
        // exit with code 0.
        printed.append(new String(out.readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(0, process.waitFor());
        return printed.toString();
    }

    @Test
    public void consoleProgramsPrintTheParsedPageAndTheMto() throws Exception {
        // The same prompt is awaited twice, once before the list URL and once before exit.
        String prompt = "Enter command/URL>: ";
        String page = run("com.torroto.shops.wehkamp.test.WehkampTest", prompt, site + "/elektronica/C26/", prompt, "exit");
        assertTrue(page, page.contains("\"title\": \"Samsung UE48JU6000 4K Smart LED TV\""));
        assertTrue(page, page.contains("\"nextPageUrl\": \"" + site + "/elektronica/C26/?PI=1\""));
        // The trailing bye and newline show that the program printed its farewell and quit after
        // exit.
        assertTrue(page, page.endsWith("bye\n"));
        // Given no cues, run only collects the generator's whole output and checks its exit code.
        String mto = run(MTOGenerator.class.getName());
        assertTrue(mto, mto.startsWith("{\"") && mto.contains("\"rootUrl\":\"http://www.wehkamp.nl\""));
    }
}
