package com.torroto.plaza.activities;

import android.content.Intent;
import android.os.Bundle;

import com.torroto.plaza.R;
import com.torroto.plaza.fragments.BaseFragment;
import com.torroto.shops.Shop;
import com.torroto.utils.Log;
import com.torroto.utils.ShopHelper;

import java.io.Serializable;

/**
 * Browse products by Category path
 * 
 */
public class BrowseActivity extends AbsDefaultActivity {
	public static final String PARAM_RESULT = "Result";
	public static final String PARAM_REQUEST = "Request";
	public static final String PARAM_CATEGORY_ID = "ID";
	public static final String PARAM_CATEGORY_NAME = "NAME";
	
	private BaseFragment fragment;
	
	/**
     * @see com.torroto.plaza.activities.AbsDefaultActivity#getFragment()
     */
    @Override
    public BaseFragment getFragment() {
    	return fragment;
    }
	
	@Override
	protected void handleIntent(Intent intent) {
		// A null intent passes a null action on to ShopHelper.getBrowseFragment.
		final String action = intent == null ? null : intent.getAction();
		
		fragment = ShopHelper.getBrowseFragment(action);
		
		// With no fragment for the action, the activity finishes instead of showing an empty
		// container.
		if (fragment == null) {
			finish();
			Log.e("DE_PLAZA_COM", "BrowseFragment was null");
		} else {
			// The action doubles as the fragment tag.
			getFragmentManager().beginTransaction().replace(R.id.aMainContainer, fragment, action).commit();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ownerizeGui();
		super.onCreate(savedInstanceState);
		
		setDisplayUseLogoEnabled(false);
		handleIntent(getIntent());
	}
	
	/**
     * Replace this with the Result list page
     * @param request The request which must be passed back to request a new page if needed
     * @param result The result to show
     * @param shop The shop the result is coming from
     */
	public void replaceWithListResult(final Serializable request, final Serializable result, final Shop shop) {
	String action = ShopHelper.getListResultAction(shop);
    	fragment = ShopHelper.getListResultFragment(shop);
    	
    	// Hands the result over to ListResultActivity and finishes this one.
    	// FLAG_ACTIVITY_NO_ANIMATION together with overridePendingTransition(0, 0) makes the swap
    	// show no transition.
    	Intent i = new Intent(this, ListResultActivity.class);
    	i.putExtra("Owner", shop.name());
    	
    	Bundle b = new Bundle();
    	i.setAction(action);
    	b.putSerializable(PARAM_RESULT, result);
    	b.putSerializable(PARAM_REQUEST, request);
    	
    	i.putExtras(b);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
		overridePendingTransition(0, 0);
		finish();
    }

	/* (non-Javadoc)
	 * @see com.torroto.plaza.activities.AbsDefaultActivity#reload()
	 */
	@Override
	public void reload() {
		// Needs a non-null fragment, meaning handleIntent found one. It is tagged with the action
		// of the starting intent.
		getFragmentManager().beginTransaction().replace(R.id.aMainContainer, fragment, getIntent().getAction()).commit();
	}
}
