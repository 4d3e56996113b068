/*
 * Sends every touch event to a ScaleGestureDetector whose callback zooms the control around the
 * gesture focus. Separately, one pointer is tracked by id, and its movement pans the control.
 * Panning is suppressed while a scale is in progress. The tracked position keeps updating during a
 * pinch, so panning resumes without a jump. When the tracked finger lifts, another one takes over;
 * an up or cancel clears the tracking.
 */
package com.torroto.imagezoom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.torroto.imagezoom.utils.DynamicZoomControl;

/**
 * Two fingers pinch to zoom around their midpoint; one finger drags to pan.
 */
public class PinchZoomListener implements View.OnTouchListener {

    private final ScaleGestureDetector scaleDetector;
    private DynamicZoomControl zoomControl;
    private View view;
    private float lastX, lastY;
    /**
     * Tracked by id rather than index, because indices shift as other pointers go down and up.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    public PinchZoomListener(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the ratio since the previous scale event, so applying it each
                // time multiplies up to the whole pinch.
                if (zoomControl != null && view != null && view.getWidth() > 0 && view.getHeight() > 0) {
                    zoomControl.zoom(detector.getScaleFactor(),
                            detector.getFocusX() / view.getWidth(), detector.getFocusY() / view.getHeight());
                }
                return true;
            }
        });
    }

    public void setZoomControl(DynamicZoomControl control) {
        zoomControl = control;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector callback gets no view, so it reads the size from this field to turn the
        // focus into fractions.
        view = v;
        // Fed before the switch so isInProgress below already reflects this event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                int index = event.findPointerIndex(activePointerId);
                // A negative index means the tracked pointer is absent from this event, as after
                // an up or cancel clears the id.
                if (index < 0) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                if (!scaleDetector.isInProgress() && zoomControl != null && v.getWidth() > 0 && v.getHeight() > 0) {
                    zoomControl.pan((lastX - x) / v.getWidth(), (lastY - y) / v.getHeight());
                }
                // Updated even while pinching, so the first pan after the pinch starts from the
                // current position.
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When the dragging finger lifts, another one takes over without a jump.
                if (event.getPointerId(event.getActionIndex()) == activePointerId) {
                    // The event still holds the lifting pointer, so the other of the first two is
                    // chosen: lifting index 0 takes index 1, any other takes index 0.
                    startDrag(event, event.getActionIndex() == 0 ? 1 : 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With no id, moves find no index and do not pan until the next down.
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        return true;
    }

    private void startDrag(MotionEvent event, int index) {
        // Records the start point so the next move pans only by the movement made since.
        activePointerId = event.getPointerId(index);
        lastX = event.getX(index);
        lastY = event.getY(index);
    }
}
