package com.torroto.plaza.activities.utils;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.torroto.plaza.activities.asyncDto.AsyncResult;

/**
 * Base of the app's loaders: runs loadInBackground() on a background thread, keeps the last
 * result and hands it out again when the loader is restarted.
 */
public abstract class AbstractDataLoader<T> extends AsyncTaskLoader<AsyncResult<T>> {

    private AsyncResult<T> result;

    public AbstractDataLoader(Context context) {
        super(context);
    }

    @Override
    public abstract AsyncResult<T> loadInBackground();

    @Override
    public void deliverResult(AsyncResult<T> data) {
        if (isReset()) {
            return;
        }
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        result = null;
    }
}
