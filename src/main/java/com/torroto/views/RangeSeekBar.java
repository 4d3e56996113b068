/*
 * Draws a two-thumb range slider and turns touches into a selected range. Thumb positions live as
 * fractions from 0 to 1; they become screen x by insetting thumbRadius at both ends, and values of
 * T by linear interpolation between the absolute bounds. A down event picks a thumb, each move
 * updates it so that min never exceeds max, then redraws and notifies the listener; up or cancel
 * clears the pressed thumb.
 */
package com.torroto.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider with two thumbs that selects a range between an absolute minimum and maximum. Dragging
 * moves the thumb nearest to the touch; the listener hears every change while dragging.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * pressedThumb holds one of these; NONE between gestures makes move events without a preceding
     * down do nothing.
     */
    private static final int NONE = 0, MIN = 1, MAX = 2;

    private final T absoluteMinValue, absoluteMaxValue;
    /**
     * Double copies of the bounds, used for interpolation in normalizedToValue.
     */
    private final double absoluteMin, absoluteMax;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius, lineHeight;

    /** Thumb positions, 0..1 over the bar. */
    private double normalizedMin = 0d, normalizedMax = 1d;
    private int pressedThumb = NONE;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        this.absoluteMin = absoluteMinValue.doubleValue();
        this.absoluteMax = absoluteMaxValue.doubleValue();
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp scaled by density: density 2 gives a 24px radius and an 8px line.
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMax);
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // Linear interpolation: bounds 0 and 500 at 0.25 give 125.
        double v = absoluteMin + normalized * (absoluteMax - absoluteMin);
        Number n;
        // The result is boxed as the same wrapper type as the minimum bound so the cast to T fits;
        // Integer and Long round to the nearest whole number, 124.6 giving 125, and any other type
        // gets a Double.
        if (absoluteMinValue instanceof Integer) {
            n = (int) Math.round(v);
        } else if (absoluteMinValue instanceof Long) {
            n = Math.round(v);
        } else if (absoluteMinValue instanceof Float) {
            n = (float) v;
        } else {
            n = v;
        }
        return (T) n;
    }

    private float normalizedToScreen(double normalized) {
        // With width 300 and radius 24, 0.5 maps to 24 + 0.5 * 252 = 150; the inset keeps a thumb
        // at 0 or 1 fully visible.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double screenToNormalized(float x) {
        float width = getWidth() - 2 * thumbRadius;
        // Avoids dividing by zero or a negative width before layout or when the view is narrower
        // than two thumbs.
        if (width <= 0) {
            return 0d;
        }
        // Clamping pins the thumb at an end when the finger moves past it.
        return Math.min(1d, Math.max(0d, (x - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width constraint the bar takes 16 thumb radii; otherwise it takes the given
        // size, even under AT_MOST.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (thumbRadius * 16) : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(thumbRadius, centerY - lineHeight / 2, getWidth() - thumbRadius, centerY + lineHeight / 2, paint);
        float minX = normalizedToScreen(normalizedMin);
        float maxX = normalizedToScreen(normalizedMax);
        paint.setColor(Color.rgb(51, 181, 229));
        // The highlighted segment runs between the two thumb centers over the gray track.
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);
        // Thumbs are drawn after the segment so they cover its ends; the max thumb is drawn last
        // and lies on top when they overlap.
        drawThumb(canvas, minX, centerY, pressedThumb == MIN);
        drawThumb(canvas, maxX, centerY, pressedThumb == MAX);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        paint.setColor(pressed ? Color.rgb(51, 181, 229) : Color.WHITE);
        canvas.drawCircle(x, y, thumbRadius, paint);
        // The paint is shared, so the style is set back to FILL at the end; otherwise the second
        // thumb's filled circle would be drawn as a ring.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineHeight / 2);
        paint.setColor(Color.GRAY);
        // The stroke is half the line height wide and centered on the path, so shrinking the
        // radius by a quarter of it puts the ring's outer edge exactly at thumbRadius.
        canvas.drawCircle(x, y, thumbRadius - lineHeight / 4, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Masking drops the pointer index bits so multi-touch variants compare against the plain
        // actions.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float toMin = Math.abs(x - normalizedToScreen(normalizedMin));
                float toMax = Math.abs(x - normalizedToScreen(normalizedMax));
                // On overlapping thumbs, the one that can still move towards the touch is taken.
                if (toMin < toMax || (toMin == toMax && x < normalizedToScreen(normalizedMin))) {
                    pressedThumb = MIN;
                } else {
                    pressedThumb = MAX;
                }
                setPressed(true);
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture while a thumb is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The thumb jumps to the touch point at once, and the listener is notified.
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != NONE) {
                    trackTouch(event);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the pressed thumb makes both thumbs redraw unpressed, and later moves
                // are ignored.
                pressedThumb = NONE;
                setPressed(false);
                invalidate();
                return true;
            default:
                // Other actions are consumed too.
                return true;
        }
    }

    private void trackTouch(MotionEvent event) {
        double normalized = screenToNormalized(event.getX());
        if (pressedThumb == MIN) {
            // A thumb stops at the other one: moving min to 0.8 while max is 0.6 leaves min at
            // 0.6.
            normalizedMin = Math.min(normalized, normalizedMax);
        } else {
            normalizedMax = Math.max(normalized, normalizedMin);
        }
        invalidate();
        // Called on the down event and on every move, but not on up.
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
