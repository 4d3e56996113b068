package com.torroto.plaza.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.torroto.plaza.R;

/**
 * Base activity class for child activities that show a close button in the toolbar
 * 
 */
public abstract class BaseChildActivity extends BaseActivity{
	
	/**
	 * Set the content view and nav bar
	 * @param savedInstanceState
	 * @param layoutId The id of content view
	 */
	public void onCreate(Bundle savedInstanceState, int layoutId) {
		super.onCreate(savedInstanceState);
		
		setContentView(layoutId);
		
		// Support action bar
		Toolbar toolbar = (Toolbar) findViewById(R.id.aMainToolbar);
		
		// Layouts without R.id.aMainToolbar get no close button. With one, the navigation icon
		// calls exit() rather than going up.
		if (toolbar != null) {
			setToolbar(toolbar);
			toolbar.setNavigationIcon(R.drawable.ic_close);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					exit();
				}
			});
			setDisplayHomeAsUpEnabled(true);
		}
	}
	
	/**
	 * Child activities show no spinner, so both hooks do nothing.
	 */
	@Override
	public void startSpinner() {
	}
	
	@Override
	public void stopSpinner() {
	}
}
