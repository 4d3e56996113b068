/*
 * Drives bol.com campaign banners on the home screen and follows each one to the screen it opens.
 * tap builds a HomeActivity, waits for the campaigns to load, and clicks the image of every banner
 * whose texts include the title. Each test then picks up the started screen through Jobs.started
 * and checks what it shows. list does this for a ListResultActivity and returns its grid texts
 * once any have appeared.
 */
package com.torroto.plaza.jobs;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.torroto.plaza.R;
import com.torroto.plaza.StandIn;
import com.torroto.plaza.activities.HomeActivity;
import com.torroto.plaza.activities.ListResultActivity;
import com.torroto.plaza.activities.ProductDetailActivity;
import com.torroto.plaza.fragments.bol.ProductFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tap on a bol.com campaign banner of the home screen opens its target (DEALS: BolJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class BolCampaignJobsTest {

    @Before
    public void standIn() {
        // Runs before every test, so each one begins from the setup StandIn provides.
        StandIn.setUp();
    }

    private static void tap(String title) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup campaigns = home.findViewById(R.id.fHomeCampaigns);
        // The campaign views fill in later than setup returns, so the search waits until a known
        // banner text is shown.
        StandIn.await(() -> StandIn.texts(campaigns).contains("De dagdeals van vandaag"));
        for (int c = 0; c < campaigns.getChildCount(); c++) {
            ViewPager banners = campaigns.getChildAt(c).findViewById(R.id.tCampaignViewPager);
            // A campaign child without a tCampaignViewPager gives null, and the null check skips
            // it instead of reading its adapter.
            for (int i = 0; banners != null && i < banners.getAdapter().getCount(); i++) {
                // instantiateItem builds the view of every page, including pages the pager is not
                // showing, so a banner off screen can still be found and clicked.
                View banner = (View) banners.getAdapter().instantiateItem(banners, i);
                if (StandIn.texts(banner).contains(title)) {
                    // The click goes to the image, not the title text. When several banners carry
                    // the title, each of them is clicked.
                    banner.findViewById(R.id.tCampaignItemImage).performClick();
                }
            }
        }
    }

    private static List<String> list() {
        ListResultActivity list = Jobs.started(ListResultActivity.class);
        View grid = list.findViewById(R.id.fProductListGridView);
        // Returning at once could give an empty list while products still load, so it waits until
        // the grid shows any text.
        StandIn.await(() -> !StandIn.texts(grid).isEmpty());
        return StandIn.texts(grid);
    }

    @Test
    public void aProductCampaignOpensTheBolProduct() {
        tap("iPhone 7 voor een scherpe prijs");
        ProductDetailActivity detail = Jobs.started(ProductDetailActivity.class);
        StandIn.await(() -> StandIn.texts(detail.getWindow().getDecorView()).contains("Apple iPhone 7 32 GB Zwart"));
        // Besides the title, this checks that the detail screen hosts the bol.com ProductFragment.
        assertEquals(ProductFragment.class, detail.getFragment().getClass());
    }

    @Test
    public void aSearchCampaignOpensTheBolSearchForItsTitle() {
        tap("Harry Potter");
        List<String> found = list();
        assertTrue(found.toString(), found.containsAll(List.of("Harry Potter and the Cursed Child", "Harry Potter en het Vervloekte Kind")));
        // A search result list holds only matches, so a book without the term must be absent.
        assertFalse(found.contains("Het diner - Herman Koch"));
    }

    @Test
    public void aSectionCampaignOpensTheBolList() {
        tap("Alle televisies");
        List<String> found = list();
        assertTrue(found.toString(), found.containsAll(List.of("Samsung UE48JU6000 4K Smart LED TV", "LG 43UH610V 4K Smart LED TV")));
    }

    @Test
    public void aGroupCampaignOffersItsGroups() {
        tap("Tandenborstels van topmerken");
        // A group campaign shows a chooser dialog instead of opening a list, and it is read as the
        // newest AlertDialog.
        AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(List.of("Philips", "Oral-B"), List.of(shadowOf(groups).getItems()));
        // Index 1 is the second item, "Oral-B", given the order checked on the line above.
        shadowOf(groups).clickOnItem(1);
        List<String> found = list();
        assertTrue(found.toString(), found.contains("Oral-B Pro 2 2000 elektrische tandenborstel"));
        // Only the chosen group is listed, so the other brand's product must not appear.
        assertFalse(found.contains("Philips Sonicare elektrische tandenborstel"));
    }
}
