package com.torroto.plaza.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torroto.imagezoom.ImageZoomView;
import com.torroto.imagezoom.LongPressZoomListener;
import com.torroto.imagezoom.PinchZoomListener;
import com.torroto.imagezoom.utils.ZoomState;
import com.torroto.model.ProductModel;
import com.torroto.plaza.R;
import com.torroto.plaza.StandIn;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.activities.utils.FavoriteHelper;
import com.torroto.plaza.activities.utils.LastSeenHelper;
import com.torroto.plaza.activities.utils.SettingsHelper;
import com.torroto.shops.Shop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesAndGalleryTest {

    private String base;

    @Before
    public void standIn() {
        base = StandIn.setUp();
    }

    private ProductModel product(Shop shop, String id, String title, String image) {
        ProductModel product = new ProductModel(shop);
        product.setId(id);
        product.setTitle(title);
        product.setThumbnailUrl(base + "img/" + image + ".png");
        return product;
    }

    private static List<String> rows(FavoriteActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.fFavoriteListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tFavoriteTitle)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.tFavoriteOwner)).getText());
        }
        return rows;
    }

    private static void rowMenu(FavoriteActivity activity, int row, int item) {
        ListView list = (ListView) activity.findViewById(R.id.fFavoriteListView);
        list.getAdapter().getView(row, null, list).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    private static void clearAll(FavoriteActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.menuClearFavorite);
        BrowserAndPromptsTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void favouritesAreListedDeletedAndCleared() {
        FavoriteHelper.putFavorite(RuntimeEnvironment.getApplication(), Arrays.asList(
                product(Shop.COOLBLUE, "713062", "Apple iPhone 7 32 GB Zwart", "iphone7"),
                product(Shop.WEHKAMP, "612002", "Nike Air Max Command sneakers", "airmax")));
        FavoriteActivity activity = DrawerTest.open(FavoriteActivity.ACTION_FAVORITE);
        assertEquals(Arrays.asList("Apple iPhone 7 32 GB Zwart / Coolblue", "Nike Air Max Command sneakers / Wehkamp"), rows(activity));

        rowMenu(activity, 0, R.id.menuDelete);
        assertEquals(Arrays.asList("Nike Air Max Command sneakers / Wehkamp"), rows(activity));
        assertEquals(1, FavoriteHelper.getFavorite(activity).size());

        clearAll(activity);
        assertTrue(FavoriteHelper.getFavorite(activity).isEmpty());
        assertTrue(rows(activity).isEmpty());
        ViewFlipper switcher = (ViewFlipper) activity.findViewById(R.id.fFavoriteViewSwitcher);
        assertEquals(1, switcher.getDisplayedChild());
    }

    @Test
    public void lastSeenIsListedDeletedAndCleared() {
        LastSeenHelper.putFavorite(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(
                product(Shop.CONRAD, "1410001", "Raspberry Pi 3 Model B", "raspberry-pi"),
                product(Shop.BOLCOM, "9200000058794521", "Harry Potter and the Cursed Child", "cursed-child"))));
        FavoriteActivity activity = DrawerTest.open(FavoriteActivity.ACTION_LAST_SEEN);
        assertEquals(Arrays.asList("Raspberry Pi 3 Model B / Conrad", "Harry Potter and the Cursed Child / Bol.com"), rows(activity));
        rowMenu(activity, 1, R.id.menuDelete);
        assertEquals(Arrays.asList("Raspberry Pi 3 Model B / Conrad"), rows(activity));
        clearAll(activity);
        assertTrue(LastSeenHelper.getFavorite(activity).isEmpty());
        assertTrue(rows(activity).isEmpty());
    }

    @Test
    public void favouritesKeepTheNewestFiftyAndUndoADelete() {
        List<ProductModel> fifty = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            fifty.add(product(Shop.BONPRIX, "p" + i, "Product " + i, "p" + i));
        }
        FavoriteHelper.putFavorite(RuntimeEnvironment.getApplication(), fifty);
        FavoriteActivity activity = DrawerTest.open(FavoriteActivity.ACTION_FAVORITE);
        ProductModel added = product(Shop.COSMOX, "c1", "Parfum", "parfum");
        ActivityUtils.addToFavorite(activity, added);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<ProductModel> stored = FavoriteHelper.getFavorite(activity);
        assertEquals(50, stored.size());
        assertEquals("c1", stored.get(0).getId());
        assertEquals("p48", stored.get(49).getId());

        activity.findViewById(R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("p0", FavoriteHelper.getFavorite(activity).get(0).getId());
        View undo = activity.findViewById(R.id.snackbar_action);
        assertEquals(activity.getString(R.string.add), ((TextView) undo).getText().toString());
        undo.performClick();
        assertEquals("c1", FavoriteHelper.getFavorite(activity).get(0).getId());
    }

    @Test
    public void theGalleryPagesAndZoomsTheImages() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagesActivity.class)
                .putStringArrayListExtra(ImagesActivity.PARAM_IMAGES_ARRAY, new ArrayList<>(Arrays.asList(
                        base + "img/iphone7.png", base + "img/iphone7-back.png", base + "img/iphone7-side.png")))
                .putExtra(ImagesActivity.PARAM_CURRENT_IMAGE, "1");
        ImagesActivity gallery = Robolectric.buildActivity(ImagesActivity.class, intent).setup().get();
        final ImageZoomView image = (ImageZoomView) gallery.findViewById(R.id.act_image_img);
        View previous = gallery.findViewById(R.id.act_image_pre_but);
        View next = gallery.findViewById(R.id.act_image_next_but);
        // Picasso hands its results over with a delay on its own looper: let the clock run
        StandIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getBitmap().getWidth() == 64;
        });
        assertEquals(View.VISIBLE, previous.getVisibility());
        next.performClick();
        assertEquals(View.GONE, next.getVisibility());
        previous.performClick();
        previous.performClick();
        assertEquals(View.GONE, previous.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());

        Field field = ImageZoomView.class.getDeclaredField("zoomState");
        field.setAccessible(true);
        ZoomState zoom = (ZoomState) field.get(image);
        assertTrue(shadowOf(image).getOnTouchListener() instanceof PinchZoomListener);
        float before = zoom.getZoom();
        pinch(image);
        assertTrue(zoom.getZoom() > before);

        gallery.findViewById(R.id.act_image_zoom_control).performClick();
        assertTrue(shadowOf(image).getOnTouchListener() instanceof LongPressZoomListener);
        assertEquals("true", SettingsHelper.getSettings(gallery, ImagesActivity.PINCH_ZOOM));
        before = zoom.getZoom();
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 10));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 100, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(zoom.getZoom() > before);
    }

    /** Two fingers moving apart (further than the smallest span a pinch needs). */
    private static void pinch(View view) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        for (int step = 0; step < 4; step++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = 160 - 100 - 30 * step;
            at[1].x = 160 + 100 + 30 * step;
            at[0].y = at[1].y = 150;
            if (step == 0) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 50L, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }
}
