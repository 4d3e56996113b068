/*
 * Shows a single image with an HTML title in a quick-view dialog layout and reports press and
 * release to a QuickImageListener. One touch listener is shared by the root and the image. It
 * calls clicked on ACTION_DOWN and released on ACTION_UP. bind loads the image URL through Picasso
 * and sets the title.
 */
package com.torroto.plaza.viewMVC;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroto.plaza.R;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.utils.StringUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class QuickImageView implements ViewMvc {

    private View rootView;
    private ImageView imageView;
    private TextView title;

    private View.OnTouchListener touchListener;
    private QuickImageListener quickImageListener;

    public QuickImageView(LayoutInflater inflater, ViewGroup container, QuickImageListener quickImageListener) {
        this.quickImageListener = quickImageListener;
        // Inflated with a null root, so the layout is not attached to any parent here.
        rootView = inflater.inflate(R.layout.dialog_quick_view, null);
        initView();
    }

    private void initView() {

        imageView = (ImageView) rootView.findViewById(R.id.dQuickViewImage);
        title = (TextView) rootView.findViewById(R.id.dQuickViewTitle);
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP and ACTION_DOWN are reported; moves and ACTION_CANCEL produce no
                // callback.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (quickImageListener != null) {
                        quickImageListener.released();
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (quickImageListener != null) {
                        quickImageListener.clicked();
                    }
                }
                // Returning false does not consume the event, so the view's own handling still
                // runs.
                return false;
            }
        };
        // Registered on both views so a touch on either the image or the surrounding layout is
        // reported.
        rootView.setOnTouchListener(touchListener);
        imageView.setOnTouchListener(touchListener);
    }

    public void bind(String drawable, String titleText) {
        // An empty URL leaves both the image and the title untouched, since the title is set only
        // inside this branch.
        if (!StringUtil.isEmpty(drawable)) {
            // Shows the loading drawable while fetching and no_image if the load fails.
            Picasso.with(rootView.getContext()).load(drawable).placeholder(R.drawable.loading).error(R.drawable.no_image).into(imageView, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });
            title.setText(ActivityUtils.fromHtml(titleText));
        }
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public Bundle getViewState() {
        return null;
    }

    public interface QuickImageListener {

        void released();

        void clicked();
    }
}
