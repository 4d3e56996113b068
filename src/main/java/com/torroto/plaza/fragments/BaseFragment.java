/*
 * Base for the app's fragments. Loader, spinner, title and subtitle calls are forwarded to the
 * hosting BaseActivity. GUI work is posted through a Handler only while the fragment is attached.
 * Threads started by runAsync are tracked so onDestroyView can interrupt them and clear the list.
 */
package com.torroto.plaza.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;

import com.torroto.plaza.activities.BaseActivity;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment for use by the various activities of plaza
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Created with the fragment, so it posts to the Looper of the thread that constructs the
	 * fragment.
	 */
	private Handler handler = new Handler();

	private final List<Thread> threads = new ArrayList<Thread>();

	private WeakReference<LayoutInflater> inflaterRef;

	/**
	 * Drops the runnable when the fragment is not attached.
	 */
	protected void _updateGUI(Runnable runnable) {
		if (isAdded()) {
			handler.post(runnable);
		}
	}

	public void destroyLoader(int id) {
		getBaseActivity().destroyLoader(id);
	}

	public BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}

	/**
	 * Kept weakly and fetched again from the activity's system service once collected.
	 */
	public LayoutInflater getInflater() {
		LayoutInflater inflater = null;
		if (inflaterRef != null) {
			inflater = inflaterRef.get();
		}

		if (inflater == null) {
			inflater = (LayoutInflater) getBaseActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflaterRef = new WeakReference<LayoutInflater>(inflater);
		}
		return inflater;
	}

	public <T> void loadAsyncData(int id, Bundle args, LoaderManager.LoaderCallbacks<AsyncResult<T>> callback, boolean restart) {
		getBaseActivity().loadAsyncData(id, args, callback, restart);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		Log.d("DE_PLAZA_COM", "Fragment destroy view");

		ActivityUtils.unbindDrawables(getView());

		// Interrupting only signals each thread; a runnable keeps going unless it checks its
		// interrupt status. Exceptions are ignored.
		for (final Thread thread : threads) {
			if (thread != null && thread.isAlive()) {
				try {
					thread.interrupt();
				} catch (Exception e) {
					// don't care
				}
			}
		}
		threads.clear();
	}

	@Deprecated
	protected void runAsync(Runnable runnable) {
		// Starts nothing for a null runnable or a detached fragment.
		if (runnable != null && isAdded()) {
			Thread thread = new Thread(runnable);
			threads.add(thread);
			thread.start();
		}
	}

	public void setSubtitle(String subtitle) {
		// Checks the host's type first, so a host that is not a BaseActivity is skipped instead of
		// failing the cast.
		if (isAdded() && getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).setSubtitle(subtitle);
		}
	}

	public void setTitle(final String title) {
		if (isAdded() && getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).setTitle(title);
		}
	}

	public void startSpinner() {
		if (isAdded()) {
			// Unlike setTitle, this casts without a type check, so the host must be a
			// BaseActivity.
			BaseActivity activity = (BaseActivity) getActivity();
			if (activity != null) {
				activity.startSpinner();
			}
		}
	}

	public void stopSpinner() {
		if (isAdded()) {
			BaseActivity activity = (BaseActivity) getActivity();
			if (activity != null) {
				activity.stopSpinner();
			}
		}
	}

	@Deprecated
	protected void updateGUI(Runnable runnable) {
		if (isAdded()) {
			handler.post(runnable);
		}
	}
}
