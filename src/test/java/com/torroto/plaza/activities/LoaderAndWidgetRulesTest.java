/*
 * Checks rules held by small helpers without a screen. AsyncResult returns its value or rethrows
 * its stored failure, LoadMoreScrollListener asks an ExtendableList for more, DynamicZoomControl
 * bounds zoom and pan, and RangeSeekBar turns thumb drags into values. Each helper is built
 * directly and driven by plain calls or synthetic touch events.
 */
package com.torroto.plaza.activities;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.torroto.exceptions.ServerDownException;
import com.torroto.imagezoom.utils.DynamicZoomControl;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.interfaces.ExtendableList;
import com.torroto.plaza.activities.listeners.LoadMoreScrollListener;
import com.torroto.views.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LoaderAndWidgetRulesTest {

    @Test
    public void asyncResultGivesTheValueOrRethrowsTheFailure() throws Exception {
        assertEquals("ok", new AsyncResult<String>("ok").getResult());
        // The same exception type and message come back out of getResult, not a wrapper.
        AsyncResult<String> failed = new AsyncResult<String>(new ServerDownException("down"));
        try {
            failed.getResult();
            fail();
        } catch (ServerDownException e) {
            assertEquals("down", e.getMessage());
        }
    }

    @Test
    public void scrollingNearTheEndLoadsOnePageAtATimeUntilNoMore() {
        final AtomicInteger loads = new AtomicInteger();
        ExtendableList list = new ExtendableList() {
            public void loadMore() {
                loads.incrementAndGet();
            }

            public void stopLoading() {
            }
        };
        LoadMoreScrollListener listener = new LoadMoreScrollListener(list, 30L, 5, false);
        AbsListView view = null;
        // Arguments are first visible item, visible count and total; 0 + 5 of 20 is far from the
        // end, so nothing loads.
        listener.onScroll(view, 0, 5, 20);
        assertEquals(0, loads.get());
        // 17 and then 18 of 20 are both near the end, yet the pair of events must give just one
        // load.
        listener.onScroll(view, 12, 5, 20);
        listener.onScroll(view, 13, 5, 20);
        assertEquals(1, loads.get());
        // With all 30 known items present, no further page is asked for.
        listener.onScroll(view, 22, 5, 30);
        assertEquals(1, loads.get());

        LoadMoreScrollListener unknownTotal = new LoadMoreScrollListener(list, null, 5, false);
        // With a null total, 8 + 5 = 13 past 10 items still loads; after noMoreItems a scroll near
        // the end loads nothing.
        unknownTotal.onScroll(view, 8, 5, 10);
        assertEquals(2, loads.get());
        unknownTotal.noMoreItems();
        unknownTotal.onScroll(view, 15, 5, 20);
        assertEquals(2, loads.get());
    }

    @Test
    public void zoomStaysBetweenOneAndSixteenAndPanKeepsTheImageInView() {
        DynamicZoomControl control = new DynamicZoomControl();
        // 0.5 is raised to the minimum zoom 1, where the whole image is in view, so a pan leaves
        // the centre at 0.5.
        control.zoom(0.5f, 0.5f, 0.5f);
        assertEquals(1f, control.getZoomState().getZoom(), 0f);
        control.pan(0.3f, 0f);
        assertEquals(0.5f, control.getZoomState().getPanX(), 0f);
        // 100 is lowered to 16. Half the view then spans 0.5 / 16 of the image, so a large pan
        // stops the centre at 0.96875 on x and 0.03125 on y.
        control.zoom(100f, 0.5f, 0.5f);
        assertEquals(16f, control.getZoomState().getZoom(), 0f);
        control.pan(50f, -50f);
        assertEquals(1f - 0.5f / 16, control.getZoomState().getPanX(), 1e-6);
        assertEquals(0.5f / 16, control.getZoomState().getPanY(), 1e-6);
    }

    @Test
    public void rangeSeekBarMapsTheDraggedThumbsToValues() {
        RangeSeekBar<Integer> bar = new RangeSeekBar<Integer>(10, 110, RuntimeEnvironment.getApplication());
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 100);
        final int[] reported = new int[2];
        bar.setOnRangeSeekBarChangeListener((b, min, max) -> {
            reported[0] = min;
            reported[1] = max;
        });
        // Thumb centres run from radius to 1000 - radius, with radius 12 dp in pixels, so the
        // range 10 to 110 spreads over width = 1000 - 2 * radius.
        float radius = 12 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        float width = 1000 - 2 * radius;
        // A quarter of the width gives 10 + 100 / 4 = 35 for the min thumb; half gives 10 + 100 /
        // 2 = 60 for the max thumb.
        drag(bar, radius, radius + width / 4);
        drag(bar, 1000 - radius, radius + width / 2);
        assertEquals(35, (int) bar.getSelectedMinValue());
        assertEquals(60, (int) bar.getSelectedMaxValue());
        assertEquals(35, reported[0]);
        assertEquals(60, reported[1]);
        // Dragging the min thumb past the max stops it at the max value, 60.
        drag(bar, radius + width / 4, 1000);
        assertEquals(60, (int) bar.getSelectedMinValue());
    }

    private static void drag(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 50, 0));
    }
}
