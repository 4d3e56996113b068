/*
 * Draws the bitmap through a Matrix built from a ZoomState and the view's AspectQuotient.
 * setZoomState registers the view as an observer, so each notifyObservers call on that state leads
 * to invalidate and then onDraw. The quotient is recomputed when the drawable changes and on every
 * layout, so both bitmap size and view size feed it. Without a bitmap, a zoom state or a size,
 * drawing falls back to ImageView.
 */
package com.torroto.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torroto.imagezoom.utils.AspectQuotient;
import com.torroto.imagezoom.utils.ZoomState;

import java.util.Observable;
import java.util.Observer;

/**
 * An ImageView that draws its bitmap zoomed and panned as its ZoomState says, and redraws whenever
 * that state notifies. Drawables that are not bitmaps are drawn as a plain ImageView would.
 */
public class ImageZoomView extends ImageView implements Observer {

    /**
     * Same object for the view's whole life; only its value changes, so a zoom control can read,
     * through getAspectQuotient, the quotient that onDraw uses.
     */
    private final AspectQuotient aspectQuotient = new AspectQuotient();
    /**
     * Reused on every draw; setScale replaces the previous contents, so nothing carries over
     * between frames.
     */
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private ZoomState zoomState;

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The bitmap shown, or null when the view shows no bitmap.
     */
    public Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    public AspectQuotient getAspectQuotient() {
        return aspectQuotient;
    }

    public void setZoomState(ZoomState state) {
        // Detaches from the old state first, so it no longer triggers redraws of this view;
        // passing null only detaches.
        if (zoomState != null) {
            zoomState.deleteObserver(this);
        }
        zoomState = state;
        if (zoomState != null) {
            zoomState.addObserver(this);
        }
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new bitmap can have other proportions, so the quotient must follow it.
        updateAspectQuotient();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateAspectQuotient();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Before layout the view size is zero, and AspectQuotient ignores zero sizes, so this call
        // supplies the first real quotient.
        updateAspectQuotient();
    }

    private void updateAspectQuotient() {
        Bitmap bitmap = getBitmap();
        // The null check matters when the ImageView constructor sets a drawable from XML: the
        // overrides run before this class's field initializers, so aspectQuotient is still null
        // then.
        if (bitmap != null && aspectQuotient != null) {
            aspectQuotient.updateAspectQuotient(getWidth(), getHeight(), bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        // A recycled bitmap cannot be drawn, and a zero size would make the scale meaningless.
        if (bitmap == null || bitmap.isRecycled() || zoomState == null || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        float aq = aspectQuotient.get();
        // Scale so the image is zoomX view widths wide, then put the pan point in the centre.
        float scale = getWidth() * zoomState.getZoomX(aq) / bitmap.getWidth();
        matrix.setScale(scale, scale);
        // Example: a view 1000 wide, a bitmap 500 wide, quotient 2, zoom 1: getZoomX gives 1,
        // scale 2, and pan 0.5 translates by 500 - 0.5 * 500 * 2 = 0, so the image spans the full
        // width.
        matrix.postTranslate(getWidth() / 2f - zoomState.getPanX() * bitmap.getWidth() * scale,
                getHeight() / 2f - zoomState.getPanY() * bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
