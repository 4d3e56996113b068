/*
 * Checks the favourites and last-seen lists and the image gallery. The lists are filled directly
 * through their helpers, then shown, opened, pruned through row menus and cleared after
 * confirmation. Other tests cover the favourites cap with undo through the snackbar, paging and
 * zoom mode in the gallery, and a gallery with no images. `base`, the server address returned by
 * `StandIn.setUp`, lets each product's thumbnail and each gallery image be fetched from the local
 * server. `listDeleteAndClear` runs the same steps for both lists, reading the stored list through
 * the supplier it is given.
 */
package com.torroto.plaza.activities;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ViewFlipper;

import com.torroto.imagezoom.ImageZoomView;
import com.torroto.imagezoom.LongPressZoomListener;
import com.torroto.imagezoom.PinchZoomListener;
import com.torroto.model.ProductModel;
import com.torroto.plaza.R;
import com.torroto.plaza.StandIn;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.activities.utils.FavoriteHelper;
import com.torroto.plaza.activities.utils.LastSeenHelper;
import com.torroto.plaza.activities.utils.SettingsHelper;
import com.torroto.shops.Shop;
import com.torroto.shops.conrad.dao.ConradDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesAndGalleryTest {

    /**
     * The server base URL from setUp, used to build image URLs that the server can answer.
     */
    private String base;

    @Before
    public void standIn() {
        base = StandIn.setUp();
    }

    private ProductModel product(Shop shop, String id, String title) {
        ProductModel product = new ProductModel(shop);
        product.setId(id);
        product.setTitle(title);
        // The thumbnail path is built from the id, for example id "c1" gives base + "img/c1.png".
        product.setThumbnailUrl(base + "img/" + id + ".png");
        return product;
    }

    /** Each row's title and shop. */
    private static List<String> rows(FavoriteActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.fFavoriteListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row's shown texts joined with " / ". A row with a title and a shop name gives
            // "Title / Shop".
            rows.add(String.join(" / ", StandIn.texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    /** Chooses that item of a row's menu. */
    private static void choose(ListView list, int row, int item) {
        // Clicking a freshly built row view opens its popup menu, which is then read back as the
        // latest one.
        list.getAdapter().getView(row, null, list).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** Lists the stored products, opens the first, deletes the second from its row menu, then clears the list after confirming. */
    private static void listDeleteAndClear(String action, Supplier<List<ProductModel>> stored) {
        FavoriteActivity activity = DrawerTest.open(action);
        assertEquals(Arrays.asList("Raspberry Pi 3 Model B / Conrad", "Apple iPhone 7 32 GB Zwart / Coolblue"), rows(activity));
        ListView list = (ListView) activity.findViewById(R.id.fFavoriteListView);
        choose(list, 0, R.id.menOpen);
        Intent[] opened = new Intent[1];
        // The assignment inside the condition keeps the first non-null started intent for use
        // after the wait.
        StandIn.await(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, opened[0]).setup().get();
        // The description comes from the shop's product page, which shows that the stored id was
        // enough to load the details.
        StandIn.await(() -> StandIn.texts(detail.getWindow().getDecorView()).contains("Enkelbordcomputer met wifi en Bluetooth."));
        choose(list, 1, R.id.menuDelete);
        // Deleting row 1 leaves only the first product in the list and, as the next check shows,
        // in storage.
        assertEquals(Arrays.asList("Raspberry Pi 3 Model B / Conrad"), rows(activity));
        assertEquals(1, stored.get().size());
        shadowOf(activity).clickMenuItem(R.id.menuClearFavorite);
        // Clearing asks for confirmation first; only the positive button empties the list.
        BrowserAndPromptsTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(stored.get().isEmpty() && rows(activity).isEmpty());
        // With no rows left, the flipper shows child 1, the empty view.
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.fFavoriteViewSwitcher)).getDisplayedChild());
    }

    @Test
    public void favouritesAndLastSeenAreListedDeletedAndCleared() {
        Application app = RuntimeEnvironment.getApplication();
        ConradDao.getInstance().loadMTO();
        // The root URL supplies the host part of the product page URL used as the id below.
        String root = ConradDao.getInstance().getRootUrl();
        // a scraped product is stored with its page URL as id
        List<ProductModel> two = Arrays.asList(product(Shop.CONRAD, root.substring(0, root.indexOf("/nl/")) + "/nl/product/1410001.html", "Raspberry Pi 3 Model B"),
                product(Shop.COOLBLUE, "713062", "Apple iPhone 7 32 GB Zwart"));
        FavoriteHelper.putFavorite(app, two);
        listDeleteAndClear(FavoriteActivity.ACTION_FAVORITE, () -> FavoriteHelper.getFavorite(app));
        // The same two products, now as the last-seen list.
        LastSeenHelper.putLastSeen(app, new ArrayList<>(two));
        listDeleteAndClear(FavoriteActivity.ACTION_LAST_SEEN, () -> LastSeenHelper.getLastSeen(app));
    }

    @Test
    public void aFavouriteStoredWhileTheListWasEmptyShowsOnResume() {
        ActivityController<FavoriteActivity> screen = Robolectric.buildActivity(FavoriteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class).setAction(FavoriteActivity.ACTION_FAVORITE)).setup();
        ViewFlipper flipper = (ViewFlipper) screen.get().findViewById(R.id.fFavoriteViewSwitcher);
        // With nothing stored the screen opens on the empty view, child 1.
        assertEquals(1, flipper.getDisplayedChild());
        FavoriteHelper.putFavorite(RuntimeEnvironment.getApplication(), Arrays.asList(product(Shop.COSMOX, "c1", "Parfum")));
        // Pausing and resuming makes the screen reread storage, so the favourite added meanwhile
        // appears and the flipper switches to the list, child 0.
        screen.pause().resume();
        assertEquals(Arrays.asList("Parfum / Cosmox"), rows(screen.get()));
        assertEquals(0, flipper.getDisplayedChild());
    }

    @Test
    public void favouritesKeepTheNewestFiftyAndUndoADelete() {
        List<ProductModel> fifty = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            fifty.add(product(Shop.BONPRIX, "p" + i, "Product " + i));
        }
        // Fills storage to fifty, from p0 to p49.
        FavoriteHelper.putFavorite(RuntimeEnvironment.getApplication(), fifty);
        FavoriteActivity activity = DrawerTest.open(FavoriteActivity.ACTION_FAVORITE);
        ActivityUtils.addToFavorite(activity, product(Shop.COSMOX, "c1", "Parfum"));
        List<ProductModel> stored = FavoriteHelper.getFavorite(activity);
        // After adding c1 the list still holds fifty: c1 comes first, followed by p0 to p48, so
        // p49 has been dropped.
        assertEquals(Arrays.asList(50, "c1", "p48"), Arrays.asList(stored.size(), stored.get(0).getId(), stored.get(49).getId()));
        for (String id : new String[] {"p0", "c1"}) {
            // Advances the main looper one second before each snackbar press. The first press
            // leaves p0 at the head, the second brings c1 back to the head.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            activity.findViewById(R.id.snackbar_action).performClick();
            assertEquals(id, FavoriteHelper.getFavorite(activity).get(0).getId());
        }
    }

    @Test
    public void theGalleryPagesThroughTheImagesAndKeepsItsZoomMode() {
        // Opens on index 1, the middle of three images.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagesActivity.class).putExtra(ImagesActivity.PARAM_CURRENT_IMAGE, "1")
                .putStringArrayListExtra(ImagesActivity.PARAM_IMAGES_ARRAY, new ArrayList<>(Arrays.asList(base + "img/a.png", base + "img/b.png", base + "img/c.png")));
        ImagesActivity gallery = Robolectric.buildActivity(ImagesActivity.class, intent).setup().get();
        ImageZoomView image = (ImageZoomView) gallery.findViewById(R.id.act_image_img);
        View previous = gallery.findViewById(R.id.act_image_pre_but);
        View next = gallery.findViewById(R.id.act_image_next_but);
        // Picasso hands its results over with a delay on its own looper: let the clock run
        StandIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Checks the shown bitmap's width, which shows that the downloaded image has replaced
            // any placeholder.
            return image.getBitmap().getWidth() == 64;
        });
        Bitmap shown = image.getBitmap();
        // A critical memory trim recycles the bitmap the gallery was showing.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertTrue(shown.isRecycled());
        // Index 1 has a previous image, so its button is visible.
        assertEquals(View.VISIBLE, previous.getVisibility());
        next.performClick();
        // Next moves to index 2, the last image, where the next button hides.
        assertEquals(View.GONE, next.getVisibility());
        previous.performClick();
        previous.performClick();
        // Two steps back reach index 0: previous hides and next shows again.
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), Arrays.asList(previous.getVisibility(), next.getVisibility()));

        assertTrue(shadowOf(image).getOnTouchListener() instanceof PinchZoomListener);
        // The zoom control switches from pinch zoom to long-press zoom and stores that choice in
        // the settings.
        gallery.findViewById(R.id.act_image_zoom_control).performClick();
        assertTrue(shadowOf(image).getOnTouchListener() instanceof LongPressZoomListener);
        assertEquals("true", SettingsHelper.getSettings(gallery, ImagesActivity.PINCH_ZOOM));
        ImagesActivity again = Robolectric.buildActivity(ImagesActivity.class, intent).setup().get();
        // A new gallery reads the stored setting and starts in long-press mode.
        assertTrue(shadowOf((ImageZoomView) again.findViewById(R.id.act_image_img)).getOnTouchListener() instanceof LongPressZoomListener);
    }

    @Test
    public void aGalleryWithoutImagesStillAppears() {
        // No current-image extra and an empty image list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagesActivity.class).putStringArrayListExtra(ImagesActivity.PARAM_IMAGES_ARRAY, new ArrayList<>());
        ImagesActivity gallery = Robolectric.buildActivity(ImagesActivity.class, intent).setup().get();
        // no image load will start the postponed enter transition
        assertFalse(ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(gallery, "mActivityTransitionState"), "mIsEnterPostponed"));
    }
}
