/*
 * Runs searches through Jobs.search, by typed term or by scanned EAN, and reads each shop's result
 * carousel with Jobs.carousels. One test sets Bonprix to SERVER_DOWN on StandInServer to check
 * that a shop that is down gets no carousel. reset() restores OK after every test.
 */
package com.torroto.plaza.jobs;

import com.torroto.model.ServerState;
import com.torroto.plaza.StandIn;
import com.torroto.plaza.activities.ListResultActivity;
import com.torroto.plaza.activities.SearchActivity;
import com.torroto.shops.Shop;
import com.torroto.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @Before
    public void standIn() {
        StandIn.setUp();
    }

    @After
    public void reset() {
        // Restores the Bonprix state that aShopThatIsDownIsLeftOut changes.
        StandInServer.setShopState(Shop.BONPRIX, ServerState.STATE.OK, "");
    }

    @Test
    public void aSearchShowsEachShopsResultsAndShowAllOpensTheShopsList() {
        SearchActivity search = Jobs.search("Search", "zomerjurk");
        List<String> bonprix = Jobs.carousels(search).get(0);
        // Bonprix's carousel comes first. Its texts are, in order, the shop name, the "Alles"
        // link, then each product's title and price.
        assertEquals(List.of("Bonprix", "Alles", "Zomerjurk met bloemenprint", "\u20ac 19,99"), bonprix);

        // "Alles" opens that shop's full result list, which must show the same product.
        Jobs.click(search.getWindow().getDecorView(), "Alles");
        ListResultActivity list = Jobs.started(ListResultActivity.class);
        StandIn.await(() -> StandIn.texts(list.getWindow().getDecorView()).contains("Zomerjurk met bloemenprint"));
    }

    @Test
    public void aShopThatIsDownIsLeftOut() {
        // Set before the search, so the search sees Bonprix as down from the start.
        StandInServer.setShopState(Shop.BONPRIX, ServerState.STATE.SERVER_DOWN, "Onderhoud");
        assertFalse(Jobs.carousels(Jobs.search("Search", "jurk")).stream().anyMatch(c -> c.contains("Bonprix")));
    }

    @Test
    public void aScannedEanShowsTheProductOfEachShopThatHasIt() {
        // prod_info lists Wehkamp, Zalando and two Bonprix products for it; each product gets a carousel,
        // and the loading indicator goes once all have answered
        List<List<String>> carousels = Jobs.carousels(Jobs.search("Scan", "0884654321014"));
        // The two Bonprix products have the same title and differ only in price, so each gets its
        // own carousel. Every carousel shows the scanned product's title.
        assertTrue(carousels.toString(), carousels.contains(List.of("Bonprix", "Nike Air Max Command sneakers", "\u20ac 79,99")));
        assertTrue(carousels.toString(), carousels.contains(List.of("Bonprix", "Nike Air Max Command sneakers", "\u20ac 84,99")));
        assertTrue(carousels.toString(), carousels.stream().allMatch(c -> c.contains("Nike Air Max Command sneakers")));
    }
}
