/*
 * Checks the app's embedded browser and its prompts. It covers cookies and closing on a special
 * URL, being destroyed before its delayed page load, handing links to another app, the rate prompt
 * after an order confirmation, and the launch-count rating dialog together with the update
 * snackbar on the home screen. Each test starts the StandInServer first. `reset` puts the server's
 * app version back afterwards, so a test that raises it leaves no trace. The helpers `browse` and
 * `press` are also used by other tests in this package.
 */
package com.torroto.plaza.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.torroto.dao.ShopDao;
import com.torroto.model.MenuItemModel;
import com.torroto.plaza.R;
import com.torroto.plaza.StandIn;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.activities.utils.RateThisApp;
import com.torroto.shops.Shop;
import com.torroto.standin.StandInServer;
import com.torroto.utils.ShopHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserAndPromptsTest {

    @Before
    public void standIn() {
        // A fresh server and app configuration for every test.
        StandIn.setUp();
    }

    @After
    public void reset() {
        // Undoes the raised version set by the update test, so later tests see the app as current.
        StandInServer.setAppVersion(187, 150);
    }

    /** Starts the embedded browser with the intent and returns it once it has loaded the url. */
    static WebViewActivity browse(Intent intent, String url) {
        WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The browser loads its URL only after a delay, so the main looper clock is advanced
        // before checking what was loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Fails at once if the browser did not load exactly the requested URL.
        assertEquals(url, shadowOf(webView(browser)).getLastLoadedUrl());
        return browser;
    }

    /** Presses a dialog button; the dialog hands the press to its listener through the main looper. */
    static void press(AlertDialog dialog, int button) {
        // `performClick` only queues the dialog's message; the following idle delivers it to the
        // listener.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView webView(WebViewActivity browser) {
        return (WebView) browser.findViewById(R.id.webview);
    }

    /** The embedded browser as the shop's first drawer entry opens it. */
    private static WebViewActivity shopPage(Shop shop) {
        ShopDao dao = ShopHelper.getDao(shop);
        // The drawer menu comes from the shop's MTO, so it must be loaded before reading its first
        // entry.
        dao.loadMTO();
        MenuItemModel entry = dao.getMenu().get(0);
        return browse(ActivityUtils.createOpenUrlIntent(RuntimeEnvironment.getApplication(), shop, entry.getLink(), entry.getTitle()),
                entry.getLink());
    }

    /** The page asks to go to url: the browser's web client decides. */
    private static boolean navigate(WebViewActivity browser, String url) {
        // True means the web client handled the URL itself, for example by closing or starting
        // another app, instead of letting the WebView load it.
        return shadowOf(webView(browser)).getWebViewClient().shouldOverrideUrlLoading(webView(browser), url);
    }

    @Test
    public void theBrowserSetsTheShopsCookiesAndClosesOnTheCloseUrl() {
        WebViewActivity browser = shopPage(Shop.EUROFLORIST);
        // Opening the shop's page sets that shop's cookies in the shared CookieManager before
        // loading.
        assertTrue(CookieManager.getInstance().getCookie("www.euroflorist.nl").startsWith("CookieTermsCookie="));
        // Another page of the same site is left to the WebView, and the browser stays open.
        assertFalse(navigate(browser, webView(browser).getUrl() + "?page=2") || browser.isFinishing());
        assertTrue(navigate(browser, WebViewActivity.CLOSE_WEB_URL) && browser.isFinishing());
        // Closing through the close URL reports RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
    }

    @Test
    public void leavingTheBrowserAtOnceIsFine() {
        ShopDao dao = ShopHelper.getDao(Shop.EUROFLORIST);
        dao.loadMTO();
        Intent intent = ActivityUtils.createOpenUrlIntent(RuntimeEnvironment.getApplication(), Shop.EUROFLORIST, dao.getMenu().get(0).getLink(), "");
        // The whole lifecycle runs to destroy before the delayed page load is due.
        Robolectric.buildActivity(WebViewActivity.class, intent).setup().pause().stop().destroy();
        // the page load was due 300 ms after opening
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void aLinkForAnotherAppReachesItAsGiven() throws Exception {
        WebViewActivity browser = shopPage(Shop.COOLBLUE);
        ComponentName app = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("whatsapp");
        shadowOf(browser.getPackageManager()).addActivityIfNotPresent(app);
        // Registers a matching app for the custom scheme, so the package manager can resolve the
        // intent.
        shadowOf(browser.getPackageManager()).addIntentFilterForActivity(app, filter);
        assertTrue(navigate(browser, "whatsapp://send?text=Bekijk%20de%20iPhone"));
        // The started intent carries the URL unchanged, including its percent-encoded text.
        assertEquals("whatsapp://send?text=Bekijk%20de%20iPhone", shadowOf(browser).getNextStartedActivity().getDataString());
    }

    @Test
    public void anOrderConfirmationLeadsToTheRatePrompt() throws Exception {
        WebViewActivity browser = shopPage(Shop.COOLBLUE);
        URL page = new URL(webView(browser).getUrl());
        // Resolving the path against the current page keeps the same host. Only the
        // order-confirmation path triggers the prompt.
        navigate(browser, new URL(page, "/bestellen/bedankt").toString());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The prompt's OK button closes it, opens the market page and records the app as rated.
        prompt.findViewById(R.id.dialog_goto_review_ok_but).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(Uri.parse(ActivityUtils.getMarketUrl()), shadowOf(browser).getNextStartedActivity().getData());
        assertTrue(RateThisApp.alreadyRated());
    }

    @Test
    public void afterEnoughLaunchesHomeAsksForARatingAndOffersAnUpdate() {
        // The server now advertises a newer build than the app, which makes the home screen offer
        // an update.
        StandInServer.setAppVersion(190, 150);
        // Six launches are counted here before the home screen is created.
        for (int i = 1; i < 7; i++) {
            RateThisApp.onStart(RuntimeEnvironment.getApplication());
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        // Neutral postpones the rating. An immediate second check shows no new dialog, as the
        // unchanged latest dialog proves.
        press(rate, DialogInterface.BUTTON_NEUTRAL);
        RateThisApp.showRateDialogIfNeeded(home);
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());

        // Seven more launches pass the threshold again, so the next check builds a new dialog.
        for (int i = 0; i < 7; i++) {
            RateThisApp.onStart(home);
        }
        RateThisApp.showRateDialogIfNeeded(home);
        AlertDialog never = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(rate, never);
        // Negative opts out, and opting out counts as already rated.
        press(never, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(RateThisApp.alreadyRated());

        // Clearing the opt-out lets the dialog appear once more. Positive opens the market page
        // and also marks the app as rated.
        RateThisApp.setOptOut(home, false);
        RateThisApp.showRateDialogIfNeeded(home);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(RateThisApp.alreadyRated());
        assertEquals(Uri.parse(ActivityUtils.getMarketUrl()), shadowOf(home).getNextStartedActivity().getData());

        // The update offer arrives later, after the server's version is read, so the test waits
        // for the snackbar's text.
        StandIn.await(() -> StandIn.texts(home.getWindow().getDecorView()).contains(home.getString(R.string.force_update_descrption)));
        home.findViewById(R.id.snackbar_action).performClick();
        assertEquals(Uri.parse(ActivityUtils.getMarketUrl()), shadowOf(home).getNextStartedActivity().getData());
        // The update is offered rather than forced: following it leaves the home screen open.
        assertFalse(home.isFinishing());
    }
}
