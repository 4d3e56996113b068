/*
 * Shows a list of inspiration categories as a swipeable pager with a circle indicator and advances
 * the pages by itself. bind installs an adapter whose tile clicks are forwarded to the
 * InspirationsListener, links the indicator, and schedules a Runnable on the PagerHandler: first
 * after 3 seconds, then every 15 seconds, wrapping from the last page back to the first. A touch
 * on the pager cancels the pending advance and schedules it again 15 seconds later. The runnable
 * is stored in the handler, and the handler is exposed through getPagerHandler, so a caller can
 * remove the callback when the screen goes away.
 */
package com.torroto.plaza.viewMVC.home;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pager.transforms.BaseTransformer;
import com.torroto.plaza.R;
import com.torroto.plaza.adapter.InspirationsAdapter;
import com.torroto.plaza.dtos.InspirationCategory;
import com.torroto.plaza.handlers.PagerHandler;
import com.torroto.plaza.viewMVC.ViewMvc;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class InspirationsView implements ViewMvc {
    private View rootView;
    private ViewPager imagePager;
    private final InspirationsListener inspirationsListener;
    private final LayoutInflater inflater;
    private PagerHandler pagerHandler;
    private CirclePageIndicator titleIndicator;
    private final BaseTransformer transformer;

    public interface InspirationsListener {
        void onClick(InspirationCategory campaignItem);
    }

    public InspirationsView(LayoutInflater inflater, ViewGroup container, BaseTransformer transformer, InspirationsListener inspirationsListener) {
        rootView = inflater.inflate(R.layout.tem_inspirations, container);
        this.inspirationsListener = inspirationsListener;
        this.inflater = inflater;
        this.transformer = transformer;
        initView();
    }


    private void initView() {
        imagePager = (ViewPager) rootView.findViewById(R.id.tInspirationsViewPager);
        // The transformer is set once here, before any adapter exists; false keeps the normal
        // drawing order of pages.
        imagePager.setPageTransformer(false, transformer);
        titleIndicator = (CirclePageIndicator) rootView.findViewById(R.id.tInspirationsIndicator);
        pagerHandler = new PagerHandler();
    }

    public void bind(List<InspirationCategory> campaigns) {
        // Tile clicks are relayed through an adapter-level listener, so a null
        // InspirationsListener simply drops the click.
        imagePager.setAdapter(new InspirationsAdapter(inflater, campaigns, new InspirationView.InspirationClickListener() {
            @Override
            public void onClick(InspirationCategory campaignItem) {
                if (inspirationsListener != null) {
                    inspirationsListener.onClick(campaignItem);
                }
            }
        }));

        titleIndicator.setViewPager(getImagePager());
        // Auto-advances the pager, wrapping around to the first page
        final Runnable pager = new Runnable() {
            @Override
            public void run() {
                // Example: with 4 pages and page 3 showing, 3 + 1 = 4 is not below the count of 4,
                // so the target resets to 0. With an empty adapter the count is 0 and the target
                // is always 0.
                int currentItemPos = imagePager.getCurrentItem() + 1;
                if (currentItemPos >= imagePager.getAdapter().getCount()) {
                    currentItemPos = 0;
                }
                imagePager.setCurrentItem(currentItemPos, true);
                // The runnable reposts itself, so the cycle keeps going until removeCallbacks is
                // called with this runnable.
                pagerHandler.postDelayed(this, 15000);
            }
        };

        // Stored in the handler so that code holding only the handler can later cancel this exact
        // runnable.
        pagerHandler.setRunnable(pager);
        pagerHandler.postDelayed(pager, 3000);
        imagePager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The pending advance is removed before reposting, so repeated touches keep a
                // single scheduled advance instead of starting extra loops.
                pagerHandler.removeCallbacks(pager);
                pagerHandler.postDelayed(pager, 15000);
                // Returning false leaves the event to the pager, so swiping still works.
                return false;
            }
        });
    }

    public ViewPager getImagePager() {
        return imagePager;
    }

    public PagerHandler getPagerHandler() {
        return pagerHandler;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public Bundle getViewState() {
        return null;
    }

    public void hideImagePager() {
        imagePager.setVisibility(View.GONE);
    }

    public void hideTitleIndicator() {
        titleIndicator.setVisibility(View.GONE);
    }
}
