/*
 * Follows the home screen's bonprix campaign, its inspirations and the diagnostics deep link to
 * the screens they open. home() and sale() build the shared starting points: a loaded
 * HomeActivity, and the bonprix sale list opened from its campaign banner. Screens started by a
 * click are picked up with Jobs.started. The diagnostics test switches Bonprix to SERVER_DOWN on
 * StandInServer, and reset() sets it back to OK after every test. Other tests in this class only
 * read shop data.
 */
package com.torroto.plaza.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torroto.model.ServerState;
import com.torroto.mto.ShopCategory;
import com.torroto.plaza.R;
import com.torroto.plaza.StandIn;
import com.torroto.plaza.activities.DiagnosticsActivity;
import com.torroto.plaza.activities.HomeActivity;
import com.torroto.plaza.activities.InspirationListActivity;
import com.torroto.plaza.activities.InspirationsActivity;
import com.torroto.plaza.activities.ListResultActivity;
import com.torroto.plaza.activities.ProductDetailActivity;
import com.torroto.plaza.activities.utils.SettingsHelper;
import com.torroto.plaza.dtos.InspirationCategory;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Before
    public void standIn() {
        StandIn.setUp();
    }

    @After
    public void reset() {
        // Undoes the SERVER_DOWN that diagnosticsRunABonprixSelfTestAndOpenItsUrls sets, whether
        // or not that test ran or passed.
        StandInServer.setShopState(Shop.BONPRIX, ServerState.STATE.OK, "");
    }

    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for both home sections, because the tests use either the campaign banner or the
        // inspirations pager.
        StandIn.await(() -> StandIn.texts(home.findViewById(R.id.fHomeCampaigns)).contains("SALE bij bonprix")
                && ((ViewGroup) home.findViewById(R.id.fHomeInspirations)).getChildCount() > 0);
        return home;
    }

    private static ListResultActivity sale() {
        // Jobs.find returns the title TextView. The clickable image is a sibling, so it is looked
        // up through the title's parent.
        View item = Jobs.find(home().findViewById(R.id.fHomeCampaigns), "SALE bij bonprix");
        ((View) item.getParent()).findViewById(R.id.tCampaignItemImage).performClick();
        ListResultActivity list = Jobs.started(ListResultActivity.class);
        StandIn.await(() -> StandIn.texts(list.findViewById(R.id.fProductListGridView)).contains("Zomerjurk met bloemenprint"));
        return list;
    }

    @Test
    public void aCampaignBannerOpensTheShopPage() {
        List<String> texts = StandIn.texts(sale().findViewById(R.id.fProductListGridView));
        assertTrue(texts.toString(), texts.containsAll(List.of("Broek regular fit straight wit", "Zomerjurk met bloemenprint")));
    }

    @Test
    public void theLayoutSwitchesFromTheMenuAndIsKeptAndALongPressShowsTheQuickView() {
        ListResultActivity list = sale();
        List<String> types = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            shadowOf(list).clickMenuItem(R.id.menuLayout);
            // Records the layout setting stored after each menu click.
            types.add(SettingsHelper.getSettings(list, ListResultActivity.LAYOUT_TYPE));
            // Lets pending work finish before the next click.
            StandIn.await(() -> true);
        }
        // Three distinct values after three clicks show that each click switched to a layout not
        // used yet.
        assertEquals(3, new HashSet<>(types).size());
        // A second activity built from the same intent must start with the layout saved last,
        // types.get(2), so the choice outlives the screen.
        ListResultActivity again = Robolectric.buildActivity(ListResultActivity.class, list.getIntent()).setup().get();
        assertEquals(ListResultActivity.LayoutType.valueOf(types.get(2)), again.getCurrentLayoutType());

        GridView grid = list.findViewById(R.id.fProductListGridView);
        StandIn.await(() -> grid.getChildCount() > 0);
        // A long press on the first grid cell opens the quick view. The dialog is taken as the
        // newest one and must show that product's title.
        grid.getChildAt(0).performLongClick();
        Dialog quick = ShadowDialog.getLatestDialog();
        assertTrue(quick.isShowing());
        assertTrue(StandIn.texts(quick.getWindow().getDecorView()).contains("Broek regular fit straight wit"));
    }

    @Test
    public void anInspirationLeadsToItsGridItsPagerAndAProduct() {
        ViewPager covers = home().findViewById(R.id.fHomeInspirations).findViewById(R.id.tInspirationsViewPager);
        for (int i = 0; i < covers.getAdapter().getCount(); i++) {
            // Pages are instantiated one by one so the "Mode" cover is found even when it is not
            // the page on screen.
            View page = (View) covers.getAdapter().instantiateItem(covers, i);
            if (StandIn.texts(page).contains("Mode")) {
                Jobs.click(page, "Mode");
            }
        }
        InspirationListActivity grid = Jobs.started(InspirationListActivity.class);
        // its category survives the parcel that carries it between screens
        InspirationCategory sent = grid.getIntent().getParcelableExtra(InspirationListActivity.PARAM_INSPIRATIONS_LIST);
        // Writes the category to a fresh Parcel and reads it back through CREATOR.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start. Without this, createFromParcel would begin reading at
        // the end of what was just written.
        parcel.setDataPosition(0);
        assertEquals(ShopCategory.Category.MODE, InspirationCategory.CREATOR.createFromParcel(parcel).getCategory());
        RecyclerView tiles = grid.findViewById(R.id.aInspirationListGrid);
        // The adapter is set or filled after the screen starts, so the test waits for it before
        // counting.
        StandIn.await(() -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() > 0);
        // the Mode category's two inspirations
        assertEquals(2, tiles.getAdapter().getItemCount());
        // Opening the first tile leads to the InspirationsActivity pager.
        tiles.findViewHolderForAdapterPosition(0).itemView.performClick();

        InspirationsActivity pager = Jobs.started(InspirationsActivity.class);
        Jobs.click(pager.getWindow().getDecorView(), "Zomerjurk met bloemenprint");
        ProductDetailActivity detail = Jobs.started(ProductDetailActivity.class);
        // The product description shows the detail screen loaded the product chosen in the pager.
        StandIn.await(() -> StandIn.texts(detail.getWindow().getDecorView()).contains("Luchtige jurk met bloemen."));
    }

    @Test
    public void anInspirationPagerWithoutPagesStillAppears() {
        // Starts the pager directly for Conrad, with no click from the home screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InspirationsActivity.class).putExtra(InspirationsActivity.PARAM_SHOP, Shop.CONRAD);
        InspirationsActivity pager = Robolectric.buildActivity(InspirationsActivity.class, intent).setup().get();
        // The test waits until the flipper shows child 0 before reading the transition state.
        StandIn.await(() -> ((ViewFlipper) pager.findViewById(R.id.aInspirationViewSwitcher)).getDisplayedChild() == 0);
        // Conrad has no inspirations, so no image load will start the postponed enter transition
        assertFalse(ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(pager, "mActivityTransitionState"), "mIsEnterPostponed"));
    }

    private static String diagnosticsSite(List<String> lines) {
        String line = lines.get(0);
        return line.substring(line.indexOf("http://"), line.indexOf('/', line.indexOf("http://") + 7));
    }

    @Test
    public void diagnosticsRunABonprixSelfTestAndOpenItsUrls() throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("plaza://diagnoseme"));
        String name = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(open, 0).get(0).activityInfo.name;
        Robolectric.buildActivity(Class.forName(name).asSubclass(HomeActivity.class), open).setup();
        // The deep-link activity starts DiagnosticsActivity, and the test continues on that
        // screen.
        DiagnosticsActivity diagnostics = Jobs.started(DiagnosticsActivity.class);
        // the first button runs every shop, then one per shop
        // run twice: the second run, while the shop is down and its backend sends no campaigns, lists its tests once
        for (int run = 0; run < 2; run++) {
            ((ViewGroup) diagnostics.findViewById(R.id.aDiagnosticButtonHolder)).getChildAt(1 + Shop.BONPRIX.ordinal()).performClick();
            // A run ends when its progress bar is GONE. Only then is the shop switched to
            // SERVER_DOWN, so the first run sees Bonprix up and the second sees it down.
            StandIn.await(() -> diagnostics.findViewById(R.id.aDiagnosticProgressBar).getVisibility() == View.GONE);
            // Setting SERVER_DOWN again after the second run has no further effect here; reset()
            // restores OK.
            StandInServer.setShopState(Shop.BONPRIX, ServerState.STATE.SERVER_DOWN, "Onderhoud");
        }

        ViewGroup results = diagnostics.findViewById(R.id.aDiagnosticResultHolder);
        // Two runs of the same shop still yield one result group.
        assertEquals(1, results.getChildCount());
        ViewGroup items = results.getChildAt(0).findViewById(R.id.tDiagnosticResultHolder);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            // Each result row becomes one string of its texts joined by " | ", so the rows can be
            // compared as whole lines.
            lines.add(String.join(" | ", StandIn.texts(items.getChildAt(i))));
        }
        // The list and its set have the same size only if no line appears twice.
        assertEquals(lines.toString(), lines.size(), new HashSet<>(lines).size());
        // each with its reason (when it failed) and URL
        assertTrue(lines.toString(), lines.contains("ListResult | products was null or empty | " + diagnosticsSite(lines) + "/categorie/lingerie-ondergoed/"));
        // A test that passed shows no reason, so its line goes straight from the test name to the
        // URL.
        assertTrue(lines.toString(), lines.contains("ListResult | " + diagnosticsSite(lines) + "/categorie/dameskleding/"));

        // Bonprix's tester keeps no parsed page, so a result opens its URL (in a custom tab)
        TextView url = items.getChildAt(0).findViewById(R.id.tDiagnosticItemUrl);
        // Clicking a result's URL starts a view intent. It is read as the application's next
        // started activity, and its data must be the URL shown.
        url.performClick();
        Intent tab = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(url.getText().toString(), tab.getDataString());
    }
}
