/*
 * Follows Shop.EUROFLORIST through the app: its home button and categories, product lists with
 * sorting and filter refinements, search, product detail with gallery and shop link, and two
 * console entry points. Screens are chained by next, which waits for the current activity to start
 * another and builds that one from the started intent. Each step therefore runs the activity the
 * previous one actually targeted. list opens a category URL as a category link would, and grid,
 * titles and refine read or drive the resulting ListResultActivity.
 */
package com.torroto.plaza.euroflorist;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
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
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.shops.Shop;
import com.torroto.shops.euroflorist.mto.EuroFloristMTO;
import com.torroto.shops.euroflorist.mto.EuroFloristMTOGenerator;
import com.torroto.shops.euroflorist.test.EuroFloristFactoryTest;
import com.torroto.utils.ShopHelper;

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
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EuroFloristTest {

    @Before
    public void standIn() {
        StandIn.setUp();
    }

    /**
     * Waits for the activity to start the next one, and starts it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // The one-element array lets the lambda keep the polled intent, since a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        StandIn.await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /**
     * Depth-first, children before the view itself, so the innermost view whose texts are exactly
     * the given string wins. A group holding that text among others never matches itself, and null
     * means no view matched.
     */
    private static View withText(View root, String text) {
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return StandIn.texts(root).equals(List.of(text)) ? root : null;
    }

    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * A category's product list, opened the way a category link opens it.
     */
    private static ListResultActivity list(String path) {
        ShopHelper.getDao(Shop.EUROFLORIST).loadMTO();
        Intent intent = ActivityUtils.getListResultIntent(RuntimeEnvironment.getApplication(), Shop.EUROFLORIST,
                ShopHelper.getDao(Shop.EUROFLORIST).getRootUrl() + path, null);
        // The intent goes to BrowseActivity, which forwards it; the list screen returned is the
        // one it starts.
        return next(Robolectric.buildActivity(BrowseActivity.class, intent).setup().get(), ListResultActivity.class);
    }

    private static GridView grid(ListResultActivity list) {
        GridView grid = (GridView) list.findViewById(R.id.fProductListGridView);
        // Every helper that reads products goes through this wait for an adapter first.
        StandIn.await(() -> grid.getAdapter() != null);
        return grid;
    }

    private static List<String> titles(ListResultActivity list) {
        grid(list);
        return StandIn.titles(list);
    }

    /**
     * Opens the filter popup and taps the refinement with that name.
     */
    private static ListResultActivity refine(ListResultActivity list, String name) {
        grid(list);
        list.findViewById(R.id.fProductListFilterButton).performClick();
        ExpandableListView filters = (ExpandableListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tFiltersExpandableList);
        ExpandableListAdapter adapter = filters.getExpandableListAdapter();
        // Compares each subitem title of every group exactly; the first match is clicked, and the
        // refined list is the next activity the current one starts.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View child = adapter.getChildView(g, c, false, null, filters);
                if (((TextView) child.findViewById(R.id.tFilterSubitemTitle)).getText().toString().equals(name)) {
                    child.performClick();
                    return next(list, ListResultActivity.class);
                }
            }
        }
        // Fails the test when no subitem has that title.
        throw new AssertionError("no refinement " + name);
    }

    @Test
    public void browseShowsCategoriesAndCampaignAndOpensACategory() {
        HomeActivity home = home();
        ViewGroup buttons = (ViewGroup) home.findViewById(R.id.fHomeBrowseButtonHolder);
        // The home screen fills its buttons asynchronously, so the shop's tagged button is awaited
        // before the click.
        StandIn.await(() -> buttons.findViewWithTag(Shop.EUROFLORIST) != null);
        buttons.findViewWithTag(Shop.EUROFLORIST).performClick();
        BrowseActivity browse = next(home, BrowseActivity.class);
        View root = browse.getWindow().getDecorView();
        StandIn.await(() -> withText(root, "Boeketten") != null
                && StandIn.texts(browse.findViewById(R.id.fBrowseCampaigns)).contains("Rozen voor elke gelegenheid"));
        withText(root, "Rozen").performClick();
        // The category click opens another BrowseActivity, which then starts the list, hence two
        // next calls.
        ListResultActivity list = next(next(browse, BrowseActivity.class), ListResultActivity.class);
        assertEquals(List.of("Rode rozen"), titles(list));
    }

    @Test
    public void listShowsTitlePriceAndImage() {
        // Bouquets list three products; the first row shows title and price in the app's euro
        // format, and its thumbnail URL ends in its image path.
        GridView grid = grid(list("/boeketten-ct12"));
        ProductModel first = (ProductModel) grid.getAdapter().getItem(0);
        assertEquals(3, grid.getAdapter().getCount());
        List<String> row = StandIn.texts(grid.getAdapter().getView(0, null, grid));
        assertTrue(row.toString(), row.contains("Herfstglow boeket") && row.contains("€ 29,95"));
        assertTrue(first.getThumbnailUrl(), first.getThumbnailUrl().endsWith("/img/herfstglow.png"));
    }

    @Test
    public void sortingByPrice() {
        ListResultActivity list = list("/boeketten-ct12");
        grid(list);
        list.findViewById(R.id.fProductListSortButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().toString().equals("Prijs oplopend")) {
                // The matching item is passed straight to the popup's click listener.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
            }
        }
        // Sorting starts a new list activity, whose titles come in ascending price order.
        assertEquals(List.of("Zonnebloemen boeket", "Bedankt boeket", "Witte lelies"), titles(next(list, ListResultActivity.class)));
    }

    @Test
    public void refiningByAFilterAndRemovingIt() {
        ListResultActivity yellow = refine(list("/boeketten-ct12"), "Geel");
        assertEquals(List.of("Bedankt boeket", "Zonnebloemen boeket"), titles(yellow));
        // Tapping "✕ Geel" on the refined list drops that refinement, and all three products
        // return.
        assertEquals(3, titles(refine(yellow, "✕ Geel")).size());
    }

    @Test
    public void searchGivesEuroFloristProducts() {
        HomeActivity home = home();
        StandIn.typeSearch(home, "boeket");
        SearchActivity search = next(home, SearchActivity.class);
        StandIn.await(() -> StandIn.texts(search.getWindow().getDecorView()).contains("Zonnebloemen boeket"));
        List<String> texts = StandIn.texts(search.getWindow().getDecorView());
        // The query matches the bouquets but not the rose product.
        assertTrue(texts.toString(), texts.contains("Herfstglow boeket") && !texts.contains("Rode rozen"));
    }

    @Test
    public void productDetailShowsTheProductAndOpensGalleryAndShop() {
        ListResultActivity list = list("/rozen-ct20");
        grid(list).getAdapter().getView(0, null, grid(list)).performClick();
        ProductDetailActivity detail = next(list, ProductDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        // The description text marks the detail screen as loaded.
        StandIn.await(() -> StandIn.texts(root).contains("Twaalf rode rozen."));
        List<String> texts = StandIn.texts(root);
        assertTrue(texts.toString(), texts.contains("Rode rozen") && texts.contains("€ 34,95"));
        detail.findViewById(R.id.fProductImage).performClick();
        ImagesActivity images = next(detail, ImagesActivity.class);
        // The image opens ImagesActivity with the image URLs under "Images_array".
        assertTrue(images.getIntent().getStringArrayListExtra("Images_array").get(0).endsWith("/img/rode-rozen.png"));
        detail.findViewById(R.id.tProductDetailOfferAdd2BasketButton).performClick();
        WebViewActivity browser = next(detail, WebViewActivity.class);
        String url = browser.getIntent().getStringExtra("url");
        // The product page URL appears URL-encoded, so the browser URL carries it as a parameter,
        // not as the address itself.
        assertTrue(url, url.contains(URLEncoder.encode(ShopHelper.getDao(Shop.EUROFLORIST).getRootUrl() + "/rode-rozen-pr24022", StandardCharsets.UTF_8)));
    }

    /**
     * Typed input: one line per read, as from a terminal.
     */
    private static InputStream typed(String... lines) {
        // Each array read returns at most the rest of the current line, newline included, and
        // fetches the next line only once that is used up. After the last line it returns -1; a
        // read of len 100 on "exit" returns 5 bytes.
        Iterator<String> next = List.of(lines).iterator();
        return new InputStream() {
            private byte[] line = new byte[0];
            private int pos;

            @Override
            public int read() {
                byte[] one = new byte[1];
                // Goes through the array read and masks to 0..255, so -1 still means only end of
                // input.
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                // Also true at start, as line begins empty, so the first read fetches the first
                // line.
                if (pos == line.length) {
                    if (!next.hasNext()) {
                        return -1;
                    }
                    line = (next.next() + "\n").getBytes(StandardCharsets.UTF_8);
                    pos = 0;
                }
                int n = Math.min(len, line.length - pos);
                System.arraycopy(line, pos, b, off, n);
                pos += n;
                return n;
            }
        };
    }

    @Test
    public void consolePrintsAParsedPageAndTheMto() throws Exception {
        ShopHelper.getDao(Shop.EUROFLORIST).loadMTO();
        String url = ShopHelper.getDao(Shop.EUROFLORIST).getRootUrl() + "/rozen-ct20";
        // System.in and System.out are global, so both are swapped for the two main calls and
        // restored in finally even if one throws.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // The first main reads the URL and then exit; the generator runs next on whatever
            // input is left.
            System.setIn(typed(url, "exit"));
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            EuroFloristFactoryTest.main(new String[0]);
            EuroFloristMTOGenerator.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String text = printed.toString("UTF-8");
        assertTrue(text, text.contains(url) && text.contains("\"title\": \"Rode rozen\"") && text.contains("bye"));
        // Everything after the first "bye" is taken as the generator's JSON and parsed back into
        // an EuroFloristMTO.
        EuroFloristMTO mto = new Gson().fromJson(text.substring(text.indexOf("bye") + 3).trim(), EuroFloristMTO.class);
        assertEquals("http://www.euroflorist.nl/Pages/Search?search=%s", mto.getSearchUrl());
    }
}
