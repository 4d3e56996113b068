// Stand-in for the outside ViewWrapper helper: a fluent wrapper around one view.
package com.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class ViewWrapper {

    private final View view;

    public ViewWrapper(View view) {
        this.view = view;
    }

    /** Wraps the child with this id; the result wraps nothing when the id is absent or this wraps nothing. */
    public ViewWrapper findView(int id) {
        return new ViewWrapper(view == null ? null : view.findViewById(id));
    }

    public View getView() {
        return view;
    }

    public View get() {
        return view;
    }

    public ImageView getImageView() {
        return (ImageView) view;
    }

    public RatingBar getRatingBar() {
        return (RatingBar) view;
    }

    public Context getContext() {
        return view == null ? null : view.getContext();
    }

    public ViewWrapper setVisibility(int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
        return this;
    }

    public ViewWrapper setOnClickListener(View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    public ViewWrapper setText(CharSequence text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public ViewWrapper setRating(float rating) {
        if (view instanceof RatingBar) {
            ((RatingBar) view).setRating(rating);
        }
        return this;
    }

    public ViewWrapper setBackgroundResource(int resId) {
        if (view != null) {
            view.setBackgroundResource(resId);
        }
        return this;
    }

    public ViewWrapper setBackgroundColor(int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
        return this;
    }

    public ViewWrapper setImageResource(int resId) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
        return this;
    }
}
