/*
 * Tests the bol.com screens and mapping code under Robolectric. It covers launching home through
 * the launcher intent, browsing nested categories down to a list, paging on scroll, sorting,
 * refinements, search, product detail, and daily deals, plus unit checks of sessions, cache keys
 * and the V4Mapper JSON mapping. Screen tests chain activities: a click records a started intent,
 * next builds that activity from it, and StandIn.await holds the test until content loaded in the
 * background appears. find and click locate views by their visible text and climb to a clickable
 * ancestor. BolDao's session is static and is cleared around the login test.
 */
package com.torroto.shops.bol;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bol.api.openapi_4_0.SearchResults;
import com.bol.openapi.client.request.ListResultRequest;
import com.google.gson.Gson;
import com.torroto.model.CategoryModel;
import com.torroto.model.SearchModel;
import com.torroto.plaza.R;
import com.torroto.plaza.StandIn;
import com.torroto.plaza.activities.BrowseActivity;
import com.torroto.plaza.activities.HomeActivity;
import com.torroto.plaza.activities.ListResultActivity;
import com.torroto.plaza.activities.ProductDetailActivity;
import com.torroto.plaza.activities.SearchActivity;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.activities.utils.IntentHandlerUtil;
import com.torroto.shops.Shop;
import com.torroto.shops.bol.dao.BolDao;
import com.torroto.shops.bol.mapper.V4Mapper;
import com.torroto.shops.bol.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import static com.torroto.plaza.StandIn.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BolJobsTest {

    /**
     * Returned by StandIn.setUp before each test; the expected image URLs in the detail test are
     * built with it as their prefix.
     */
    private String base;

    @Before
    public void standIn() {
        base = StandIn.setUp();
    }

    private static HomeActivity home() throws Exception {
        // The launcher activity is resolved through the package manager, so the test starts
        // whatever the manifest declares for MAIN and LAUNCHER in this package.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // found.get(0) needs at least one match, and asSubclass throws if that activity is not a
        // HomeActivity.
        return (HomeActivity) Robolectric.buildActivity(
                Class.forName(found.get(0).activityInfo.name).asSubclass(HomeActivity.class), launch).setup().get();
    }

    /**
     * Starts the activity that the given one started last.
     */
    private static Activity next(Activity from) throws Exception {
        // Unlike the wait-first variant, nothing waits here: the caller must await the start
        // first, or the intent is null and getComponent() throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * The shown view under root whose text is text.
     */
    private static View find(View root, String text) {
        // A TextView matches only when its whole text equals text; otherwise children are searched
        // depth-first in index order, the first hit is returned, and null means no match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(View view) {
        // Climbs from the view to the nearest ancestor that has a click listener; the view or one
        // of its ancestors must have one, because the climb has no stop condition of its own.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @Test
    public void browseFromTheHomeButton() throws Exception {
        final HomeActivity home = home();
        final ViewGroup buttons = (ViewGroup) home.findViewById(R.id.fHomeBrowseButtonHolder);
        StandIn.await(() -> buttons.findViewWithTag(Shop.BOLCOM) != null);
        buttons.findViewWithTag(Shop.BOLCOM).performClick();
        final Activity root = next(home);
        // The screen counts as loaded only when the Elektronica category, exactly 10 carousel
        // products and the daily deals campaign are all shown.
        StandIn.await(() -> find(root.getWindow().getDecorView(), "Elektronica") != null
                && ((ViewGroup) root.findViewById(R.id.fBrowseProductCarouselHolder)).getChildCount() == 10
                && find(root.getWindow().getDecorView(), "De dagdeals van vandaag") != null);
        List<String> texts = StandIn.texts(root.findViewById(R.id.fBrowseCategoriesHolder));
        assertEquals("[Elektronica, Boeken, Mooi & Gezond]", texts.toString());
        assertTrue(StandIn.texts(root.findViewById(R.id.fBrowseProductCarouselHolder)).contains("Apple iPhone 7 32 GB Zwart"));

        // The text view itself is not clickable, so click climbs to its row.
        click(find(root.getWindow().getDecorView(), "Elektronica"));
        final Activity electronics = next(root);
        StandIn.await(() -> find(electronics.getWindow().getDecorView(), "Telefoons") != null);
        assertEquals("[Telefoons, Telefoonaccessoires, Televisies]", StandIn.texts(electronics.findViewById(R.id.fBrowseCategoriesHolder)).toString());

        click(find(electronics.getWindow().getDecorView(), "Telefoons"));
        final Activity phones = next(electronics);
        // The Telefoons screen starts the product list itself, so the test waits for that start
        // before calling next.
        StandIn.await(() -> shadowOf(phones).peekNextStartedActivity() != null);
        final Activity list = next(phones);
        StandIn.await(() -> titles(list).size() == 3);
        assertEquals("[Apple iPhone 7 32 GB Zwart, Apple iPhone 7 128 GB Zwart, Samsung Galaxy S7 32 GB Zwart]", titles(list).toString());
    }

    @Test
    public void productListPagesSortsAndRefines() throws Exception {
        // With a null URL the list intent opens the bol.com root browse screen; its carousel
        // button is clicked once it becomes visible.
        final Activity browse = Robolectric.buildActivity(BrowseActivity.class,
                ActivityUtils.getListResultIntent(RuntimeEnvironment.getApplication(), Shop.BOLCOM, null, null)).setup().get();
        StandIn.await(() -> browse.findViewById(R.id.fBrowseProductCarouselButton).getVisibility() == View.VISIBLE);
        browse.findViewById(R.id.fBrowseProductCarouselButton).performClick();
        final Activity list = next(browse);
        // The list's titles are checked right away, without a wait.
        assertEquals(10, titles(list).size());
        ((GridView) list.findViewById(R.id.fProductListGridView)).setSelection(9);
        StandIn.await(() -> titles(list).size() == 12);
        assertEquals("Oral-B Pro 2 2000 elektrische tandenborstel", titles(list).get(11));

        list.findViewById(R.id.fProductListSortButton).performClick();
        PopupMenu sort = ShadowPopupMenu.getLatestPopupMenu();
        // findItem looks up the sort option by item id, not by position.
        shadowOf(sort).getOnMenuItemClickListener().onMenuItemClick(sort.getMenu().findItem(1));
        final Activity sorted = next(list);
        StandIn.await(() -> titles(sorted).size() > 0);
        assertEquals(10, titles(sorted).size());
        assertEquals("Het diner - Herman Koch", titles(sorted).get(0));

        sorted.findViewById(R.id.fProductListFilterButton).performClick();
        ExpandableListView filters = (ExpandableListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tFiltersExpandableList);
        ExpandableListAdapter adapter = filters.getExpandableListAdapter();
        // The groups are checked by index: 1 is the brand group and 2 is the star rating group.
        assertEquals("Aantal sterren", ((CategoryModel) adapter.getGroup(2)).getName());
        assertEquals("Merk", ((CategoryModel) adapter.getGroup(1)).getName());
        // Child 0 of the brand group is Apple, and clicking it opens the refined list.
        adapter.getChildView(1, 0, false, null, filters).performClick();
        final Activity apple = next(sorted);
        StandIn.await(() -> titles(apple).size() > 0);
        assertEquals("[Apple iPhone 7 32 GB Zwart, Apple iPhone 7 128 GB Zwart, Apple iPhone 7 Silicone Case Zwart, Apple Lightning naar USB oplader]",
                titles(apple).toString());
        // The active refinement is shown in the active filters holder.
        assertEquals("[Apple]", StandIn.texts(apple.findViewById(R.id.fProductListActiveFilters)).toString());

        // a list opened with a category id pages on too
        final Activity category = Robolectric.buildActivity(ListResultActivity.class, new Intent(RuntimeEnvironment.getApplication(), ListResultActivity.class)
                .setAction("BOL_LIST_RESULT").putExtra("Owner", Shop.BOLCOM.name()).putExtra("CATEGORY_ID", "0")).setup().get();
        StandIn.await(() -> titles(category).size() == 10);
        ((GridView) category.findViewById(R.id.fProductListGridView)).setSelection(9);
        StandIn.await(() -> titles(category).size() == 12);
    }

    @Test
    public void searchFromTheSearchScreen() throws Exception {
        // The search screen receives its query through SearchManager.QUERY with the action
        // "Search".
        final Activity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).setAction("Search").putExtra(SearchManager.QUERY, "harry potter")).setup().get();
        StandIn.await(() -> find(search.getWindow().getDecorView(), "Harry Potter en het Vervloekte Kind") != null);
        View carousel = find(search.getWindow().getDecorView(), "Harry Potter and the Cursed Child");
        // Climbs from the English title to the carousel that holds the button for the full result
        // list.
        while (carousel.findViewById(R.id.tSearchResultProductCarouselButton) == null) {
            carousel = (View) carousel.getParent();
        }
        carousel.findViewById(R.id.tSearchResultProductCarouselButton).performClick();
        final Activity list = next(search);
        // The full list shows both editions without a wait.
        assertEquals("[Harry Potter and the Cursed Child, Harry Potter en het Vervloekte Kind]", titles(list).toString());

        list.findViewById(R.id.fProductListFilterButton).performClick();
        ExpandableListView filters = (ExpandableListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tFiltersExpandableList);
        // Child 0 of filter group 1 narrows the two editions to the English one.
        filters.getExpandableListAdapter().getChildView(1, 0, false, null, filters).performClick();
        final Activity books = next(list);
        StandIn.await(() -> titles(books).size() > 0);
        assertEquals("[Harry Potter and the Cursed Child]", titles(books).toString());

        // Sorting is done from the unrefined list, so both editions come back in reversed order.
        list.findViewById(R.id.fProductListSortButton).performClick();
        PopupMenu sort = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(sort).getOnMenuItemClickListener().onMenuItemClick(sort.getMenu().findItem(2));
        final Activity sorted = next(list);
        StandIn.await(() -> titles(sorted).size() > 0);
        assertEquals("[Harry Potter en het Vervloekte Kind, Harry Potter and the Cursed Child]", titles(sorted).toString());

        // a search sorted after scrolling opens at its first page
        final Activity all = Robolectric.buildActivity(ListResultActivity.class, new Intent(RuntimeEnvironment.getApplication(), ListResultActivity.class)
                .setAction("BOL_SEARCH").putExtra("Owner", Shop.BOLCOM.name()).putExtra("query", "e")).setup().get();
        StandIn.await(() -> titles(all).size() == 10);
        ((GridView) all.findViewById(R.id.fProductListGridView)).setSelection(9);
        // Scrolling to position 9 of 10 loads one more result, for 11 in total.
        StandIn.await(() -> titles(all).size() == 11);
        all.findViewById(R.id.fProductListSortButton).performClick();
        sort = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(sort).getOnMenuItemClickListener().onMenuItemClick(sort.getMenu().findItem(1));
        final Activity cheapest = next(all);
        StandIn.await(() -> titles(cheapest).size() > 0);
        // The sorted search opens at its first page: 10 titles, not the 11 loaded before sorting.
        assertEquals(10, titles(cheapest).size());
    }

    @Test
    public void productDetailWithImagesOffersRecommendationsAndAccessories() throws Exception {
        // the home screen loads every shop's MTO; bol's is served pointed at the stand-in
        final ViewGroup categories = (ViewGroup) home().findViewById(R.id.fHomeCategoryButtonHolder);
        // Home categories appearing is taken as the point after which the MTO is loaded.
        StandIn.await(() -> categories.getChildCount() > 0);
        // The product is fetched on the test thread by id and handed to the detail intent.
        final Activity detail = Robolectric.buildActivity(ProductDetailActivity.class, IntentHandlerUtil.getProductDetail(
                RuntimeEnvironment.getApplication(), Shop.BOLCOM, BolDao.getInstance().getProduct("9200000063412387"))).setup().get();
        // Accessories and recommendations load separately, so the test waits for both.
        StandIn.await(() -> StandIn.texts(detail.findViewById(R.id.fProductDetailAccessories)).contains("Apple Lightning naar USB oplader")
                && StandIn.texts(detail.findViewById(R.id.fProductDetailRecommendations)).contains("Samsung Galaxy S7 32 GB Zwart"));
        List<String> texts = StandIn.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Apple iPhone 7 32 GB Zwart"));
        // New and second-hand offers are shown with their lowest prices, and a specification shows
        // its value in brackets.
        assertTrue(texts.toString(), texts.contains("Nieuw vanaf € 689"));
        assertTrue(texts.toString(), texts.contains("Tweedehands vanaf € 620"));
        assertTrue(texts.toString(), texts.contains("Opslagcapaciteit (32 GB)"));
        assertTrue(StandIn.texts(detail.findViewById(R.id.fProductDetailAccessories)).contains("Apple iPhone 7 Silicone Case Zwart"));

        detail.findViewById(R.id.fProductDetailImagesButtonHolder).performClick();
        // The gallery intent gets the front and back images, both prefixed with base.
        assertEquals("[" + base + "img/iphone7.png, " + base + "img/media-iphone7-back.png]",
                shadowOf(detail).getNextStartedActivity().getStringArrayListExtra("Images_array").toString());

        // Clicking the reviews entry starts a page whose URL is the MTO's review template filled
        // with the product id.
        click(find(detail.findViewById(R.id.fProductDetailReviewsHolder), "Bol.com beoordelingen"));
        assertEquals(String.format(BolDao.getInstance().getMto().getProductReviewTemplate(), "9200000063412387"),
                shadowOf(detail).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void dailyDealsFromTheHomeCampaign() throws Exception {
        final HomeActivity home = home();
        StandIn.await(() -> find(home.findViewById(R.id.fHomeCampaigns), "De dagdeals van vandaag") != null);
        View item = find(home.findViewById(R.id.fHomeCampaigns), "De dagdeals van vandaag");
        // Climbs from the campaign text to the item that holds the clickable campaign image.
        while (item.findViewById(R.id.tCampaignItemImage) == null) {
            item = (View) item.getParent();
        }
        item.findViewById(R.id.tCampaignItemImage).performClick();
        final Activity deals = next(home);
        StandIn.await(() -> titles(deals).size() > 0);
        // The daily deals list holds seven products.
        assertEquals(7, titles(deals).size());
        assertTrue(titles(deals).contains("Oral-B Pro 2 2000 elektrische tandenborstel"));
    }

    @Test
    public void aLoginAfterAnAnonymousSessionLogsIn() throws Exception {
        // Clearing the static session makes the next call build a new anonymous session, which
        // must not be logged in, while the login call must return a logged-in one.
        BolDao.setSession(null);
        assertFalse(BolDao.getInstance().getAnonymousSession().isLoggedIn());
        assertTrue(BolDao.getInstance().getLoggedInSession("token", "site").isLoggedIn());
        // The session is cleared again so later tests do not inherit the logged-in one.
        BolDao.setSession(null);
    }

    @Test
    public void listRequestsThatDifferHaveDifferentCacheKeys() {
        ListResultRequest all = new ListResultRequest();
        ListResultRequest rated = new ListResultRequest();
        all.getIds().add("8299");
        rated.getIds().add("8299");
        // The requests differ only in the rating refinement, and the keys must still differ.
        rated.setRa("4");
        assertNotEquals(Utils.getCacheKey(all), Utils.getCacheKey(rated));
        // the first 25 products of list 1 are not the first 2 of list 51
        all.setLimit(25);
        all.setListId("1");
        // Clearing the rating leaves only the limit and the list id to tell the two keys apart.
        rated.setRa(null);
        rated.setLimit(2);
        rated.setListId("51");
        assertNotEquals(Utils.getCacheKey(all), Utils.getCacheKey(rated));
    }

    @Test
    public void mapsASearchAnswerWithRefinements() {
        // The expected values: rating 40 maps to 4, availability code "10" maps to "1", and of the
        // two refinement groups only the one with the Apple brand refinement is kept.
        String json = "{\"totalResultSize\": 2, \"products\": [{\"id\": \"1\", \"title\": \"Harry Potter\", \"rating\": 40,"
                + " \"offerData\": {\"offers\": [{\"id\": \"11\", \"price\": 12.99, \"listPrice\": 19.99, \"availabilityCode\": \"10\", \"seller\": {\"id\": \"0\"}}]}}],"
                + " \"categories\": [{\"id\": \"8299\", \"name\": \"Boeken\", \"productCount\": 2}],"
                + " \"refinementGroups\": [{\"id\": \"2000\", \"name\": \"Merk\", \"refinements\": [{\"id\": \"2001\", \"name\": \"Apple\", \"productCount\": 1}]},"
                + " {\"id\": \"5258\", \"name\": \"Verborgen\", \"refinements\": [{\"id\": \"5259\", \"name\": \"x\"}]}],"
                + " \"originalRequest\": {\"q\": \"harry\", \"category\": {\"id\": \"0\", \"name\": \"Alles\"},"
                + " \"refinementGroups\": [{\"id\": \"2100\", \"name\": \"rating_slider\", \"refinements\": [{\"id\": \"2140\", \"name\": \"4 sterren\"}]}]}}";
        SearchModel model = V4Mapper.map(new Gson().fromJson(json, SearchResults.class));
        assertEquals("harry", model.getSearchTerm());
        assertEquals(2L, (long) model.getTotalCount());
        assertEquals(4f, model.getProducts().get(0).getRating(), 0f);
        assertEquals("1", model.getProducts().get(0).getOffer().getAvCode());
        assertEquals(2, model.getCategories().get(0).getCount());
        assertEquals(1, model.getRefinements().size());
        assertEquals("Apple", model.getRefinements().get(0).getRefinements().get(0).getName());
        assertEquals(1, model.getRefinements().get(0).getRefinements().get(0).getCount());
        // The original request keeps its category and its rating slider refinement, id 2140.
        assertEquals("Alles", model.getOriginalRequest().getCategory().getName());
        assertEquals("2140", model.getOriginalRequest().getRefinements().get(0).getRefinements().get(0).getId());
    }
}
