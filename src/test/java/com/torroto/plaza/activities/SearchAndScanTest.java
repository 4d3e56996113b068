/*
 * Covers search input and barcode scanning. Stored history and server suggestions fill the search
 * field's dropdown, and a submitted term starts SearchActivity and updates the history. A scan
 * runs through a confirm dialog, a camera permission request and a scanner intent for result, then
 * picks a route from the scanned text. base, returned by StandIn.setUp, roots the URLs built here.
 */
package com.torroto.plaza.activities;

import android.Manifest;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.torroto.dao.DefaultNLSearchSuggestionDao;
import com.torroto.plaza.R;
import com.torroto.plaza.StandIn;
import com.torroto.plaza.activities.AbsDefaultActivity.SearchSuggestionItem;
import com.torroto.plaza.activities.utils.SearchHistoryHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchAndScanTest {

    private String base;

    @Before
    public void standIn() {
        base = StandIn.setUp();
    }

    /**
     * Joins type and term so one assertion checks both where a suggestion came from and its text.
     */
    private static List<String> shown(AutoCompleteTextView field) {
        List<String> items = new ArrayList<>();
        ListAdapter adapter = field.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            SearchSuggestionItem item = (SearchSuggestionItem) adapter.getItem(i);
            items.add(item.getType() + ":" + item.getTerm());
        }
        return items;
    }

    @Test
    public void aSubmittedTermIsStoredNewestFirstAndSuggested() {
        List<String> stored = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            stored.add("term" + i);
        }
        SearchHistoryHelper.putHistory(RuntimeEnvironment.getApplication(), stored);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AutoCompleteTextView field = (AutoCompleteTextView) home.findViewById(R.id.fHomeSearchField);
        assertEquals(10, shown(field).size()); // each once, though home sets up more than one search field

        View action = home.findViewById(R.id.fHomeSearchAction);
        // A click with the field empty starts nothing and stores nothing: the next started intent
        // is Apple's search, and the history gains no empty entry.
        action.performClick();
        field.setText("Apple");
        action.performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(Arrays.asList(SearchActivity.class.getName(), "Search", "Apple"),
                Arrays.asList(search.getComponent().getClassName(), search.getAction(), search.getStringExtra(SearchManager.QUERY)));
        // History keeps ten terms, newest first: Apple goes in front, and term10 at the end drops
        // out.
        List<String> history = new ArrayList<>(stored.subList(0, 9));
        history.add(0, "Apple");
        assertEquals(history, SearchHistoryHelper.getHistory(home));

        // A term differing only in case is not added again, and the stored "Apple" keeps its
        // casing and place.
        field.setText("APPLE");
        action.performClick();
        assertEquals(history, SearchHistoryHelper.getHistory(home));

        field.setText("ap");
        // Server suggestions arrive asynchronously; once a result entry shows, the history match
        // must still lead the list.
        StandIn.await(() -> shown(field).contains("Result:Apple iPhone 7 32 GB Zwart"));
        assertEquals("History:Apple", shown(field).get(0));
    }

    @Test
    public void historyIsSuggestedWhenTheSuggestionServiceFails() { // the matching history only, not the list typed before
        // Points the static suggestion URL at another path under base, where the service call
        // fails.
        DefaultNLSearchSuggestionDao.SUGGESTION_URL = base + "nothing/%s/%s";
        SearchHistoryHelper.putHistory(RuntimeEnvironment.getApplication(), Arrays.asList("iphone", "samsung tv"));
        FavoriteActivity activity = DrawerTest.open(FavoriteActivity.ACTION_FAVORITE);
        AutoCompleteTextView field = (AutoCompleteTextView) activity.findViewById(R.id.tSearchField);
        field.setText("sam");
        // Of the two stored terms only "samsung tv" matches "sam", so exactly one entry is
        // expected.
        StandIn.await(() -> shown(field).size() == 1);
        assertEquals("History:samsung tv", shown(field).get(0));
    }

    @Test
    public void aScanAsksForTheCameraAndOpensItsResult() {
        FavoriteActivity activity = DrawerTest.open(FavoriteActivity.ACTION_FAVORITE);
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.menuScan);
        // Pressing the dialog's positive button leads to the camera permission request checked
        // next.
        BrowserAndPromptsTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);

        // The package manager learns that an app answers the SCAN intent. The grant is made in the
        // shadow application and passed to onRequestPermissionsResult, as the system would after
        // the prompt.
        ResolveInfo scanner = new ResolveInfo(); // a scanner app is installed
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN 49374", started.intent.getAction() + " " + started.requestCode);

        // Each result returns with RESULT_OK; a plain code becomes a search with action Scan and
        // the code as query.
        shadow.receiveResult(started.intent, AbsDefaultActivity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8806088565281"));
        Intent search = shadow.getNextStartedActivity();
        assertEquals("Scan 8806088565281", search.getAction() + " " + search.getStringExtra(SearchManager.QUERY));

        // A product page URL opens ProductDetailActivity, with the numeric id from its path as
        // PRODUCT_ID.
        shadow.receiveResult(started.intent, AbsDefaultActivity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://www.bol.com/nl/p/apple-iphone-7/9200000063412387/"));
        Intent bol = shadow.getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), bol.getComponent().getClassName());
        assertEquals("BOL_PRODUCT 9200000063412387", bol.getAction() + " " + bol.getStringExtra("PRODUCT_ID"));

        // Any other URL, here one under base, opens WebViewActivity with the URL unchanged, then
        // goes to browse with the page.
        String page = base + "img/flyer.png";
        shadow.receiveResult(started.intent, AbsDefaultActivity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", page));
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(page, browser.getStringExtra(WebViewActivity.PARAM_URL));
        BrowserAndPromptsTest.browse(browser, page);
    }
}
