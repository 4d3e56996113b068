package com.torroto.plaza.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.appevents.AppEventsLogger;
import com.torroto.plaza.R;
import com.torroto.plaza.fragments.BaseFragment;
import com.torroto.plaza.fragments.HomeFragment;

/**
 * The startup activity.
 * 
 */
public class HomeActivity extends AbsDefaultActivity {
	private static final String ACTION_GO_TO_HOME = "Home";

	private HomeFragment fragment;
	/**
	 * Finishes only if there is no fragment or the fragment allows it.
	 * 
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// With no fragment, finishing always proceeds. Otherwise the fragment can veto it:
		// canFinish returning false leaves the activity open.
		boolean canFinish = (fragment == null) ? true : fragment.canFinish();
		if(canFinish) {
			super.finish();
		}
	}
	
	/**
     * @see com.torroto.plaza.activities.AbsDefaultActivity#getFragment()
     */
    @Override
    public BaseFragment getFragment() {
    	return fragment;
    }
	
	@Override
	protected void handleIntent(Intent intent) {
    
	    Uri data = intent.getData();
	    String stringUrl = data != null ? data.toString() : null;

	    // The diagnostics screen is started on top, but the home fragment underneath is still
	    // rebuilt below.
	    if (stringUrl != null && stringUrl.startsWith("plaza://diagnoseme")) {
	    	startActivity(new Intent(this, DiagnosticsActivity.class));
	    }
	
	    // The old fragment's callbacks are invoked directly. Then it, and whatever occupies
	    // aMainContainer, are removed in separate transactions before the new fragment is added.
	    if (fragment != null) {
	    	FragmentManager fragmentManager = getFragmentManager();
	    	fragment.onDestroyView();
	    	fragment.onDestroy();
	    	
	    	fragmentManager.popBackStack();
			fragmentManager.beginTransaction().remove(fragment).commit();
			fragmentManager.beginTransaction().remove(fragmentManager.findFragmentById(R.id.aMainContainer)).commit();
			fragment = null;
	    }
	    
	    fragment = new HomeFragment();
		getFragmentManager().beginTransaction().replace(R.id.aMainContainer, fragment, ACTION_GO_TO_HOME).commit();
	}
	
	/* (non-Javadoc)
	 * @see com.torroto.plaza.activities.AbsDefaultActivity#initToolbar()
	 */
	@Override
	protected void initToolbar() {
		// Hide the toolbar holder instead of setting up the toolbar
		LinearLayout toolbar = (LinearLayout) findViewById(R.id.aMainToolbarHolder);
		
		if(toolbar != null) {
			toolbar.setVisibility(View.GONE);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passing null instead of savedInstanceState keeps saved fragment state from being
		// restored, so handleIntent starts from a fresh HomeFragment.
		super.onCreate(null);
	
		handleIntent(getIntent());
	}
	
	/* (non-Javadoc)
	 * @see com.torroto.plaza.activities.AbsDefaultActivity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Inflates an empty menu, and the toolbar shows the logo with a blank title in place of a
		// text title.
		inflater.inflate(R.menu.empty, menu);
		
		setLogo(R.drawable.toolbar_logo);
		setTitle("");
		
		return true;
	}
	
	@Override
    public void onNewIntent(Intent intent) {
}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Facebook app event logging is deactivated while the activity is paused.
		AppEventsLogger.deactivateApp(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Logging is reactivated each time the activity resumes.
		AppEventsLogger.activateApp(this);
	}

}
