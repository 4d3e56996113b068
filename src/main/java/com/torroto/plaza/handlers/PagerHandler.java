package com.torroto.plaza.handlers;

import android.os.Handler;

/**
 * A UI-thread handler that also holds the runnable which auto-advances a pager, so that it can be
 * cancelled later.
 */
public class PagerHandler extends Handler {

    private Runnable runnable;

    public Runnable getRunnable() {
        return runnable;
    }

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }
}
