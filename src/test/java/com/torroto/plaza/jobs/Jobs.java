package com.torroto.plaza.jobs;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torroto.plaza.R;
import com.torroto.plaza.StandIn;
import com.torroto.plaza.activities.HomeActivity;
import com.torroto.plaza.activities.ProductDetailActivity;
import com.torroto.plaza.activities.SearchActivity;
import com.torroto.shops.Shop;
import com.torroto.utils.ShopHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the job tests share: following the app to its next screen, searching, opening a shop's product.
 */
final class Jobs {

    /**
     * The controller of the activity {@link #started} created last.
     */
    static ActivityController<? extends Activity> controller;

    /**
     * The next activity the app starts of that type (others started meanwhile are passed over), created and shown.
     */
    static <T extends Activity> T started(Class<T> type) {
        final Intent[] intent = new Intent[1];
        StandIn.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                intent[0] = next;
            }
            return intent[0] != null;
        });
        controller = Robolectric.buildActivity(type, intent[0]).setup();
        T activity = type.cast(controller.get());
        StandIn.await(() -> true);
        return activity;
    }

    /**
     * The search screen as the home screen opens it (action Search, or Scan for a scanner result), once every shop has answered.
     */
    static SearchActivity search(String action, String query) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShopHelper.getDao(Shop.BONPRIX).loadMTO();
        if ("Scan".equals(action)) {
            home.onActivityResult(49374, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", query));
        } else {
            home.startActivity(new Intent(home, SearchActivity.class).setAction(action).putExtra(SearchManager.QUERY, query));
        }
        SearchActivity search = started(SearchActivity.class);
        StandIn.await(() -> search.findViewById(R.id.fSearchLoadingIndicator).getVisibility() == View.GONE);
        return search;
    }

    /**
     * The texts of each shop's result carousel.
     */
    static List<List<String>> carousels(Activity search) {
        ViewGroup holder = search.findViewById(R.id.fSearchProductCarouselHolder);
        List<List<String>> result = new ArrayList<>();
        for (int i = 0; i < holder.getChildCount(); i++) {
            result.add(StandIn.texts(holder.getChildAt(i)));
        }
        return result;
    }

    /**
     * The detail screen of the Bonprix product found by the term, opened from the search results.
     */
    static ProductDetailActivity bonprixProduct(String term) {
        return product(term, "Bonprix");
    }

    /**
     * The detail screen of the shop's first product found by the term, opened from that shop's search results.
     */
    static ProductDetailActivity product(String term, String shop) {
        ViewGroup holder = search("Search", term).findViewById(R.id.fSearchProductCarouselHolder);
        for (int i = 0; i < holder.getChildCount(); i++) {
            if (StandIn.texts(holder.getChildAt(i)).get(0).equals(shop)) {
                ((ViewGroup) holder.getChildAt(i).findViewById(R.id.tSearchResultProductCarouselHolder)).getChildAt(0).performClick();
            }
        }
        ProductDetailActivity detail = started(ProductDetailActivity.class);
        StandIn.await(() -> detail.findViewById(R.id.fProductOffersHolder) != null && ((ViewGroup) detail.findViewById(R.id.fProductOffersHolder)).getChildCount() > 0);
        return detail;
    }

    /**
     * Clicks the last shown view under root with exactly that text.
     */
    static void click(View root, String text) {
        View found = find(root, text);
        if (found == null) {
            throw new AssertionError("no " + text + " in " + StandIn.texts(root));
        }
        while (!found.hasOnClickListeners() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        found.performClick();
    }

    /**
     * The last shown view under view with exactly that text, or null.
     */
    static View find(View view, String text) {
        View found = null;
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found = view;
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = find(((ViewGroup) view).getChildAt(i), text);
            found = child != null ? child : found;
        }
        return found;
    }
}
