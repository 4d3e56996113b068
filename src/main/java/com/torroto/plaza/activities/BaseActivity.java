/*
 * Base activity that the app's screens share. It holds the current shop owner and its theme, read
 * from an intent extra. It also provides toolbar and action-bar helpers, support-loader
 * bookkeeping, Firebase event logging and reactions to memory pressure. Loader ids are recorded in
 * loadAsyncData so that finish can destroy them. Threads from runAsync are interrupted in
 * onDestroy. The memory listener is registered in onResume and removed in onStop. isActive is true
 * between onResume and onPause. Subclasses supply the fragment and spinner control.
 */
package com.torroto.plaza.activities;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torroto.plaza.App;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.listeners.LowMemoryListener;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.activities.utils.RateThisApp;
import com.torroto.plaza.fragments.BaseFragment;
import com.torroto.shops.Shop;
import com.torroto.utils.Log;
import com.torroto.utils.ShopHelper;
import com.torroto.utils.StringUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements LowMemoryListener {

	/**
	 * Intent extra key whose value must be a Shop constant name for ownerizeGui to apply it.
	 */
	public final static String PARAM_OWNER = "Owner";

	private final static String LOG_TAG = "DE_PLAZA_COM";
	/**
	 * Filled only by runAsync; onDestroy interrupts each entry that is still alive.
	 */
	private final List<Thread> threads = new ArrayList<>();
	private Handler handler = new Handler();
	private Shop owner;
	private Toolbar toolbar;
	private boolean isActive;
	/**
	 * Every id passed to loadAsyncData is added, including repeats; destroyCurrentLoaders walks
	 * this list.
	 */
	private List<Integer> loaderIds = new ArrayList<>();
	private FirebaseAnalytics firebaseAnalytics;

	private ActionBar getMyActionBar() {

		return getSupportActionBar();
	}

	/**
	 * -1 stands for "no owner", and updateTheme then leaves the current theme alone.
	 */
	private int getOwnerTheme() {

		return owner == null ? -1 : ShopHelper.getOwnerTheme(owner);
	}

	/**
	 * setTheme affects only views inflated afterwards, so this has visible effect only before the
	 * content view is set.
	 */
	private void updateTheme() {

		int theme = getOwnerTheme();
		if (theme != -1) {
			setTheme(theme);
		}
	}

	public void destroyCurrentLoaders() {

		for (int id : loaderIds) {
			destroyLoader(id);
		}
	}

	public void destroyLoader(int id) {

		Log.d(LOG_TAG, "Destroying load with id: " + id);
		getSupportLoaderManager().destroyLoader(id);
	}

	/**
	 * Calls the superclass finish directly, so the fragment, extras and loader cleanup in the
	 * overridden finish is skipped.
	 */
	public void exit() {

		super.finish();
	}

	/**
	 * Cleanup runs after super.finish. It removes the fragment and pops the back stack, clears the
	 * intent's extras and destroys recorded loaders. Any exception is logged rather than thrown,
	 * so a finishing activity never fails here.
	 */
	@Override
	public void finish() {
		super.finish();
		try {
			BaseFragment fragment = getFragment();
			if (fragment != null) {
				FragmentManager fm = getFragmentManager();
				fragment.onDestroyView();
				fm.popBackStack();

				fm.beginTransaction().remove(fragment).commit();
			}
			Intent intent = getIntent();
			if (intent != null && intent.getExtras() != null) {

				intent.getExtras().clear();
			}
			destroyCurrentLoaders();
		} catch (Exception ex) {
			Log.e(LOG_TAG, ex.getMessage(), ex);
		}
	}

	public abstract BaseFragment getFragment();

	public Shop getOwner() {
		return owner;
	}

	protected View getRootView() {

		return findViewById(android.R.id.content);
	}

	protected Toolbar getToolbar() {

		return toolbar;
	}

	protected void gotoHome() {

		startActivity(new Intent(this, HomeActivity.class));
	}

	public boolean isActive() {
		return isActive;
	}

	/**
	 * Returns false when there is no active network or it is not connected.
	 */
	public boolean isInternetAvailable() {

		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * The id is recorded before any loader work. An existing loader in the reset state, or
	 * forceNew, triggers restartLoader with fresh callbacks. Otherwise initLoader creates the
	 * loader through the callbacks, or reuses the one already under that id. Example: the first
	 * call with forceNew false finds no loader, so initLoader creates one.
	 */
	public <T> void loadAsyncData(final int id, final Bundle bundle, final LoaderManager.LoaderCallbacks<AsyncResult<T>> loader, final boolean forceNew) {

		loaderIds.add(id);
		Log.d(LOG_TAG, "creating loader: " + id);
		final Loader<T> listLoader = getSupportLoaderManager().getLoader(id);
		if ((listLoader != null && listLoader.isReset()) || forceNew) {
			restartLoader(id, bundle, loader);
		} else {
			getSupportLoaderManager().initLoader(id, bundle, loader);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// Offline, a snackbar offers retry, which finishes this activity and starts it again with
		// the same intent.
		if (!isInternetAvailable()) {

			View.OnClickListener finishActivity = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					finish();
					startActivity(getIntent());
				}
			};
			ActivityUtils.showSnackbar(this, getString(R.string.no_internet_error), getString(R.string.retry), finishActivity, true);
		}
	}

	/**
	 * Handles the same way as onLowLevel: the Picasso cache is cleared and an event logged; only
	 * the level text differs.
	 */
	@Override
	public void onCriticalLevel() {

		Log.w(LOG_TAG, "Running out of memory...critical");
		PicassoTools.clearCache(Picasso.with(this));
		sendEvent("App", "Low Memory-" + this.getClass().getName(), "Running out of memory...critical");
	}

	/**
	 * Cleanup errors are caught so that super.onDestroy always runs. Drawables are unbound from
	 * the content root after it.
	 */
	@Override
	public void onDestroy() {

		try {
			isActive = false;
			PicassoTools.clearCache(Picasso.with(this));
			Log.i(LOG_TAG, "Destroying " + getLocalClassName());
			for (Thread thread : threads) {
				if (thread != null && thread.isAlive()) {
					try {
						thread.interrupt();
					} catch (Exception ignore) {

					}
				}
			}
		} catch (Exception ex) {
			Log.e(LOG_TAG, ex.getMessage(), ex);
		}

		super.onDestroy();
		ActivityUtils.unbindDrawables(findViewById(android.R.id.content));
		System.gc();
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {

		// A long back press jumps to HomeActivity from any other screen; inside HomeActivity the
		// normal handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && !(this instanceof HomeActivity)) {
			gotoHome();
			return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public void onLowLevel() {

		Log.w(LOG_TAG, "Running out of memory...low");
		PicassoTools.clearCache(Picasso.with(this));
		sendEvent("App", "Low Memory-" + this.getClass().getName(), "Running out of memory...low");
	}

	@Override
	public void onPause() {
		super.onPause();
		isActive = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		App.registerMemoryListener(this);
		isActive = true;
	}

	@Override
	protected void onStop() {

		super.onStop();
		// Pairs with the registration in onResume. A paused but still visible activity keeps
		// receiving memory callbacks.
		App.unregisterMemoryListener(this);
	}

	/**
	 * Reads the owner name from the intent and maps it with Shop.valueOf. A missing extra or an
	 * unknown name leaves the owner unchanged. The theme is applied afterwards from whatever owner
	 * is then set.
	 */
	public void ownerizeGui() {

		Intent aIntent = getIntent();
		String ownerVal = null;
		if (aIntent != null) {
			ownerVal = aIntent.getStringExtra(PARAM_OWNER);
		}
		if (ownerVal != null) {
			try {
				setOwner(Shop.valueOf(ownerVal));
			} catch (Exception ignore) {
				// no &  invalid owner
			}
		}
		updateTheme();
	}

	public void postDelay(final Runnable runnable) {

		// Fixed one-second delay, run on the handler created with the activity.
		handler.postDelayed(runnable, 1000);
	}

	/**
	 * If the app was already rated, only a confirmation is shown. Otherwise a dialog offers three
	 * buttons. OK opts out of future prompts and opens the market. "Not now" only dismisses, so
	 * the prompt can come back. "Never" opts out without opening the market.
	 */
	public void requestForReviewAfterOrdered() {

		if(RateThisApp.alreadyRated()){
			ActivityUtils.showConfirm(this, getResources().getString(R.string.ordered));
			return;
		}
		final Dialog gotoReviewDialog = new Dialog(this);
		gotoReviewDialog.setTitle("Bedankt voor uw bestelling");
		gotoReviewDialog.setContentView(R.layout.dialog_goto_review);
		Button okReviewButton = (Button) gotoReviewDialog.findViewById(R.id.dialog_goto_review_ok_but);
		okReviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RateThisApp.setOptOut(BaseActivity.this, true);
				gotoReviewDialog.dismiss();
				ActivityUtils.gotoMarket(BaseActivity.this);
			}
		});

		Button notNowReviewButton = (Button) gotoReviewDialog.findViewById(R.id.dialog_goto_review_not_now_but);
		notNowReviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gotoReviewDialog.dismiss();
			}
		});

		Button neverReviewButton = (Button) gotoReviewDialog.findViewById(R.id.dialog_goto_review_never_but);
		neverReviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RateThisApp.setOptOut(BaseActivity.this, true);
				gotoReviewDialog.dismiss();

			}
		});
		gotoReviewDialog.show();
	}

	public <T> void restartLoader(int id, Bundle bundle, LoaderManager.LoaderCallbacks<AsyncResult<T>> loader) {

		getSupportLoaderManager().restartLoader(id, bundle, loader);
	}

	@Deprecated
	public void runAsync(Runnable runnable) {

		if (runnable != null) {
			// Started threads are kept so onDestroy can interrupt any still running.
			Thread thread = new Thread(runnable);
			threads.add(thread);
			thread.start();
		}
	}

	public void sendEvent(String category, String action) {

		sendEvent(category, action, null);
	}

	public void sendEvent(String category, String action, String label) {

		sendEvent(category, action, label, null);
	}

	/**
	 * Every sendEvent overload ends here. Null label or value are left out of the bundle, and the
	 * value is stored as a long under "values". All go out as one "ga_event" event.
	 */
	public void sendEvent(String category, String action, String label, Integer value) {
		Bundle params = new Bundle();
		params.putString("category", category);
		params.putString("action", action);
		if (label != null) {
			params.putString("label", label);
		}
		if (value != null) {
			params.putLong("values", value);
		}
		firebaseAnalytics.logEvent("ga_event", params);}

		/**
		 * Screen views are logged as VIEW_ITEM events with item category "screen" and the name as
		 * the item name.
		 */
		public void sendScreenName(String name) {
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
		       params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

	}

	public void setActive(boolean active) {
		isActive = active;
	}

	public void setDisplayHomeAsUpEnabled(boolean value) {

		if (getMyActionBar() != null) {
			getMyActionBar().setDefaultDisplayHomeAsUpEnabled(value);
		}
	}

	public void setDisplayShowHomeEnabled(boolean value) {

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(value);
		}
	}

	public void setDisplayUseLogoEnabled(boolean value) {

		if (getMyActionBar() != null) {
			getMyActionBar().setDisplayUseLogoEnabled(value);
		}
	}

	public void setLogo(final int id) {

		if (getMyActionBar() != null) {
			getMyActionBar().setLogo(id);
		}
	}

	public void setOwner(Shop owner) {
		this.owner = owner;
	}

	public void setSubtitle(final Spanned title) {

		if (getMyActionBar() != null) {
			getMyActionBar().setSubtitle(title);
		}
	}

	public void setSubtitle(final String title) {

		if (getMyActionBar() != null) {
			getMyActionBar().setSubtitle(title);
		}
	}

	/**
	 * An empty title or the app name gets special handling. A small device in portrait shows the
	 * given title as is, so an empty title shows blank. Any other device shows the app name. A
	 * custom title first replaces the logo with a transparent color, then is shown.
	 */
	public void setTitle(final String title) {

		if (getMyActionBar() != null) {
			if (StringUtil.isEmpty(title) || getString(R.string.app_name).equals(title)) {
				if (getResources().getBoolean(R.bool.isSmallDevice) && !getResources().getBoolean(R.bool.isLandscape)) {
					getMyActionBar().setTitle(title);
				} else {
					getMyActionBar().setTitle(getString(R.string.app_name));
				}
			} else {
				setLogo(android.R.color.transparent);
				getMyActionBar().setTitle(title);
			}
		}
	}

	/**
	 * Null is accepted and stored; getToolbar then returns null and AbstractDrawerActivity creates
	 * no drawer toggle.
	 */
	public void setToolbar(Toolbar myToolbar) {

		if (myToolbar != null) {
			setSupportActionBar(myToolbar);

		}
		toolbar = myToolbar;
	}

	@Override
	public void startActivity(Intent intent) {

		super.startActivity(intent);
	}

	public abstract void startSpinner();

	public abstract void stopSpinner();

	/**
	 * The runnable is dropped, not queued, once the activity is finishing.
	 */
	@Deprecated
	public void updateGUI(Runnable runnable) {

		if (!isFinishing()) {
			handler.post(runnable);
		}
	}
}
