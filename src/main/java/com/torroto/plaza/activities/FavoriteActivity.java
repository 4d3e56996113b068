/*
 * Shows either the favorite or the last seen product list, chosen by the intent action, and lets
 * the user clear it. handleIntent records the action in currentAction and swaps the matching
 * fragment into aMainContainer. clearFavorite reads currentAction to decide which list to wipe,
 * then calls handleIntent with getIntent() so a new fragment shows the emptied list. onNewIntent
 * stores the incoming intent first, so that reload uses the latest action.
 */
package com.torroto.plaza.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.torroto.model.ProductModel;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.utils.FavoriteHelper;
import com.torroto.plaza.activities.utils.LastSeenHelper;
import com.torroto.plaza.fragments.BaseFragment;
import com.torroto.plaza.fragments.FavoriteFragment;
import com.torroto.plaza.fragments.LastSeenFragment;
import com.torroto.utils.Log;

import java.util.List;

/**
 * 
 * Shows the favorite or the last seen products, depending on the intent action
 */
public class FavoriteActivity extends AbsDefaultActivity {
    /**
     * These intent actions are the only ones handleIntent acts on, and they double as fragment
     * tags.
     */
    public static final String ACTION_FAVORITE = "Favorite";
    public static final String ACTION_LAST_SEEN = "LastSeen";

    /**
     * Written by handleIntent and read by the clear dialog to choose which list to clear.
     */
    private String currentAction;
    private BaseFragment fragment;
    
    private void clearFavorite() {
    	List<ProductModel> favoriteList = FavoriteHelper.getFavorite(this);
    	List<ProductModel> lastSeenList = LastSeenHelper.getLastSeen(this);
    	// The dialog is skipped only when both lists are null or empty. If either list has items
    	// it is shown, whichever list is currently displayed.
    	boolean hasData = (favoriteList != null && !favoriteList.isEmpty()) || (lastSeenList != null && !lastSeenList.isEmpty());
    	if(!hasData) {
    		return;
    	}

    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.myDialog);

		alertDialogBuilder.setTitle(getString(R.string.info));
		alertDialogBuilder.setMessage(R.string.clearMessageConfirm);

		alertDialogBuilder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// An action other than the two known ones clears nothing but still reloads.
				if(ACTION_LAST_SEEN.equals(currentAction)) {
					LastSeenHelper.clearList(FavoriteActivity.this);
				} else if(ACTION_FAVORITE.equals(currentAction)) {
					FavoriteHelper.clearList(FavoriteActivity.this);
				}
				
				// Reloading creates a new fragment, so the cleared list is read again.
				handleIntent(getIntent());
			}
		}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialogBuilder.show();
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
    	// The intent must be non-null, because getAction is called on it directly.
    	currentAction = intent.getAction();
		
    	Log.i("DE_PLAZA_COM", "Action: " + currentAction);
	
		// Replacing the fragment keeps a single list fragment in the container. An unknown action
		// leaves the previous fragment and title untouched.
		if (ACTION_FAVORITE.equals(intent.getAction())) {
		    setTitle(R.string.favoriteTitle);
		    
		    fragment = new FavoriteFragment();
		    
			getFragmentManager().beginTransaction().replace(R.id.aMainContainer, fragment, ACTION_FAVORITE).commit();
		} else if (ACTION_LAST_SEEN.equals(intent.getAction())) {
		    setTitle(R.string.lastseen);
		    fragment = new LastSeenFragment();
		    
			getFragmentManager().beginTransaction().replace(R.id.aMainContainer, fragment, ACTION_LAST_SEEN).commit();
		}
	
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	handleIntent(getIntent());
	
	
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater inflater = getMenuInflater();
	inflater.inflate(R.menu.favorite, menu);
	return super.onCreateOptionsMenu(menu);
    }
    
	@Override
	public void onNewIntent(Intent intent) {
		// getIntent() is updated too, so the reload after clearing uses this intent.
		setIntent(intent);
		handleIntent(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the clear item to mark it handled; every other item goes to the
		// superclass.
		boolean result = false;
		
	    switch (item.getItemId()) {
			case R.id.menuClearFavorite:
				clearFavorite();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
	    }
	
	    return result;
	}
	
}
