package com.torroto.plaza;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.torroto.model.ProductModel;
import com.torroto.plaza.activities.HomeActivity;
import com.torroto.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in servers, points the app at them, and waits for the app's background work.
 */
public final class StandIn {

    public static String setUp() {
        String base = StandInServer.start();
        StandInServer.pointAppAt(base);
        return base;
    }

    /**
     * Runs the main looper (where loaders deliver) until the condition holds; fails after 30 s.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts of the shown TextViews under a view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * The titles of the products in a list screen's grid (none while it has no adapter).
     */
    public static List<String> titles(Activity list) {
        GridView grid = (GridView) list.findViewById(R.id.fProductListGridView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            titles.add(((ProductModel) grid.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * Lays a filter row's range bar out 1000 px wide and drags the thumb at one fraction of its track to another.
     */
    public static void drag(View bar, float from, float to) {
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 60);
        float thumb = 12 * bar.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, thumb + from * (1000 - 2 * thumb), 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, thumb + to * (1000 - 2 * thumb), 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, thumb + to * (1000 - 2 * thumb), 30, 0));
    }

    /**
     * Types the term in the home screen's search field and presses enter.
     */
    public static void typeSearch(HomeActivity home, String term) {
        TextView field = (TextView) home.findViewById(R.id.fHomeSearchField);
        field.setText(term);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }
}
