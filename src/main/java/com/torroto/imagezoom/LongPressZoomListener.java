/*
 * Drives a DynamicZoomControl from a single pointer. A down event posts a long-press timer. Moving
 * past the touch slop before it fires cancels it and pans. If it fires first, the listener
 * switches to zoom mode with haptic feedback. Movements are turned into fractions of the view size
 * before reaching the control, and zoom always centres on the down point. Up or cancel resets the
 * mode, so every gesture starts undecided.
 */
package com.torroto.imagezoom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.torroto.imagezoom.utils.DynamicZoomControl;

/**
 * One finger only: dragging pans; after a long press without moving, dragging up zooms in and
 * dragging down zooms out around the pressed point.
 */
public class LongPressZoomListener implements View.OnTouchListener {

    /**
     * UNDEFINED lasts until the slop is exceeded or the timer fires; after that the mode stays
     * fixed for the gesture.
     */
    private enum Mode { UNDEFINED, PAN, ZOOM }

    private final int touchSlop;
    private DynamicZoomControl zoomControl;
    private Mode mode = Mode.UNDEFINED;
    /**
     * down is the zoom anchor; last gives the delta between successive move events.
     */
    private float downX, downY, lastX, lastY;
    /**
     * Kept so the delayed runnable has a view for the haptic feedback.
     */
    private View view;

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            mode = Mode.ZOOM;
            if (view != null) {
                view.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
            }
        }
    };

    public LongPressZoomListener(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setZoomControl(DynamicZoomControl control) {
        zoomControl = control;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view = v;
                mode = Mode.UNDEFINED;
                downX = lastX = x;
                downY = lastY = y;
                // Runs on the view's message queue unless removed by a large move, an up or a
                // cancel.
                v.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // Guards the divisions below by the view size.
                if (v.getWidth() == 0 || v.getHeight() == 0) {
                    break;
                }
                // Checked only while undecided, so once zooming, large moves never switch to
                // panning.
                if (mode == Mode.UNDEFINED && Math.hypot(x - downX, y - downY) > touchSlop) {
                    v.removeCallbacks(longPressRunnable);
                    mode = Mode.PAN;
                }
                if (zoomControl != null) {
                    if (mode == Mode.PAN) {
                        // A finger moving right gives a negative dx, moving the centre point left
                        // so the image follows the finger; 100 px right in a 1000 px view gives
                        // -0.1.
                        zoomControl.pan((lastX - x) / v.getWidth(), (lastY - y) / v.getHeight());
                    } else if (mode == Mode.ZOOM) {
                        // A drag over the full view height zooms by a factor of 20.
                        float factor = (float) Math.pow(20, (lastY - y) / v.getHeight());
                        // Dragging up half the height gives 20^0.5, about 4.47; down half gives
                        // about 0.224. Since exponents add, splitting a drag over many events
                        // gives the same total factor.
                        zoomControl.zoom(factor, downX / v.getWidth(), downY / v.getHeight());
                    }
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without removal, a quick tap would switch to ZOOM after the finger is gone.
                v.removeCallbacks(longPressRunnable);
                mode = Mode.UNDEFINED;
                break;
        }
        // Consuming every event, the down included, keeps the following move events coming to this
        // listener.
        return true;
    }
}
