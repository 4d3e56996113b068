/*
 * Shows a full-screen, zoomable gallery of images whose URLs arrive as an intent string list, with
 * next and previous buttons. onCreate builds the list and wires a shared DynamicZoomControl into
 * the zoom view and into two touch listeners, of which only one is attached at a time, chosen by a
 * stored setting. setImage shows the entry at currentImageIndex, either from the bitmap cached on
 * that entry or by starting a Picasso load into the single Target field. The Target's callbacks
 * cache the result on the entry, or drop a failed entry and move on, and they also release the
 * postponed enter transition. Cached bitmaps are recycled under memory pressure and on destroy.
 */
package com.torroto.plaza.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.torroto.imagezoom.ImageZoomView;
import com.torroto.imagezoom.LongPressZoomListener;
import com.torroto.imagezoom.PinchZoomListener;
import com.torroto.imagezoom.utils.DynamicZoomControl;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.AbstractDataLoader;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.activities.utils.SettingsHelper;
import com.torroto.plaza.fragments.BaseFragment;
import com.torroto.utils.Log;
import com.torroto.utils.StringUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImagesActivity extends BaseActivity {

    static public final String PARAM_IMAGES_ARRAY = "Images_array";
    static public final String PARAM_CURRENT_IMAGE = "ImageIndex";
    static public final String SHARED_ELEMENT = "ImageView";

    public static final String PINCH_ZOOM = "PINCH_ZOOM";

    /**
     * Static, so the chosen touch mode is shared by all instances and outlives one activity; it
     * mirrors the PINCH_ZOOM setting, stored as the string "true" or "false".
     */
    private static boolean isLongPressPinchZoom = false;
    private final static int MENU_ID_RESET = 120;

    private List<ImageUrl> imagesUrl = new ArrayList<>();
    private int currentImageIndex = 0;

    /**
     * The helpers are held weakly and each getter below rebuilds its object when the reference is
     * empty, so a getter can return a different instance from an earlier call.
     */
    private WeakReference<DynamicZoomControl> zoomControlRef;
    private WeakReference<ImageZoomView> zoomViewRef;
    private WeakReference<LongPressZoomListener> zoomListenerRef;
    private WeakReference<PinchZoomListener> pinchZoomListenerRef;
    private WeakReference<Bitmap> waitBitmapRef;
    private int imageSize;
    /**
     * A single Target for every load, so cancelRequest(target) in setImage and onDestroy cancels
     * whatever load is still pending for this screen.
     */
    private Target target;

    /**
     * Returns the cached control while it is still reachable, otherwise creates a new one and
     * caches it weakly.
     */
    private DynamicZoomControl getDynamicZoomControl() {
        DynamicZoomControl zoomControl = null;
        if (zoomControlRef != null && zoomControlRef.get() != null) {
            zoomControl = zoomControlRef.get();
        }
        if (zoomControl == null) {
            zoomControl = new DynamicZoomControl();
            zoomControlRef = new WeakReference<>(zoomControl);
        }
        return zoomControl;
    }

    /**
     * Looks the view up in the layout only when the weak reference is empty, so it needs
     * setContentView to have run first.
     */
    private ImageZoomView getImageZoomView() {
        ImageZoomView zoomView = null;
        if (zoomViewRef != null) {
            zoomView = zoomViewRef.get();
        }
        if (zoomView == null) {
            zoomView = (ImageZoomView) findViewById(R.id.act_image_img);
            zoomViewRef = new WeakReference<ImageZoomView>(zoomView);
        }
        return zoomView;
    }

    private LongPressZoomListener getLongPressZoomListener() {
        LongPressZoomListener zoomListener = null;
        if (zoomListenerRef != null) {
            zoomListener = zoomListenerRef.get();
        }
        if (zoomListener == null) {
            zoomListener = new LongPressZoomListener(getApplicationContext());
            zoomListenerRef = new WeakReference<>(zoomListener);
        }
        return zoomListener;
    }

    private PinchZoomListener getPinchZoomListener() {
        PinchZoomListener zoomListener = null;
        if (pinchZoomListenerRef != null) {
            zoomListener = pinchZoomListenerRef.get();
        }
        if (zoomListener == null) {
            zoomListener = new PinchZoomListener(getApplicationContext());
            pinchZoomListenerRef = new WeakReference<>(zoomListener);
        }
        return zoomListener;
    }

    /**
     * The loading placeholder is decoded from resources once and reused for as long as it stays
     * reachable.
     */
    private Bitmap getWaitBitmap() {
        Bitmap bitmap = null;
        if (waitBitmapRef != null && waitBitmapRef.get() != null) {
            bitmap = waitBitmapRef.get();
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
            waitBitmapRef = new WeakReference<Bitmap>(bitmap);
        }
        return bitmap;
    }

    /**
     * Centres the pan at 0.5 on both axes and fits the bitmap width to the view width; for example
     * a 1080-wide view and a 540-wide bitmap give zoom 2.0. With no bitmap set, 0.7 is used.
     */
    private void resetZoomState() {
        final DynamicZoomControl zoomControl = getDynamicZoomControl();
        final ImageZoomView zoomView = getImageZoomView();
        zoomControl.getZoomState().setPanX(0.5f);
        zoomControl.getZoomState().setPanY(0.5f);
        final Bitmap bitmap = zoomView.getBitmap();

        float zoom;
        if (bitmap != null) {
            zoom = (float) zoomView.getWidth() / bitmap.getWidth();
        } else {
            zoom = 0.7f;
        }
        zoomControl.getZoomState().setZoom(zoom);
        // Observers such as the zoom view only redraw after this notify, so the three setters
        // above take effect together.
        zoomControl.getZoomState().notifyObservers();
    }

    /**
     * Only lets the postponed enter transition run if the index is past the end, including when
     * the list is empty. A cached bitmap is shown directly; otherwise the placeholder is shown and
     * a load is started.
     */
    private void setImage() {
        if (currentImageIndex < imagesUrl.size()) {

            final ImageZoomView zoomView = getImageZoomView();

            ImageUrl image = imagesUrl.get(currentImageIndex);
            if (image.bitmap != null) {
                zoomView.setImageBitmap(image.bitmap);
                zoomView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                // The placeholder is shown at once while the real image loads.
                zoomView.setImageBitmap(getWaitBitmap());

                // The index is valid here, so this returns the same entry and leaves
                // currentImageIndex unchanged.
                final ImageUrl url = getImageUrlAt(currentImageIndex);

                // Cancelling first stops a slower load started for an earlier index from landing
                // on the image now shown.
                Picasso.with(this).cancelRequest(target);
                // NO_CACHE keeps the bitmap out of Picasso's memory cache; it is cached on the
                // ImageUrl entry instead, in onBitmapLoaded. onlyScaleDown with centerInside
                // shrinks large images to fit an imageSize square but never enlarges small ones.
                Picasso.with(this).load(url.url).resize(imageSize, imageSize).memoryPolicy(MemoryPolicy.NO_CACHE).centerInside().error(R.drawable.no_image)
                        .placeholder(R.drawable.loading).onlyScaleDown().into(target);
            }
        } else {
            ActivityUtils.startPostponedEnterTransition(this);
        }
    }

    /**
     * Next is hidden on the last entry and previous on the first; for 3 images at index 2 only
     * previous shows, and an empty list hides both.
     */
    private void updateButtons() {
        final ImageButton nextButton = (ImageButton) findViewById(R.id.act_image_next_but);
        final ImageButton preButton = (ImageButton) findViewById(R.id.act_image_pre_but);
        Log.d("DE_PLAZA_COM", "Images size: " + imagesUrl.size());
        if (currentImageIndex + 1 >= imagesUrl.size()) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

        if (currentImageIndex <= 0) {
            preButton.setVisibility(View.GONE);
        } else {
            preButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public BaseFragment getFragment() {
        return null;
    }

    /**
     * Stores the index as the current one when it is in range and falls back to 0 otherwise, so
     * calling it moves currentImageIndex; it returns null only when the list is empty.
     */
    public ImageUrl getImageUrlAt(final int index) {
        ImageUrl imageUrl = null;
        if (imagesUrl != null && !imagesUrl.isEmpty()) {
            if (index >= 0 && index < imagesUrl.size()) {
                currentImageIndex = index;
            } else {
                currentImageIndex = 0;
            }
            imageUrl = imagesUrl.get(currentImageIndex);
        }
        return imageUrl;
    }

    /**
     * Shows whatever currentImageIndex points at and refreshes the buttons; the buttons and the
     * Target's failure callback set the index before calling this.
     */
    public void gotoImageGallery(final List<ImageUrl> images, final int index) {
        if (images != null && !images.isEmpty()) {
            setImage();
            updateButtons();
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        ownerizeGui();

        // The enter transition is held back until the first image loads or fails; both target
        // callbacks start it again, and setImage does when there is no image to load.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Postponing comes before super.onCreate and setContentView so that the shared-element
            // transition waits for the image.
            postponeEnterTransition();
            getWindow().setSharedElementEnterTransition(new ChangeBounds());
        }

        imageSize = (int) getResources().getDimension(R.dimen.image_size);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_images);
        sendScreenName("Image");

        Intent intent = getIntent();
        if (intent != null) {
            final ArrayList<String> imagesList = intent.getStringArrayListExtra(PARAM_IMAGES_ARRAY);
            if (imagesList != null) {
                for (String url : imagesList) {
                    ImageUrl imageUrl = new ImageUrl();
                    imageUrl.url = url;
                    imagesUrl.add(imageUrl);
                }
            }

            // A missing or non-numeric extra makes parseInt throw; the exception is swallowed and
            // the index stays 0.
            final String currentIndex = intent.getStringExtra(PARAM_CURRENT_IMAGE);
            try {
                currentImageIndex = Integer.parseInt(currentIndex);
            } catch (Exception ex) {
            }
        }

        imageSize = (int) getResources().getDimension(R.dimen.image_size);

        final DynamicZoomControl zoomControl = getDynamicZoomControl();

        final LongPressZoomListener mZoomListener = getLongPressZoomListener();
        mZoomListener.setZoomControl(zoomControl);

        final PinchZoomListener mPinchZoomListener = getPinchZoomListener();
        mPinchZoomListener.setZoomControl(zoomControl);

        // The view and both listeners share the control's zoom state, so gestures from either
        // listener drive the same view.
        final ImageZoomView mZoomView = getImageZoomView();
        mZoomView.setZoomState(zoomControl.getZoomState());
        zoomControl.setAspectQuotient(mZoomView.getAspectQuotient());

        // Runs before any image is set on the view.
        resetZoomState();

        final String isPichZoom = SettingsHelper.getSettings(this, PINCH_ZOOM);
        isLongPressPinchZoom = Boolean.toString(true).equals(isPichZoom);

        if (isLongPressPinchZoom) {
            mZoomView.setOnTouchListener(mZoomListener);
        } else {
            mZoomView.setOnTouchListener(mPinchZoomListener);
        }

        final ImageButton nextButton = (ImageButton) findViewById(R.id.act_image_next_but);
        final ImageButton preButton = (ImageButton) findViewById(R.id.act_image_pre_but);

        final ToggleButton toggleButton = (ToggleButton) findViewById(R.id.act_image_zoom_control);
        toggleButton.setTextOff("");
        toggleButton.setTextOn("");
        // Set before the listener is attached, so restoring the saved state does not fire the
        // toggle logic or rewrite the setting.
        toggleButton.setChecked("true".equals(isPichZoom));
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new mode is derived from the static flag rather than from isChecked, then
                // written back to the settings.
                if (isLongPressPinchZoom) {
                    mZoomView.setOnTouchListener(mPinchZoomListener);
                    isLongPressPinchZoom = false;
                } else {
                    ActivityUtils.showInfo(ImagesActivity.this, "Long press to zoom in and out");
                    mZoomView.setOnTouchListener(mZoomListener);
                    isLongPressPinchZoom = true;
                }
                SettingsHelper.putSettings(ImagesActivity.this, PINCH_ZOOM, "" + isLongPressPinchZoom);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bounds are checked here before moving, so gotoImageGallery always receives an
                // index inside the list.
                if (currentImageIndex + 1 < imagesUrl.size()) {
                    ++currentImageIndex;
                    gotoImageGallery(imagesUrl, currentImageIndex);
                }
            }
        });

        preButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentImageIndex - 1 >= 0) {
                    --currentImageIndex;
                    gotoImageGallery(imagesUrl, currentImageIndex);
                }
            }
        });

        // Must be assigned before setImage runs at the end of onCreate, since setImage passes it
        // to Picasso.
        target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                mZoomView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mZoomView.setImageBitmap(bitmap);
                // The bitmap is stored on whichever entry is current when the callback arrives.
                ImageUrl url = getImageUrlAt(currentImageIndex);
                url.bitmap = bitmap;
                ActivityUtils.startPostponedEnterTransition(ImagesActivity.this);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // Example: with 3 images, a failure at index 2 leaves size 2, so the index drops
                // to 1; a failure at index 0 shows the former second image at index 0. If the list
                // becomes empty, nothing more is loaded.
                imagesUrl.remove(currentImageIndex);
                // after the removal the next image already sits at the current index
                if (currentImageIndex < imagesUrl.size()) {
                    gotoImageGallery(imagesUrl, currentImageIndex);
                } else if (!imagesUrl.isEmpty()) {
                    currentImageIndex = imagesUrl.size() - 1;
                    gotoImageGallery(imagesUrl, currentImageIndex);
                }
                updateButtons();
                ActivityUtils.startPostponedEnterTransition(ImagesActivity.this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        updateButtons();
        setImage();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        setDisplayShowHomeEnabled(false);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.imagezoom, menu);
        return true;
    }

    /**
     * Under memory pressure every cached bitmap is recycled and cleared; the view is switched to
     * the loading drawable first so it no longer draws a recycled bitmap, then setImage reloads
     * the current image.
     */
    @Override
    public void onCriticalLevel() {
        ActivityUtils.showInfo(this, "Oh oh, We moeten de momery schoon maken om de crash te voorkomen. Een ogenblik geduld");
        getImageZoomView().setImageResource(R.drawable.loading);
        for (ImageUrl imageUrl : imagesUrl) {
            if (imageUrl != null && imageUrl.bitmap != null) {
                if (!imageUrl.bitmap.isRecycled()) {
                    imageUrl.bitmap.recycle();
                    imageUrl.bitmap = null;
                }
            }

        }
        setImage();
    }

    @Override
    public void onDestroy() {
        // The pending load is cancelled before the bitmaps are recycled so that no callback writes
        // into the list after it is cleared.
        Picasso.with(this).cancelRequest(target);
        final DynamicZoomControl zoomControl = getDynamicZoomControl();
        getImageZoomView().setOnTouchListener(null);
        // Removing observers and the touch listener drops the links between the zoom state, the
        // view and the listeners.
        zoomControl.getZoomState().deleteObservers();
        for (ImageUrl imageUrl : imagesUrl) {
            if (imageUrl != null && imageUrl.bitmap != null) {
                if (!imageUrl.bitmap.isRecycled()) {
                    imageUrl.bitmap.recycle();
                    imageUrl.bitmap = null;
                }
            }

        }
        imagesUrl.clear();
        PicassoTools.clearCache(Picasso.with(this));
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handledHere = false;
        switch (item.getItemId()) {
            // After resetting, control falls through to default, so the superclass also handles
            // the reset item and its result is returned.
            case MENU_ID_RESET:
                resetZoomState();
            default:
                handledHere = super.onOptionsItemSelected(item);
                break;
            case android.R.id.home:
                finish();
                handledHere = true;
                break;
        }
        return handledHere;
    }

    @Override
    public void startSpinner() {
    }

    @Override
    public void stopSpinner() {
    }

    /**
     * Loads one bitmap synchronously with Picasso's blocking get(), skipping the memory cache. An
     * invalid URL becomes an IOException inside the result, and any thrown exception is wrapped
     * the same way instead of escaping.
     */
    private static class ImageLoader extends AbstractDataLoader<Bitmap> {

        private String url;

        public ImageLoader(final Context context, final String url) {
            super(context);
            this.url = url;
        }

        @Override
        public AsyncResult<Bitmap> loadInBackground() {
            AsyncResult<Bitmap> result;
            try {
                if (StringUtil.isVaidUrl(url)) {
                    Bitmap bitmap = Picasso.with(this.getContext()).load(url).skipMemoryCache().get();
                    result = new AsyncResult<Bitmap>(bitmap);
                } else {
                    result = new AsyncResult<Bitmap>(new IOException("Invalid URL"));
                }
            } catch (Exception ex) {
                result = new AsyncResult<Bitmap>(ex);
            }
            return result;
        }
    }

    /**
     * One gallery entry: its URL and the decoded bitmap, which is null until loaded and again
     * after it is recycled.
     */
    private static class ImageUrl {
        String url;
        Bitmap bitmap;
    }
}
