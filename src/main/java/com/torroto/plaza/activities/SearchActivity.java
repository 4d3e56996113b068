/*
 * Hosts a SearchFragment in the main container for either the scan action or the search action.
 * The two differ only in the fragment tag, and any other action throws IllegalStateException. A
 * new intent tears down the current fragment and runs handleIntent again.
 */
package com.torroto.plaza.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.torroto.plaza.R;
import com.torroto.plaza.fragments.BaseFragment;
import com.torroto.plaza.fragments.SearchFragment;

public class SearchActivity extends AbsDefaultActivity {
	public static final String ACTION_GO_TO_SCAN = "Scan";
	public static final String ACTION_GO_TO_SEARCH = "Search";

	private SearchFragment fragment;

	@Override
	public BaseFragment getFragment() {
		return fragment;
	}

	@Override
	protected void handleIntent(Intent intent) {
		String action = intent.getAction();
		// replace drops whatever the container already holds, so at most one search fragment is
		// present after the commit.
		if (ACTION_GO_TO_SCAN.equals(action)) {
			fragment = new SearchFragment();
			getFragmentManager().beginTransaction().replace(R.id.aMainContainer, fragment, ACTION_GO_TO_SCAN).commit();
		}
		else if (ACTION_GO_TO_SEARCH.equals(action)) {
			fragment = new SearchFragment();
			getFragmentManager().beginTransaction().replace(R.id.aMainContainer, fragment, ACTION_GO_TO_SEARCH).commit();
		}
		else {
			throw new IllegalStateException("Unknown action: " + action);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ownerizeGui();
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		destroyCurrentLoaders();
		ownerizeGui();
		// The fragment's destroy callbacks are called directly, then both it and the container's
		// current fragment are removed before the new intent is handled.
		if (fragment != null) {
			FragmentManager fm = getFragmentManager();
			fragment.onDestroyView();
			fragment.onDestroy();
			fm.popBackStack();
			fm.beginTransaction().remove(fragment).commit();
			fm.beginTransaction().remove(fm.findFragmentById(R.id.aMainContainer)).commit();
			fragment = null;
		}
		setIntent(intent);
		handleIntent(intent);
	}
}
