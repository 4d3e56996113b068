/*
 * Opens bonprix product screens through Jobs.bonprixProduct and checks the last-seen strip and the
 * favourites list. The strip test opens two products in turn and compares the strip before and
 * after Jobs.controller pauses and resumes the newer screen. The favourites test adds a product,
 * removes it with "Verwijderen" and brings it back with "Toevoegen", reading FavoriteHelper after
 * each step.
 */
package com.torroto.plaza.jobs;

import android.view.View;

import com.torroto.plaza.R;
import com.torroto.plaza.StandIn;
import com.torroto.plaza.activities.ProductDetailActivity;
import com.torroto.plaza.activities.utils.FavoriteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailJobsTest {

    @Before
    public void standIn() {
        StandIn.setUp();
    }

    private static View root(ProductDetailActivity detail) {
        return detail.getWindow().getDecorView();
    }

    @Test
    public void lastSeenShowsEarlierProductsOnce() {
        Jobs.bonprixProduct("Zomerjurk");
        // The dress is opened first, so it counts as earlier when the sweater screen builds its
        // strip.
        ProductDetailActivity trui = Jobs.bonprixProduct("trui");
        StandIn.await(() -> true);
        List<String> strip = StandIn.texts(trui.findViewById(R.id.fProductDetailLastSeen));
        // The strip leads with the product seen before this one, and the product on screen is not
        // in it.
        assertEquals("Zomerjurk met bloemenprint", strip.get(0));
        assertFalse(strip.contains("Gebreide trui"));
        // back to the screen: the strip is built again, with each product once
        Jobs.controller.pause().resume();
        // After the pause and resume rebuild the strip, it must equal the first reading exactly,
        // with no entry added twice.
        assertEquals(strip, StandIn.texts(trui.findViewById(R.id.fProductDetailLastSeen)));
    }

    @Test
    public void aFavouriteIsAddedAndRemovedWithUndo() {
        ProductDetailActivity detail = Jobs.bonprixProduct("trui");
        // Tapping the favourite button adds the product, which must then be the first favourite.
        detail.findViewById(R.id.fProductFavoriteButton).performClick();
        StandIn.await(() -> true);
        assertEquals("Gebreide trui", FavoriteHelper.getFavorite(detail).get(0).getTitle());
        // Removing and then restoring the product goes through buttons found by their text, with a
        // settle after each click before FavoriteHelper is read.
        Jobs.click(root(detail), "Verwijderen");
        StandIn.await(() -> true);
        assertTrue(FavoriteHelper.getFavorite(detail).stream().noneMatch(p -> p.getTitle().equals("Gebreide trui")));
        Jobs.click(root(detail), "Toevoegen");
        StandIn.await(() -> true);
        assertEquals("Gebreide trui", FavoriteHelper.getFavorite(detail).get(0).getTitle());
    }
}
