/*
 * Drives the app through its home screen under Robolectric, with StandIn.setUp run before each
 * test and StandInServer's shop state and app version put back after it. launch resolves the
 * launcher activity as a launcher would, and shopButtons reads which shops got a browse button.
 * The tests cover the screen's layout, its loaded content, the category popup's route into
 * BrowseActivity, the missing button of a shop reported down, and an update dialog whose negative
 * button finishes the activity.
 */
package com.torroto.plaza.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.torroto.model.ServerState;
import com.torroto.plaza.R;
import com.torroto.plaza.StandIn;
import com.torroto.shops.Shop;
import com.torroto.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void standIn() {
        StandIn.setUp();
    }

    /**
     * The StandInServer settings are static calls, so a test that changes them relies on this to
     * restore an OK shop and the usual version pair for the next test.
     */
    @After
    public void reset() {
        StandInServer.setShopState(Shop.WEHKAMP, ServerState.STATE.OK, "");
        StandInServer.setAppVersion(187, 150);
    }

    private HomeActivity launch() throws Exception {
        // Only this package's ACTION_MAIN activities with the launcher category match. The first
        // match is built with setup(), which runs create, start and resume. An empty match list
        // throws IndexOutOfBoundsException, and asSubclass throws ClassCastException for a
        // non-HomeActivity class.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        return (HomeActivity) Robolectric.buildActivity(
                Class.forName(found.get(0).activityInfo.name).asSubclass(HomeActivity.class), launch).setup().get();
    }

    /**
     * Children tagged with anything other than a Shop, or untagged, are skipped, so the size
     * counts shop buttons only.
     */
    private static List<Shop> shopButtons(HomeActivity home) {
        ViewGroup holder = (ViewGroup) home.findViewById(R.id.fHomeBrowseButtonHolder);
        List<Shop> shops = new ArrayList<>();
        for (int i = 0; i < holder.getChildCount(); i++) {
            if (holder.getChildAt(i).getTag() instanceof Shop) {
                shops.add((Shop) holder.getChildAt(i).getTag());
            }
        }
        return shops;
    }

    @Test
    public void launcherStartsTheHomeScreen() throws Exception {
        HomeActivity home = launch();
        assertNotNull(home.findViewById(R.id.aMainDrawerLayout));
        ViewGroup container = (ViewGroup) home.findViewById(R.id.aMainContainer);
        assertNotNull(container.findViewById(R.id.fHomeSearchField));
        // The home fragment's view must be the container's first child, not just somewhere inside
        // it.
        assertEquals(home.getFragment().getView(), container.getChildAt(0));
    }

    @Test
    public void homeShowsCampaignsShopsCategoriesAndInspirations() throws Exception {
        final HomeActivity home = launch();
        final LinearLayout categories = (LinearLayout) home.findViewById(R.id.fHomeCategoryButtonHolder);
        final LinearLayout inspirations = (LinearLayout) home.findViewById(R.id.fHomeInspirations);
        // Content loads asynchronously, so every condition must hold before any text is read: one
        // button per Shop value, both holders filled and the campaign text shown.
        StandIn.await(() -> shopButtons(home).size() == Shop.values().length
                && categories.getChildCount() > 0 && inspirations.getChildCount() > 0
                && StandIn.texts(home.findViewById(R.id.fHomeCampaigns)).contains("Nieuwe damesmode"));
        List<String> texts = StandIn.texts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("iPhone 7 voor een scherpe prijs"));
        assertTrue(texts.toString(), texts.contains("Elektronica"));

        // a category button's popup lists the shops; a shop's entry opens that shop's category
        categories.getChildAt(0).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ExpandableListView list = (ExpandableListView) popup.getContentView().findViewById(R.id.tCategoryExpandableList);
        ExpandableListAdapter shops = list.getExpandableListAdapter();
        assertTrue(shops.getGroupCount() > 1);
        // Child 0 of group 0 is clicked through the adapter's view; it must start BrowseActivity
        // with an "ID" extra.
        shops.getChildView(0, 0, false, null, list).performClick();
        Intent browse = shadowOf(home).getNextStartedActivity();
        assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());
        assertNotNull(browse.getSerializableExtra("ID"));
    }

    @Test
    public void aShopThatIsDownLosesItsButton() throws Exception {
        // Set before launch, so the first state the app reads already marks the shop down; one
        // button fewer than the Shop values is expected.
        StandInServer.setShopState(Shop.WEHKAMP, ServerState.STATE.SERVER_DOWN, "Onderhoud");
        final HomeActivity home = launch();
        StandIn.await(() -> shopButtons(home).size() == Shop.values().length - 1);
        // The campaign wait ensures loading has run past the buttons before the absence is
        // asserted.
        StandIn.await(() -> StandIn.texts(home.findViewById(R.id.fHomeCampaigns)).contains("Elektrische tandenborstels"));
        assertFalse(shopButtons(home).contains(Shop.WEHKAMP));
    }

    @Test
    public void aForcedUpdateClosesTheApp() throws Exception {
        // A version pair other than the one reset restores; with it, launching shows an alert
        // dialog.
        StandInServer.setAppVersion(190, 188);
        final HomeActivity home = launch();
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIn.await(home::isFinishing);
    }
}
