/*
 * Shared Robolectric steps for the shop tests. Each helper performs one user action, and where
 * that action starts a screen, it returns the next activity built from the started intent. follow
 * waits until an activity has queued a start and takes that intent, and start builds and sets up
 * the activity class named by the intent's component. The list helpers read products from the grid
 * adapter, while sort and refine work the sort popup menu and the filter popup. console swaps
 * System.in and System.out around a main, so a console program can be scripted in-process.
 */
package com.torroto.plaza.shops;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.torroto.model.ProductModel;
import com.torroto.plaza.R;
import com.torroto.plaza.StandIn;
import com.torroto.plaza.activities.HomeActivity;
import com.torroto.plaza.activities.ImagesActivity;
import com.torroto.plaza.activities.ListResultActivity;
import com.torroto.plaza.activities.ProductDetailActivity;
import com.torroto.plaza.activities.SearchActivity;
import com.torroto.plaza.activities.WebViewActivity;
import com.torroto.plaza.activities.utils.IntentHandlerUtil;
import com.torroto.shops.Shop;
import com.torroto.utils.ShopHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the shop jobs as a user takes them: tap a view, follow the activity the app starts, read the list.
 */
public abstract class ShopJobs {

    /**
     * JUnit runs this before each test of a subclass, so StandIn.setUp precedes any activity the
     * test builds.
     */
    @Before
    public void standIn() {
        StandIn.setUp();
    }

    static HomeActivity home() {
        // A MAIN intent and the full setup lifecycle give a resumed home screen.
        return Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /**
     * Finds the shop's button by its tag, which is the Shop constant itself. The tap waits until a
     * view with that tag exists in the holder.
     */
    static void tapShopButton(HomeActivity home, Shop shop) {
        ViewGroup holder = (ViewGroup) home.findViewById(R.id.fHomeBrowseButtonHolder);
        StandIn.await(() -> holder.findViewWithTag(shop) != null);
        holder.findViewWithTag(shop).performClick();
    }

    /**
     * Waits for the activity that from starts, and starts it.
     */
    static <T extends Activity> T follow(Activity from) {
        // peek leaves the intent queued. Only once it exists does getNextStartedActivity remove
        // it, so each started activity is followed once.
        StandIn.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return start(shadowOf(from).getNextStartedActivity());
    }

    /**
     * Resolves the component's class by name and builds it with the intent. The cast to T is
     * unchecked, so a wrong expected type fails at the caller's assignment. A missing class is
     * rethrown as IllegalStateException.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Types the term in the home screen's search field and presses enter.
     */
    static SearchActivity search(String term) {
        HomeActivity home = home();
        StandIn.typeSearch(home, term);
        return follow(home);
    }

    /**
     * The detail screen of a product page, opened as after a tap on a list row (ProductDetailLoader).
     */
    static ProductDetailActivity detail(Shop shop, String url) throws Exception {
        // The product page is parsed first, and the resulting model goes to the same intent
        // builder that a list row uses.
        ProductModel product = ShopHelper.getProductDetailModel(shop, url);
        return start(IntentHandlerUtil.getProductDetail(RuntimeEnvironment.getApplication(), shop, product));
    }

    /**
     * Taps the product image; the first image of the gallery that opens.
     */
    static String gallery(ProductDetailActivity detail) {
        detail.findViewById(R.id.fProductImage).performClick();
        ImagesActivity gallery = follow(detail);
        // Reads the image list from the gallery's intent extra rather than from its views.
        return gallery.getIntent().getStringArrayListExtra("Images_array").get(0);
    }

    /**
     * Taps the buy button; the URL that the embedded browser loads.
     */
    static String buy(ProductDetailActivity detail) {
        detail.findViewById(R.id.tProductDetailOfferAdd2BasketButton).performClick();
        WebViewActivity browser = follow(detail);
        // Idling 400 ms lets the web view's posted load run before its last loaded URL is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    static List<String> texts(Activity a) {
        // Reads from the decor view, so the whole view tree of the activity's window is searched.
        return StandIn.texts(a.getWindow().getDecorView());
    }

    /**
     * findViewsWithText matches case-insensitive containment, so the first view found may be a
     * longer label that holds the text.
     */
    static void tapText(Activity a, String text) {
        StandIn.await(() -> texts(a).contains(text));
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Taps the show-all button of the shop's search result carousel.
     */
    static ListResultActivity showAll(Activity search, Shop shop) {
        ArrayList<View> found = new ArrayList<>();
        search.getWindow().getDecorView().findViewsWithText(found, ShopHelper.getOwnerTitle(search, shop), View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // The owner title can show in more than one view, so only the carousel title is used.
            // From it, the walk climbs parents until one of them holds the carousel's show-all
            // button.
            if (v.getId() == R.id.tSearchResultProductCarouselTitle) {
                while (v.findViewById(R.id.tSearchResultProductCarouselButton) == null) {
                    v = (View) v.getParent();
                }
                v.findViewById(R.id.tSearchResultProductCarouselButton).performClick();
            }
        }
        // follow then waits for the list activity that the button started.
        return follow(search);
    }

    /**
     * Reads the adapter's items rather than the rows, so rows off screen count too. A grid with no
     * adapter yet gives an empty list.
     */
    static List<ProductModel> products(ListResultActivity list) {
        GridView grid = (GridView) list.findViewById(R.id.fProductListGridView);
        List<ProductModel> products = new ArrayList<>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            products.add((ProductModel) grid.getAdapter().getItem(i));
        }
        return products;
    }

    static List<String> titles(ListResultActivity list) {
        List<String> titles = new ArrayList<>();
        for (ProductModel p : products(list)) {
            titles.add(p.getTitle());
        }
        return titles;
    }

    static ListResultActivity awaitList(ListResultActivity list, int count) {
        // The count must equal the expected number exactly, so a list that holds more keeps the
        // wait going.
        StandIn.await(() -> products(list).size() == count);
        return list;
    }

    /**
     * The sort button opens a PopupMenu. Its item listener is called directly with each item whose
     * title equals the option exactly. An unmatched option clicks nothing, and follow then waits
     * for a start.
     */
    static ListResultActivity sort(ListResultActivity list, String option) {
        list.findViewById(R.id.fProductListSortButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().toString().equals(option)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
            }
        }
        return follow(list);
    }

    /**
     * Opens the filter popup and taps the entry of that group.
     */
    static ListResultActivity refine(ListResultActivity list, String group, String entry) {
        list.findViewById(R.id.fProductListFilterButton).performClick();
        // The filter popup is the application's latest popup window. Group and child views are
        // made through the adapter, and the click goes to the child view made this way.
        ExpandableListView view = (ExpandableListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tFiltersExpandableList);
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            View groupView = adapter.getGroupView(g, false, null, view);
            if (((TextView) groupView.findViewById(R.id.tFilterItemTitle)).getText().toString().equals(group)) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    View child = adapter.getChildView(g, c, false, null, view);
                    if (((TextView) child.findViewById(R.id.tFilterSubitemTitle)).getText().toString().equals(entry)) {
                        child.performClick();
                    }
                }
            }
        }
        return follow(list);
    }

    /**
     * Runs a console main with those input lines and returns what it printed.
     */
    static String console(Runnable main, String... lines) {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Lines are joined by newlines and closed with one more. For example, a URL and exit
        // become the input URL newline exit newline, and each is read as a full line.
        System.setIn(new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8)));
        // autoflush is on, so output is in the buffer by the time main returns.
        System.setOut(new PrintStream(printed, true));
        // The finally block restores both streams even when main throws, so later tests print to
        // the real console.
        try {
            main.run();
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString();
    }
}
