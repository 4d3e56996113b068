/*
 * Checks the extras on a product screen that draw on other shops sharing the product's EAN:
 * offers, review links, trailers, audio tracks, and moving between offers. iphone() opens the
 * Coolblue iPhone and waits until the bol.com offer appears as well. media() opens the Cosmox book
 * and clicks a media holder once it is visible, then returns the started MediaActivity. The offer
 * test reuses the same ProductDetailActivity for a second product through
 * Jobs.controller.newIntent, then walks back through both products.
 */
package com.torroto.plaza.jobs;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.torroto.plaza.R;
import com.torroto.plaza.StandIn;
import com.torroto.plaza.activities.MediaActivity;
import com.torroto.plaza.activities.ProductDetailActivity;
import com.torroto.plaza.activities.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Product detail extras on products whose EAN other shops share: the Coolblue iPhone 7 and the Cosmox Cursed Child.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductExtrasJobsTest {

    @Before
    public void standIn() {
        StandIn.setUp();
    }

    private static ProductDetailActivity iphone() {
        ProductDetailActivity detail = Jobs.product("iPhone 7 32", "Coolblue");
        // Offers from other shops arrive after the screen opens. The wait ends on the bol.com
        // offer only.
        StandIn.await(() -> StandIn.texts(detail.findViewById(R.id.fProductOffersHolder)).contains("Bekijk bij Bol.com"));
        return detail;
    }

    private static MediaActivity media(int holder) {
        ProductDetailActivity detail = Jobs.product("Cursed Child", "Cosmox");
        // The media holder is shown only once the product's media are known, so it is clicked only
        // after it becomes VISIBLE.
        StandIn.await(() -> detail.findViewById(holder).getVisibility() == View.VISIBLE);
        detail.findViewById(holder).performClick();
        return Jobs.started(MediaActivity.class);
    }

    @Test
    public void otherShopsOfferTheSameEan() {
        List<String> offers = StandIn.texts(iphone().findViewById(R.id.fProductOffersHolder));
        // The offers include the other shops' buttons plus a seller's price and name.
        assertTrue(offers.toString(), offers.containsAll(List.of("Bekijk bij Coolblue", "Bekijk bij Conrad", "Bekijk bij Wehkamp", "\u20ac 620", "Verkoper: GSM Outlet")));
    }

    @Test
    public void amazonReviewLinksOpenTheBrowser() {
        View reviews = iphone().findViewById(R.id.fProductDetailReviewsHolder);
        StandIn.await(() -> StandIn.texts(reviews).contains("Beoordelingen op Amazon.de"));
        // The exact list fixes both which review sources appear and their order: the shop's own
        // reviews, then Amazon .com, .co.uk and .de.
        assertEquals(List.of("Coolblue beoordelingen", "Beoordelingen op Amazon.com", "Beoordelingen op Amazon.co.uk", "Beoordelingen op Amazon.de"), StandIn.texts(reviews));
        Jobs.click(reviews, "Beoordelingen op Amazon.de");
        // The browser screen receives a review URL built from the product's EAN and the chosen
        // region.
        assertTrue(Jobs.started(WebViewActivity.class).getIntent().getStringExtra("url").contains("/api/amzn_review.php?ean=0190253891408&region=de&"));
    }

    @Test
    public void aTrailerOpensTheBrowser() {
        MediaActivity trailers = media(R.id.fProductDetailTrailerHolder);
        Jobs.click(trailers.findViewById(R.id.aMediaList), "Trailer van het toneelstuk");
        assertTrue(Jobs.started(WebViewActivity.class).getIntent().getStringExtra("url").endsWith("/img/media-cursed-child-trailer.png"));
    }

    @Test
    public void aTrackPlaysAndStops() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Android's player throws for a call that its state does not allow; the emulating shadow goes to ERROR instead
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // Sends calls made in a wrong state to the ERROR state instead of throwing.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            // Players are collected in creation order, so the last element is the most recently
            // created one.
            players.add(shadow);
        });
        // Every source reports a 60000 ms duration and a 1000 ms preparation delay, which the
        // PREPARING and STARTED checks below depend on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 1000));
        MediaActivity tracks = media(R.id.fProductDetailTrackHolder);
        assertEquals(List.of("Hoofdstuk 1 (luisterboek)"), StandIn.texts(tracks.findViewById(R.id.aMediaList)));
        // leaving the list without playing
        Robolectric.buildActivity(MediaActivity.class, tracks.getIntent()).setup().get().finish();
        // A second MediaActivity is built and finished without playing. Its player, the newest,
        // must still reach END, so the player is released even if nothing was played.
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());

        Jobs.click(tracks.findViewById(R.id.aMediaList), "Hoofdstuk 1 (luisterboek)");
        // the track takes a second to prepare, and the screen does not wait for it
        StandIn.await(() -> true);
        // A settle does not advance the clock, so the 1000 ms delay has not passed and the player
        // is still PREPARING.
        assertEquals(ShadowMediaPlayer.State.PREPARING, players.get(players.size() - 1).getState());
        // Moving the main looper on by one second covers the 1000 ms delay, so preparation
        // completes and playback starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        // The control button is pressed and the screen is finished. The player must then end in
        // END.
        tracks.findViewById(R.id.aMediaControlButton).performClick();
        tracks.finish();
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
    }

    @Test
    public void anOfferOpensThatShopsProductAndBackWalksTheStack() throws Exception {
        ProductDetailActivity detail = iphone();
        // a product opened from a product screen comes to it as a new intent
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, detail.getPackageManager().getActivityInfo(detail.getComponentName(), 0).launchMode);
        // find returns the "Bekijk bij Conrad" text. The loop climbs ancestors until one contains
        // the offer's image holder, which is what takes the click.
        View conrad = Jobs.find(detail.findViewById(R.id.fProductOffersHolder), "Bekijk bij Conrad");
        while (conrad.findViewById(R.id.tProductDetailOfferImageHolder) == null) {
            conrad = (View) conrad.getParent();
        }
        conrad.findViewById(R.id.tProductDetailOfferImageHolder).performClick();
        // The single-top launch mode is checked above. In line with it, the started intent is
        // delivered as a new intent to the same activity rather than building a second screen.
        Jobs.controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        StandIn.await(() -> StandIn.texts(detail.getWindow().getDecorView()).contains("Smartphone met A10 Fusion-chip."));

        detail.onBackPressed();
        // The first back press returns to the Coolblue product, and the container holds one
        // product view rather than both.
        StandIn.await(() -> StandIn.texts(detail.getWindow().getDecorView()).contains("Morgen in huis, gratis bezorgd."));
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.aProductContainer)).getChildCount());
        // With one product left, a second back press finishes the activity.
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }
}
