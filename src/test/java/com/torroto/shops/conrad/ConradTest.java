/*
 * Drives the Conrad screens end to end under Robolectric, after StandIn.setUp and Conrad's MTO
 * have been loaded before each test. Each step starts or clicks something, then uses next() to
 * wait for the activity class that should open and build it. StandIn.await polls until the screen
 * shows the expected data. The field site holds the scheme and host of the MTO root URL; it is
 * used to build list URLs and the expected affiliate link. Since next() takes intents off a shared
 * queue, tests must wait for activities in the order they are started.
 */
package com.torroto.shops.conrad;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torroto.model.CategoryModel;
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
import com.torroto.plaza.fragments.ProductListBaseFragment;
import com.torroto.shops.Shop;
import com.torroto.shops.conrad.dao.ConradDao;
import com.torroto.shops.conrad.mto.MTO;
import com.torroto.shops.conrad.mto.MTOGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import static com.torroto.plaza.StandIn.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Conrad's jobs on its stand-in site: browse, product list, search and product detail.
 */
@RunWith(RobolectricTestRunner.class)
public class ConradTest {

    private String site;

    @Before
    public void standIn() {
        StandIn.setUp();
        ConradDao.getInstance().loadMTO();
        String root = ConradDao.getInstance().getRootUrl();
        site = root.substring(0, root.indexOf("/nl/"));
    }

    /**
     * Returns a created, started and resumed activity of the given class, built from the first
     * matching started intent.
     */
    private static <T extends Activity> T next(Class<T> type) {
        // A one-element array because the lambda may only capture effectively final locals; it
        // lets the poll hand the match back.
        Intent[] intent = new Intent[1];
        StandIn.await(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // getNextStartedActivity removes each intent it returns. An intent for another class
            // is therefore dropped for good, not kept for a later next() call.
            if (i != null && type.getName().equals(i.getComponent().getClassName())) {
                intent[0] = i;
            }
            // Once a match is stored, later polls return true without taking more intents.
            return intent[0] != null;
        });
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    /**
     * Depth-first search for TextViews whose text equals the given string exactly. For each match
     * it walks up to the nearest ancestor, or the view itself, that has a click listener, and
     * clicks it. The return only ends that branch, so every matching TextView in the tree is
     * clicked. A match with no clickable ancestor is silently ignored.
     */
    private static void click(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            // The walk stops when getParent() is no longer a View, which happens at the top of the
            // hierarchy.
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    v.performClick();
                    return;
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    private ListResultActivity list(String path) {
        // The application context starts the activity, and Android requires FLAG_ACTIVITY_NEW_TASK
        // for a start from outside an activity.
        RuntimeEnvironment.getApplication().startActivity(ActivityUtils.getListResultIntent(RuntimeEnvironment.getApplication(), Shop.CONRAD, site + path, null)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // The list URL is expected to open a BrowseActivity first; only after that one is built is
        // the ListResultActivity waited for.
        next(BrowseActivity.class);
        return shown(next(ListResultActivity.class));
    }

    private static ListResultActivity shown(ListResultActivity activity) {
        // A GridView adapter being set is taken as the sign that the product list has arrived.
        StandIn.await(() -> ((GridView) activity.findViewById(R.id.fProductListGridView)).getAdapter() != null);
        return activity;
    }

    /**
     * Opens the filter popup; returns the view of that group's child that shows the text (null: the first child).
     */
    private static View filter(ListResultActivity activity, String group, String text) {
        // The filter button opens a popup window, which Robolectric's shadow application returns
        // as the latest popup.
        activity.findViewById(R.id.fProductListFilterButton).performClick();
        ExpandableListView groups = (ExpandableListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tFiltersExpandableList);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Passing a null convertView makes the adapter inflate a fresh child view for each
                // check.
                View child = adapter.getChildView(g, c, false, null, groups);
                // The group is matched by the CategoryModel name. With text null, the first child
                // of that group is returned. Groups with no children can never match.
                if (group.equals(((CategoryModel) adapter.getGroup(g)).getName())
                        && (text == null || StandIn.texts(child).contains(text))) {
                    return child;
                }
            }
        }
        // Nothing matched: fails with the group and text that were sought.
        throw new AssertionError(group + " " + text);
    }

    @Test
    public void generatorPrintsItsMto() {
        // System.out is swapped for a buffer while MTOGenerator.main runs and restored in the
        // finally block, even if main throws. All of main's output must therefore parse as a
        // single MTO JSON document.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            MTOGenerator.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        MTO mto = new Gson().fromJson(printed.toString(), MTO.class);
        assertEquals("https://www.conrad.nl/nl/search.html?search=%s", mto.getSearchUrl());
        // The generator's first test input must point at its own root URL.
        assertEquals(mto.getRootUrl(), mto.getTestInput().get(0).getInputUrl());
    }

    @Test
    public void browseFromTheHomeButton() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup buttons = (ViewGroup) home.findViewById(R.id.fHomeBrowseButtonHolder);
        // The Conrad button appears only after the home data loads, so the test waits for a child
        // tagged Shop.CONRAD.
        StandIn.await(() -> buttons.findViewWithTag(Shop.CONRAD) != null);
        buttons.findViewWithTag(Shop.CONRAD).performClick();
        BrowseActivity browse = next(BrowseActivity.class);
        // Waits for both the three category texts and the visible campaigns block, so neither
        // assertion races the loading.
        StandIn.await(() -> StandIn.texts(browse.findViewById(R.id.fBrowseCategoriesHolder)).size() == 3
                && browse.findViewById(R.id.fBrowseCampaigns).getVisibility() == View.VISIBLE);
        assertEquals("[Telefonie, Home cinema sets, Single board computers]", StandIn.texts(browse.findViewById(R.id.fBrowseCategoriesHolder)).toString());
        // A category tap first opens another BrowseActivity, and the product list follows from it.
        click(browse.findViewById(R.id.fBrowseCategoriesHolder), "Home cinema sets");
        next(BrowseActivity.class);
        assertEquals("[Sony home cinema set 5.1]", titles(shown(next(ListResultActivity.class))).toString());
    }

    @Test
    public void productListShowsProductsLoadsMoreAndSorts() {
        ListResultActivity list = list("/nl/smartphones-o1408000.html");
        GridView grid = (GridView) list.findViewById(R.id.fProductListGridView);
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("[Apple iPhone 7 32 GB Zwart, € 709, Op voorraad]", StandIn.texts(row).toString());
        // The first row's rating bar must show exactly 4; the delta is 0.
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.tProductListRating)).getRating(), 0);
        assertTrue(((ProductModel) grid.getAdapter().getItem(0)).getThumbnailUrl().endsWith("/img/iphone7.png"));
        ((ProductListBaseFragment) list.getFragment()).loadMore();
        StandIn.await(() -> grid.getAdapter().getCount() == 3);
        assertEquals("[Apple iPhone 7 32 GB Zwart, Samsung Galaxy S7 32 GB Zwart, Huawei P9 Lite Wit]", titles(list).toString());

        list.findViewById(R.id.fProductListSortButton).performClick();
        PopupMenu sort = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the menu item found by id 1, instead of tapping the
        // popup.
        shadowOf(sort).getOnMenuItemClickListener().onMenuItemClick(sort.getMenu().findItem(1));
        assertEquals("[Huawei P9 Lite Wit, Samsung Galaxy S7 32 GB Zwart]", titles(shown(next(ListResultActivity.class))).subList(0, 2).toString());
    }

    @Test
    public void productListRefinesByBrandAndPriceAndDropsTheFilter() {
        ListResultActivity list = list("/nl/smartphones-o1408000.html");
        filter(list, "Merk", "Samsung").performClick();
        ListResultActivity samsung = shown(next(ListResultActivity.class));
        assertEquals("[Samsung Galaxy S7 32 GB Zwart]", titles(samsung).toString());
        // Tapping the chosen brand again in the refined list removes that refinement, so the
        // iPhone comes back.
        filter(samsung, "Merk", "Samsung").performClick();
        assertTrue(titles(shown(next(ListResultActivity.class))).containsAll(Arrays.asList("Apple iPhone 7 32 GB Zwart", "Samsung Galaxy S7 32 GB Zwart")));

        // The filter popup is opened from the first list activity again, not from the refined
        // ones, so the price range starts from the unfiltered list.
        View range = filter(list, "Prijs", null);
        StandIn.drag(((ViewGroup) range.findViewById(R.id.tFilterSubitemSeekBarHolder)).getChildAt(0), 1, 0.6025f);
        range.findViewById(R.id.tFilterSubitemOKButton).performClick();
        // The dragged range plus OK keeps the Samsung and Huawei phones and drops the iPhone, the
        // one shown at € 709.
        assertEquals("[Samsung Galaxy S7 32 GB Zwart, Huawei P9 Lite Wit]", titles(shown(next(ListResultActivity.class))).toString());
    }

    @Test
    public void searchFindsConradProducts() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandIn.typeSearch(home, "galaxy");
        SearchActivity search = next(SearchActivity.class);
        StandIn.await(() -> StandIn.texts(search.findViewById(R.id.fSearchProductCarouselHolder)).contains("Samsung Galaxy S7 32 GB Zwart"));
    }

    @Test
    public void productDetailShowsTheProductGalleryAndShop() {
        ListResultActivity list = list("/nl/smartphones-o1408000.html");
        GridView grid = (GridView) list.findViewById(R.id.fProductListGridView);
        // Row 1 is the Samsung Galaxy S7, second in the list order checked above.
        grid.getAdapter().getView(1, null, grid).performClick();
        ProductDetailActivity detail = next(ProductDetailActivity.class);
        // Waiting for "€ 499" in the offers block means the detail data has loaded before the
        // whole window's texts are read.
        StandIn.await(() -> StandIn.texts(detail.findViewById(R.id.fProductOffersHolder)).contains("€ 499"));
        List<String> texts = StandIn.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Samsung Galaxy S7 32 GB Zwart")
                && texts.contains("Waterdichte smartphone met Super AMOLED-scherm.") && texts.contains("Op voorraad"));

        detail.findViewById(R.id.fProductDetailImagesButtonHolder).performClick();
        ImagesActivity gallery = next(ImagesActivity.class);
        // The gallery gets its image URLs through the "Images_array" extra of its intent.
        assertTrue(gallery.getIntent().getStringArrayListExtra("Images_array").stream().anyMatch(u -> u.endsWith("/img/galaxy-s7-achterkant.png")));

        click(detail.findViewById(R.id.fProductOffersHolder), "Bekijk bij Conrad");
        WebViewActivity web = next(WebViewActivity.class);
        assertEquals(site + "/tt/?tt=AFFILIATE_ID&r=" + java.net.URLEncoder.encode(site + "/nl/product/1408202.html"), web.getIntent().getStringExtra("url"));
    }
}
