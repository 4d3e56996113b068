/*
 * Drives the app's screens for one shop through Robolectric and checks what they show and start:
 * home and browse screens, product lists with paging, sorting, filters and a price range, search,
 * product detail with its gallery and shop page, and the console tester and MTO generator. Before
 * each test `StandIn.setUp` starts the StandInServer and points the app at it, so every load is
 * answered locally. Screens started through intents are never shown on their own. `started` takes
 * the next matching intent, builds that activity, and runs the main looper so loaders can deliver
 * into it.
 */
package com.torroto.plaza.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupMenu;

import com.torroto.model.ProductModel;
import com.torroto.plaza.R;
import com.torroto.plaza.StandIn;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.shops.Shop;
import com.torroto.shops.bonprix.dao.BonprixDao;
import com.torroto.shops.bonprix.mto.BonprixMTOGenerator;
import com.torroto.shops.bonprix.test.BonprixTester;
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static com.torroto.plaza.StandIn.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BonprixTest {

    @Before
    public void standIn() {
        // Runs before every test, so each test gets a freshly started server and a freshly pointed
        // app.
        StandIn.setUp();
    }

    /**
     * The next activity the app starts of that type (others started meanwhile are passed over), created and shown.
     */
    private static <T extends Activity> T started(Class<T> type) {
        // A one-slot array, because the lambda below can only write to an effectively final
        // variable.
        final Intent[] intent = new Intent[1];
        // Each poll takes one queued intent and discards it if it is for another activity type. A
        // browse screen started on the way to a list is therefore skipped when waiting for the
        // list.
        StandIn.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(type.getName())) {
                intent[0] = next;
            }
            return intent[0] != null;
        });
        // `setup` runs create, start and resume, so the activity exists and its loaders have been
        // kicked off.
        T activity = Robolectric.buildActivity(type, intent[0]).setup().get();
        // A condition that already holds still idles the main looper once, so anything the new
        // activity posted while setting up has run before it is returned.
        StandIn.await(() -> true);
        return activity;
    }

    /**
     * The list of the browse screen's first shop (Dames), once the app has its Bonprix MTO (the home screen loads it).
     */
    private static ListResultActivity dames() {
        // Browsing needs the shop's MTO. Outside a full home-screen start it is not loaded, so it
        // is loaded here first.
        ShopHelper.getDao(Shop.BONPRIX).loadMTO();
        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class,
                ActivityUtils.getListResultIntent(RuntimeEnvironment.getApplication(), Shop.BONPRIX, null, null)).setup().get();
        return openFirstCategory(browse);
    }

    private static ListResultActivity openFirstCategory(BrowseActivity browse) {
        ((ViewGroup) browse.findViewById(R.id.fBrowseCategoriesHolder)).getChildAt(0).performClick();
        // The category click first starts another browse screen; it is consumed here so the list
        // screen's intent is the next one.
        started(BrowseActivity.class);
        ListResultActivity list = started(ListResultActivity.class);
        // The list is returned only once its first page of products has arrived.
        StandIn.await(() -> !titles(list).isEmpty());
        return list;
    }

    /**
     * Opens the filter popup and its group's child view of that text (the first child when text is null).
     */
    private static View filter(ListResultActivity list, String group, String text) {
        list.findViewById(R.id.fProductListFilterButton).performClick();
        ExpandableListView filters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tFiltersExpandableList);
        ExpandableListAdapter adapter = filters.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // The child loop runs only for the group whose header's first shown text equals
            // `group`. Other groups fail the condition at once and add no iterations.
            for (int c = 0; group.equals(StandIn.texts(adapter.getGroupView(g, true, null, filters)).get(0)) && c < adapter.getChildrenCount(g); c++) {
                View child = adapter.getChildView(g, c, false, null, filters);
                if (text == null || StandIn.texts(child).contains(text)) {
                    return child;
                }
            }
        }
        // Reached when no group with that title has a matching child. The message names both,
        // which makes the failing lookup clear.
        throw new AssertionError(group + ": " + text);
    }

    @Test
    public void homeButtonBrowsesTheShopsAndACategoryOpensItsList() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits until the category buttons are visible and a browse button tagged with the shop
        // exists; clicking earlier would find no view.
        StandIn.await(() -> home.findViewById(R.id.fHomeCategoryButtonHolder).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.fHomeBrowseButtonHolder).findViewWithTag(Shop.BONPRIX) != null);
        home.findViewById(R.id.fHomeBrowseButtonHolder).findViewWithTag(Shop.BONPRIX).performClick();
        BrowseActivity browse = started(BrowseActivity.class);
        List<String> shops = new ArrayList<>();
        ((BonprixDao) ShopHelper.getDao(Shop.BONPRIX)).getShops().forEach(s -> shops.add(s.getName()));
        // The eight shops from the loaded MTO, in the order the browse screen is expected to list
        // them.
        assertEquals(List.of("Dames", "Heren", "Kinderen", "Ondermode en lingerie", "Schoenen & accessoires", "Wonen", "Badmode", "SALE"), shops);
        StandIn.await(() -> StandIn.texts(browse.findViewById(R.id.fBrowseCampaigns)).contains("SALE bij bonprix"));
        // Waiting for the campaign text first ensures the screen has finished building, so the
        // category buttons show the same names in the same order.
        assertEquals(shops, StandIn.texts(browse.findViewById(R.id.fBrowseCategoriesHolder)));

        // Opening the first category leads to its list; its first product proves the whole path
        // from home to list works.
        assertEquals("Broek regular fit straight wit", titles(openFirstCategory(browse)).get(0));
    }

    @Test
    public void listShowsTitlePriceAndImageAndLoadsTheNextPage() {
        ListResultActivity list = dames();
        List<String> texts = StandIn.texts(list.findViewById(R.id.fProductListGridView));
        // The first page shows two products with their prices, one of them with two price texts.
        assertTrue(texts.toString(), texts.containsAll(List.of("Broek regular fit straight wit", "\u20ac 29,99", "\u20ac 39,99", "Gebreide trui", "\u20ac 24,99")));
        GridView grid = list.findViewById(R.id.fProductListGridView);
        assertTrue(((ProductModel) grid.getAdapter().getItem(0)).getThumbnailUrl().endsWith("/img/broek-wit.png"));

        // Two products are shown at first; waiting for a third proves the next page was requested
        // and appended.
        StandIn.await(() -> titles(list).size() == 3);
        assertEquals("Zomerjurk met bloemenprint", titles(list).get(2));
    }

    @Test
    public void sortingOpensTheListInThatOrder() {
        ListResultActivity list = dames();
        list.findViewById(R.id.fProductListSortButton).performClick();
        PopupMenu sort = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Prijs oplopend", sort.getMenu().getItem(0).getTitle().toString());
        // Calling the menu's listener directly stands in for a tap on the first item, the
        // ascending price sort.
        shadowOf(sort).getOnMenuItemClickListener().onMenuItemClick(sort.getMenu().getItem(0));

        ListResultActivity sorted = started(ListResultActivity.class);
        StandIn.await(() -> titles(sorted).size() == 3);
        // Ascending by price, the third product ends up first and the first product last.
        assertEquals(List.of("Zomerjurk met bloemenprint", "Gebreide trui", "Broek regular fit straight wit"), titles(sorted));
    }

    @Test
    public void aFilterRefinesTheListAndComesOffAgain() {
        // Choosing the "wit" value of the colour group restarts the list with that filter applied.
        filter(dames(), "Kleur", "wit").performClick();
        ListResultActivity white = started(ListResultActivity.class);
        StandIn.await(() -> !titles(white).isEmpty());
        assertEquals(List.of("Broek regular fit straight wit", "Zomerjurk met bloemenprint"), titles(white));

        // The applied filter shows as an "x wit" child. Clicking it removes the filter, and the
        // full three-product list returns.
        filter(white, "Kleur", "x wit").performClick();
        ListResultActivity all = started(ListResultActivity.class);
        StandIn.await(() -> titles(all).size() == 3);
        assertTrue(titles(all).contains("Gebreide trui"));
    }

    @Test
    public void aPriceRangeRefinesTheList() {
        View range = filter(dames(), "Prijs", null);
        // Before dragging, the range row shows the full price span of the listed products.
        assertTrue(StandIn.texts(range).contains("\u20ac 19 - \u20ac 30"));
        // the upper thumb dragged to the middle: at most 25 euro
        StandIn.drag(((ViewGroup) range.findViewById(R.id.tFilterSubitemSeekBarHolder)).getChildAt(0), 1, 0.5f);
        // The OK button applies the dragged range, which starts a new list screen.
        range.findViewById(R.id.tFilterSubitemOKButton).performClick();

        ListResultActivity cheap = started(ListResultActivity.class);
        StandIn.await(() -> !titles(cheap).isEmpty());
        // Only products priced at most the new upper bound remain.
        assertEquals(List.of("Gebreide trui", "Zomerjurk met bloemenprint"), titles(cheap));
    }

    @Test
    public void searchShowsBonprixProducts() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Enter in the search field starts the search screen with the typed term.
        StandIn.typeSearch(home, "jurk");

        SearchActivity search = started(SearchActivity.class);
        StandIn.await(() -> StandIn.texts(search.getWindow().getDecorView()).contains("Zomerjurk met bloemenprint"));
    }

    @Test
    public void productDetailShowsTheProductItsGalleryAndTheShopPage() {
        ListResultActivity list = dames();
        GridView grid = list.findViewById(R.id.fProductListGridView);
        // Clicking the first grid cell opens that product's detail screen.
        grid.getChildAt(0).performClick();

        ProductDetailActivity detail = started(ProductDetailActivity.class);
        StandIn.await(() -> StandIn.texts(detail.getWindow().getDecorView()).contains("Witte broek met rechte pijpen."));
        List<String> texts = StandIn.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Broek regular fit straight wit", "\u20ac 29,99")));

        detail.findViewById(R.id.fProductImage).performClick();
        // The image click starts the gallery at once, so the intent is read directly without
        // waiting.
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImagesActivity.class.getName(), gallery.getComponent().getClassName());
        assertTrue(gallery.getStringArrayListExtra("Images_array").get(0).endsWith("/img/broek-wit.png"));
        // Building the gallery from that intent checks that it starts with the passed image list.
        Robolectric.buildActivity(ImagesActivity.class, gallery).setup();

        // The basket button opens the shop's page in the embedded browser.
        detail.findViewById(R.id.tProductDetailOfferAdd2BasketButton).performClick();
        Intent shop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), shop.getComponent().getClassName());
        // the shop's click-out link, carrying the product page
        assertTrue(shop.getStringExtra("url"), URLDecoder.decode(shop.getStringExtra("url"), StandardCharsets.UTF_8)
                .contains(list.getIntent().getStringExtra("Request").replace("categorie/dameskleding", "product/931121")));
    }

    @Test
    public void consoleTesterPrintsAPageAndTheGeneratorTheMto() {
        ShopHelper.getDao(Shop.BONPRIX).loadMTO();
        // Builds a product page URL from the first shop's category URL by swapping the category
        // path for a product path.
        String page = ((BonprixDao) ShopHelper.getDao(Shop.BONPRIX)).getShops().get(0).getId().replace("categorie/dameskleding", "product/gebreide-trui-931122");
        // The page to test, then `exit`, each line ended by a newline, as typed into the tester's
        // prompt.
        byte[] typed = (page + "\nexit\n").getBytes();
        // The real streams are kept so the finally block can put them back; otherwise later tests
        // in the same JVM would keep the replaced ones.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // a line per read, as a terminal gives it
            System.setIn(new InputStream() {
                int pos;

                @Override
                public int read() {
                    // Returns one byte at a time, then -1 once everything typed has been read.
                    return pos < typed.length ? typed[pos++] : -1;
                }

                @Override
                public int read(byte[] b, int off, int len) {
                    int n = 0;
                    // Copies bytes until `len` is reached or the byte just copied was a newline.
                    // For "a\nexit\n" the first call returns "a\n" (2 bytes), the next returns
                    // "exit\n" (5 bytes), and then -1.
                    while (pos < typed.length && n < len && (n == 0 || typed[pos - 1] != '\n')) {
                        b[off + n++] = typed[pos++];
                    }
                    // Returning -1 rather than 0 when nothing is left signals end of stream to
                    // buffered readers.
                    return n == 0 ? -1 : n;
                }
            });
            // Autoflush makes each println reach the byte buffer at once.
            System.setOut(new PrintStream(printed, true));
            BonprixTester.main(new String[0]);
            BonprixMTOGenerator.main(new String[0]);
        } finally {
            // Restored even if either main method throws.
            System.setIn(in);
            System.setOut(out);
        }
        String text = printed.toString();
        assertTrue(text, text.contains("\"title\": \"Gebreide trui\"") && text.contains("\"description\": \"Zachte trui van grof breisel.\""));
        // Everything after the last "bye" is taken as the generator's output.
        String mto = text.substring(text.lastIndexOf("bye"));
        assertTrue(mto, mto.contains("\"searchUrl\":\"http://www.bonprix.nl/search/") && mto.contains("http://www.bonprix.nl/categorie/dameskleding/\"}"));
        // The generated MTO must not mention any other shop.
        assertFalse(mto, mto.contains("zalando"));
    }
}
