/*
 * Checks the navigation drawer shared by the favourites and last-seen screens. It covers the home,
 * favourites and last-seen buttons, each shop's menu group and where its entries lead, the hiding
 * of shops the server reports as unavailable, and the settings popup's actions. `open` builds a
 * FavoriteActivity with the requested action, the same way the drawer's buttons start it. `groups`
 * waits for the loaded shop groups and indexes them by title. `reset` sets the three shops whose
 * state a test changes back to OK, so later tests see them all.
 */
package com.torroto.plaza.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.torroto.model.ServerState;
import com.torroto.plaza.R;
import com.torroto.plaza.StandIn;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.activities.utils.SearchHistoryHelper;
import com.torroto.shops.Shop;
import com.torroto.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void standIn() {
        StandIn.setUp();
    }

    @After
    public void reset() {
        for (Shop shop : Arrays.asList(Shop.WEHKAMP, Shop.CONRAD, Shop.ZALANDO)) {
            // Shop states live on the server, not in the activity, so they would otherwise outlast
            // the test that set them.
            StandInServer.setShopState(shop, ServerState.STATE.OK, "");
        }
    }

    /** Opens the favourites or last-seen screen, a drawer screen, as the drawer's buttons do. */
    static FavoriteActivity open(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class).setAction(action);
        // `setup` takes the screen through create, start and resume, so its drawer begins loading
        // the shop groups.
        return Robolectric.buildActivity(FavoriteActivity.class, intent).setup().get();
    }

    /** The drawer's shop groups by title, once there are as many as expected. */
    private static Map<String, ViewGroup> groups(FavoriteActivity activity, int count) {
        ViewGroup holder = (ViewGroup) activity.findViewById(R.id.fDrawerMenuHolder);
        // Groups arrive as each shop's data loads. Waiting for a count, not a fixed time, avoids
        // reading a partly filled drawer.
        StandIn.await(() -> holder.getChildCount() >= count);
        Map<String, ViewGroup> groups = new HashMap<>();
        for (int i = 0; i < holder.getChildCount(); i++) {
            View group = holder.getChildAt(i);
            // Each group's title view is the key and its entry container the value. Duplicate
            // titles would keep only the last one.
            groups.put(((TextView) group.findViewById(R.id.tDrawerGroupTitle)).getText().toString(),
                    (ViewGroup) group.findViewById(R.id.tDrawerGroupContainer));
        }
        return groups;
    }

    private static Intent next(FavoriteActivity activity) {
        // Takes the oldest not yet consumed started intent, so each click is checked in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerButtonsOpenHomeFavouritesAndLastSeen() {
        FavoriteActivity activity = open(FavoriteActivity.ACTION_LAST_SEEN);
        activity.findViewById(R.id.fDrawerHomeButton).performClick();
        Intent home = next(activity);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP makes going home reuse the home screen already on the back stack instead of
        // stacking another.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        activity.findViewById(R.id.fDrawerFavoriteButton).performClick();
        assertEquals(FavoriteActivity.ACTION_FAVORITE, next(activity).getAction());
        activity.findViewById(R.id.fDrawerLastSeenButton).performClick();
        assertEquals(FavoriteActivity.ACTION_LAST_SEEN, next(activity).getAction());
    }

    @Test
    public void eachShopsMenuGroupOpensItsPages() {
        FavoriteActivity activity = open(FavoriteActivity.ACTION_FAVORITE);
        // With every shop available, the drawer holds one group per Shop constant.
        Map<String, ViewGroup> groups = groups(activity, Shop.values().length);
        groups.get("Wehkamp").getChildAt(0).performClick();
        Intent browser = next(activity);
        // The embedded browser knows which shop it shows through the Owner extra.
        assertEquals(WebViewActivity.class.getName() + " WEHKAMP", browser.getComponent().getClassName() + " " + browser.getStringExtra("Owner"));
        // The shop's pages are fetched from the local server the app was pointed at.
        assertTrue(browser.getStringExtra(WebViewActivity.PARAM_URL).startsWith("http://127.0.0.1:"));

        ViewGroup bol = groups.get("Bol.com");
        for (int i = 0; i < bol.getChildCount(); i++) {
            bol.getChildAt(i).performClick();
            String url = next(activity).getStringExtra(WebViewActivity.PARAM_URL);
            // Every entry of this group must have its URL template filled in, with no "%s" left.
            assertFalse(url, url.contains("%s"));
        }

        groups.get("Coolblue").getChildAt(0).performClick();
        Intent tab = next(activity);
        // This shop's entry opens as a custom tab: a VIEW intent with a custom tabs session extra.
        assertTrue(Intent.ACTION_VIEW.equals(tab.getAction()) && tab.hasExtra("android.support.customtabs.extra.SESSION")
                && tab.getDataString().startsWith("http://127.0.0.1:"));
    }

    @Test
    public void aShopThatIsDownClosedOrOutOfDateGetsNoGroup() {
        // Down, closed and client out of date are three separate reasons to leave a group out.
        StandInServer.setShopState(Shop.WEHKAMP, ServerState.STATE.SERVER_DOWN, "Onderhoud");
        StandInServer.setShopState(Shop.CONRAD, ServerState.STATE.CLOSED, "");
        StandInServer.setShopState(Shop.ZALANDO, ServerState.STATE.CLIENT_OUT_OF_DATE, "Update");
        // Three shops are hidden, so the wait is for three fewer groups than Shop constants, and
        // the remaining titles are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("Bol.com", "Coolblue", "Cosmox", "Bonprix", "EuroFlorist")),
                groups(open(FavoriteActivity.ACTION_FAVORITE), Shop.values().length - 3).keySet());
    }

    @Test
    public void settingsClearHistoryReportBugShareRateAndAbout() {
        FavoriteActivity activity = open(FavoriteActivity.ACTION_FAVORITE);
        // Seeds two searches so that clearing the history has something to remove.
        SearchHistoryHelper.putHistory(activity, Arrays.asList("iphone", "tv"));
        choose(activity, R.id.menuClearSearchHistory);
        assertTrue(SearchHistoryHelper.getHistory(activity).isEmpty());

        choose(activity, R.id.menuReportBug);
        // The bug report is started through a chooser, so the send intent is wrapped in
        // EXTRA_INTENT.
        Intent mail = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " info@apps.example", mail.getAction() + " " + mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String report = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The report body carries the market link, the app version, the build number and device
        // details.
        assertTrue(report, report.contains("app: " + ActivityUtils.getMarketUrl()) && report.contains("App version:5.8.1\n")
                && report.contains("BuildNr:187\n") && report.contains("Device:"));

        choose(activity, R.id.menuShareApp);
        Intent share = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ActivityUtils.getMarketUrl(), share.getStringExtra(Intent.EXTRA_TEXT));

        choose(activity, R.id.menuRateApp);
        assertEquals(Uri.parse(ActivityUtils.getMarketUrl()), next(activity).getData());

        choose(activity, R.id.menuAbout);
        TextView version = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogVersion);
        // The about dialog combines the version name and build number.
        assertEquals("Versie: 5.8.1 (187)", version.getText().toString());
    }

    private static void choose(FavoriteActivity activity, int item) {
        activity.findViewById(R.id.fDrawerSettingsButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener must return true, meaning the item was handled.
        assertTrue(shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item)));
    }
}
