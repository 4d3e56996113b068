/*
 * Base activity that adds a search popup, autocomplete suggestions, search history and barcode
 * scanning on top of the drawer activity. onCreate hides the popup and wires the three search
 * views through initSearch. Typing starts a suggestion loader whose results replace the one list
 * the adapter reads. Choosing a suggestion, pressing Enter or tapping the action button goes
 * through doSearch, which records history and opens SearchActivity. Scanning asks for camera
 * permission by dialog when it is missing and retries after a grant; onActivityResult then opens
 * scanned URLs or searches scanned text.
 */
package com.torroto.plaza.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.zxing.integration.android.IntentIntegrator;
import com.torroto.exceptions.PermissionNotGrantedException;
import com.torroto.plaza.Constants;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.activities.utils.SearchHistoryHelper;
import com.torroto.plaza.loaders.SearchSuggestionsDataLoader;
import com.torroto.plaza.utils.RequestHandlerUtil;
import com.torroto.utils.Log;
import com.torroto.utils.StringUtil;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbsDefaultActivity extends AbstractDrawerActivity {

	/**
	 * Row model for the suggestion dropdown. toString returns the term because the autocomplete
	 * field turns a chosen item into text that way.
	 */
	public static class SearchSuggestionItem {

		public enum Type {
			History, Result
		};
		private String term;
		private Type type;
		public SearchSuggestionItem(String term, Type type) {
			super();
			this.term = term;
			this.type = type;
		}
		public String getTerm() {
			return term;
		}
		public Type getType() {
			return type;
		}
		public void setTerm(String term) {
			this.term = term;
		}
		public void setType(Type type) {
			this.type = type;
		}
		
		public String toString() {
			return getTerm();
		}
		
	}

	/**
	 * Reads rows from the list passed to setList instead of ArrayAdapter's own storage, so callers
	 * change that list and then call notifyDataSetChanged to refresh the dropdown.
	 */
	private static class SearchSuggestionAdapter extends
			ArrayAdapter<SearchSuggestionItem> {

		private final LayoutInflater inflater;
		private View.OnClickListener listener;
		private List<SearchSuggestionItem> list;

		public SearchSuggestionAdapter(Context context, int viewResourceid) {
			super(context, viewResourceid);
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return list == null ? 0 : list.size();
		}

		/**
		 * A position out of range or a missing list gives null rather than an exception, and
		 * getView then returns an empty row.
		 */
		public SearchSuggestionItem getItem(int position) {
			return list == null ? null : (position < list.size() ? list
					.get(position) : null);
		}

		public List<SearchSuggestionItem> getList() {
			return list;
		}

		public View.OnClickListener getListener() {
			return listener;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// convertView is ignored, so each call inflates a new row.
			View v = inflater.inflate(R.layout.tem_search_suggestion, null);
			SearchSuggestionItem item = getItem(position);
			if (item != null) {
				TextView tSearchSuggestionLabel = (TextView) v
						.findViewById(R.id.tSearchSuggestionLabel);
				ImageView tSearchSuggestionIcon = (ImageView) v
						.findViewById(R.id.tSearchSuggestionIcon);
				SearchSuggestionItem.Type type = item.getType();
				int resid;
				// Only History gets the history icon; Result and any other type get the result
				// icon.
				switch (type) {
				case History:
					resid = R.drawable.search_history;
					break;
				default:
					resid = R.drawable.search_result;
					break;
				}
				tSearchSuggestionIcon.setImageResource(resid);
				tSearchSuggestionLabel.setText(item.getTerm());
				// Every filled row shares the one click listener, which reads the clicked row's
				// label to learn the term.
				v.setOnClickListener(listener);
			}
			return v;
		}

		public void setList(List<SearchSuggestionItem> list) {
			this.list = list;
		}

		public void setListener(View.OnClickListener listener) {
			this.listener = listener;
		}

	}

	/**
	 * Request code matched in onRequestPermissionsResult so that the scan runs again after a
	 * grant.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 58988;

	/**
	 * Loader id for suggestions. Every call to loadData reuses it, and it differs from all
	 * Constants.LoaderId values.
	 */
	private static final int SUGGESTIONS_ID = 332;
	/**
	 * Static, so the last searched term carries over to every activity built on this class, and
	 * initSearch puts it back in the field.
	 */
	private static String searchTerm = "";
	private List<String> history;
	private Handler handler = new Handler();
	/**
	 * The same list object is given to the adapter, so clearing and refilling it changes the
	 * dropdown directly. Copy-on-write gives a reader that is iterating it a stable snapshot
	 * during the swap.
	 */
	private CopyOnWriteArrayList<SearchSuggestionItem> searchSuggestionResults = new CopyOnWriteArrayList<SearchSuggestionItem>();

	private ViewFlipper switcher;
	
	/**
	 * Ignores null or blank terms; otherwise it records history and opens SearchActivity with the
	 * term as the query. Matching is case-insensitive: with history [lamp, tv], "TV" is not added,
	 * while "radio" gives [radio, lamp, tv]. Only the first 10 entries are saved, so an 11th
	 * pushes out the oldest.
	 */
	private void doSearch(String term) {
		if (term != null && !StringUtil.isEmpty(term.trim())) {
			sendEvent("Search","searched", term);
			List<String> searchHistory = getSearchHistory();
			if (searchHistory != null && !searchHistory.contains(term)) {
				boolean found = false;
				for (String item : searchHistory) {
					found = term.equalsIgnoreCase(item) || found;
				}
				if (!found) {
					searchHistory.add(0, term);
					SearchHistoryHelper.putHistory(this, searchHistory.subList(
							0, Math.min(10, searchHistory.size())));
				}
			}

			// Stored untrimmed before the activity starts, so the next initSearch call shows it.
			searchTerm = term;
			Intent i = new Intent(this, SearchActivity.class);
			i.setAction("Search");
			i.putExtra(SearchManager.QUERY, term);
			startActivity(i);
		}
	}
	
	/**
	 * Rereads stored history on every call and caches it in the history field; a null result
	 * becomes an empty list.
	 */
	private List<String> getSearchHistory() {
		history = SearchHistoryHelper
				.getHistory(this);
		return history != null ? history : Collections.<String>emptyList();
	}

	/**
	 * Hands a suggestion loader for term to loadAsyncData under SUGGESTIONS_ID. When it finishes,
	 * its results replace the whole list, including any history rows, and the field's adapter is
	 * told to redraw.
	 */
	private void loadData(final String term, final AutoCompleteTextView searchField) {

		loadAsyncData(SUGGESTIONS_ID, null,
				new LoaderManager.LoaderCallbacks<AsyncResult<List<SearchSuggestionItem>>>() {
					@Override
					public Loader<AsyncResult<List<SearchSuggestionItem>>> onCreateLoader(
							int loaderId, Bundle args) {
						return (new SearchSuggestionsDataLoader(AbsDefaultActivity.this,
								term));
					}

					@Override
					public void onLoadFinished(
							Loader<AsyncResult<List<SearchSuggestionItem>>> loader,
							AsyncResult<List<SearchSuggestionItem>> data) {
						// Any exception here, for example from a null result, is logged at info
						// level instead of reaching the loader framework.
						try {
							if (searchField != null) {
								// The cast below assumes the adapter is the
								// SearchSuggestionAdapter that initSearch set.
								if(searchField.getAdapter() != null){
									List<SearchSuggestionItem> suggestions = data.getResult();
									searchSuggestionResults.clear();
									searchSuggestionResults.addAll(suggestions);
									((SearchSuggestionAdapter) searchField.getAdapter()).notifyDataSetChanged();
								}
							}
						} catch (Exception e) {
							Log.i(Constants.LOG_TAG, e.getMessage(), e);
						}
					}

					@Override
					public void onLoaderReset(
							Loader<AsyncResult<List<SearchSuggestionItem>>> loader) {
					}
				}, true);
	}
	
	/**
	 * ActivityUtils.doScan throws when camera permission is missing. The non-cancelable dialog
	 * then requests the permission named in the exception, and a grant reaches
	 * onRequestPermissionsResult, which calls doScan again.
	 */
	public void doScan() {
		sendEvent("Scan", "pressed");
		try {
			ActivityUtils.doScan(this);
		} catch (PermissionNotGrantedException e) {
			final PermissionNotGrantedException e2 = e;
			final Dialog dialog = new AlertDialog.Builder(this, R.style.myDialog)
					.setTitle(R.string.camera_permission_dialog_title)
					.setMessage(R.string.camera_permission_dialog_message)
					.setCancelable(false)
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									ActivityCompat.requestPermissions(
											AbsDefaultActivity.this,
											new String[] { e2.getPermission() },
											MY_PERMISSIONS_REQUEST_CAMERA);
								}
							}).setCancelable(false)
					.create();
			dialog.show();
		}
	}

	@Override
	public void finish() {
		// While the search popup is showing, the first call only hides it; the activity finishes
		// only when the popup is absent or already gone.
		View popup = findViewById(R.id.aMainSearchContainer);
		if (popup == null) {
			super.finish();
		} else if (popup.getVisibility() == View.GONE) {
			super.finish();
		} else {
			popup.setVisibility(View.GONE);
		}
	}

	/**
	 * Wires one field, its clear button and its action button. The text watcher is added after the
	 * field's text is set, so the two setText calls below start no suggestion load.
	 */
	public void initSearch(final AutoCompleteTextView searchField,
			final View clearView,
			final View action) {

		if (!StringUtil.isEmpty(searchField.getText().toString())) {
			clearView.setVisibility(View.VISIBLE);
			action.setVisibility(View.VISIBLE);
		} else {
			clearView.setVisibility(View.GONE);
		}

		action.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The first tap reveals a hidden field and shows the keyboard; later taps search,
				// or only refocus when the field is empty.
				if (searchField.getVisibility() != View.VISIBLE) {
					// initial show
					searchField.setVisibility(View.VISIBLE);
					searchField.requestFocus();
					((InputMethodManager) AbsDefaultActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.showSoftInput(searchField,
									InputMethodManager.SHOW_IMPLICIT);
				} else {
					String term = searchField.getText().toString();

					if (StringUtil.isEmpty(term)) {
						searchField.requestFocus();
						((InputMethodManager) AbsDefaultActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE))
								.showSoftInput(searchField,
										InputMethodManager.SHOW_IMPLICIT);
					} else {
						doSearch(term);

					}
				}
			}
		});

		// Clearing also empties the suggestion list, so the dropdown shows nothing until the next
		// load, and the text watcher then hides this button.
		clearView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				searchField.setText("");
				searchSuggestionResults.clear();
				((SearchSuggestionAdapter) searchField.getAdapter())
						.notifyDataSetChanged();
			}
		});

		searchField.setThreshold(0);
		searchField.setText("");

		// History seeds the dropdown until the first loader result replaces it.
		searchSuggestionResults.clear();
		for (String term : getSearchHistory()) {
			searchSuggestionResults.add(new SearchSuggestionItem(term, SearchSuggestionItem.Type.History));
		}
		
		SearchSuggestionAdapter adapter = new SearchSuggestionAdapter(this,
				R.layout.tem_search_suggestion);

		adapter.setList(searchSuggestionResults);
		searchField.setAdapter(adapter);
		searchField.setText(searchTerm != null ? searchTerm : "");

		// Picking a row hides the dropdown and the keyboard, puts the row's label in the field
		// with the cursor at the end, and searches for it.
		adapter.setListener(new View.OnClickListener() {

			public void onClick(View view) {
				searchField.dismissDropDown();
				searchField.clearFocus();
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(searchField.getWindowToken(),
								0);
				TextView searchSuggestionLabel = (TextView) view
						.findViewById(R.id.tSearchSuggestionLabel);
				String text = searchSuggestionLabel.getText().toString();
				if (text == null) {
					text = "";
				}
				searchField.setText(text);
				searchField.setSelection(searchField.getText().length());
				doSearch(text);
			}

		});

		// Only the key-down of Enter searches and consumes the event; the key-up and all other
		// keys pass through.
		searchField.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					doSearch(searchField.getText().toString());
					return true;
				}
				return false;
			}
		});

		searchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Skipped while the activity is finishing or inactive, and while the field is
				// filled from a chosen suggestion, so picking a row starts no new load. An empty
				// trimmed term only hides the clear button and keeps the current suggestions.
				if (!isFinishing() && isActive()) {
					if (!searchField.isPerformingCompletion()) {
						String term = searchField.getText().toString().trim();
						if (StringUtil.isEmpty(term)) {
							clearView.setVisibility(View.GONE);
						} else {
							clearView.setVisibility(View.VISIBLE);
							action.setVisibility(View.VISIBLE);
							AbsDefaultActivity.this.loadData(term, searchField);
						}
					}
				}
			}

		});

		searchField.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (searchField.getText().toString().length() == 0) {
					searchField.setText("");
				}
			}
		});
	}
	
	/**
	 * The three lists are matched by index, so clearViews and actions must have at least as many
	 * entries as searchFields.
	 */
	public void initSearch(final List<AutoCompleteTextView> searchFields,
			final List<View> clearViews, final List<View> actions) {
		
		for (int i = 0; i < searchFields.size(); i++) {
			initSearch(searchFields.get(i), clearViews.get(i), actions.get(i));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only successful scans are handled. A URL that contains a specific host string is turned
		// into an in-app intent when RequestHandlerUtil returns one; otherwise it is opened as a
		// link, and in both cases this activity then finishes. Other barcodes start SearchActivity
		// with the action Scan, and this activity stays open.
		if (requestCode == IntentIntegrator.REQUEST_CODE
				&& resultCode == RESULT_OK) {
			String barcode = intent.getStringExtra("SCAN_RESULT");
			if (barcode.startsWith("http://") || barcode.startsWith("https://")) {
				if(barcode.contains("bol.com")){
					Intent i = RequestHandlerUtil.parseUrl(this, barcode);
					if(i != null){
						startActivity(i);
						finish();
						return;
					}				
				}
				ActivityUtils.openUrl(this, null, barcode, null);
				finish();
			} else {
				Intent i = new Intent(this, SearchActivity.class);
				i.setAction("Scan");
				i.putExtra(SearchManager.QUERY, barcode);
				startActivity(i);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes before
		// super.onCreate. The lookups after it rely on the layout being in place, since popup is
		// used without a null check.
		getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		super.onCreate(savedInstanceState);

		this.switcher = (ViewFlipper) findViewById(R.id.aMainViewSwitcher);

		View popup = findViewById(R.id.aMainSearchContainer);
		popup.setVisibility(View.GONE);
		initSearch((AutoCompleteTextView) findViewById(R.id.tSearchField),
				findViewById(R.id.tSearchFieldClear),
				findViewById(R.id.tSearchFieldAction));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Search and scan return false after handling the item; all other items go to the
		// superclass.
		switch (item.getItemId()) {
		case R.id.menuSearch:
			toggleSearch();
			return false;
		case R.id.menuScan:
			doScan();
			return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_CAMERA: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				doScan();
			}
			return;
		}

		}
	}

	@Override
	public void onResume() {
		// Each resume hides the clear button and the popup, and takes focus and the keyboard away
		// from a visible search field.
		super.onResume();
		View clear = findViewById(R.id.tSearchFieldClear);

		if (clear != null) {
			clear.setVisibility(View.GONE);
		}

		View popup = findViewById(R.id.aMainSearchContainer);
		if (popup != null) {
			popup.setVisibility(View.GONE);
		}

		View tSearchField = findViewById(R.id.tSearchField);
		if (tSearchField != null && isActive()) {
			if (tSearchField.getVisibility() == View.VISIBLE) {
				tSearchField.clearFocus();
				((InputMethodManager) AbsDefaultActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(
								tSearchField.getWindowToken(), 0);
			}
		}
	}
	
	@Override
	public void startSpinner() {
		// Child 1 is shown while loading and child 0 afterwards; nothing happens when the layout
		// has no switcher.
		if (switcher != null) {
			switcher.setDisplayedChild(1);
		}
	}
	
	@Override
	public void stopSpinner() {
		if (switcher != null) {
			switcher.setDisplayedChild(0);
		}
	}
	
	/**
	 * Hides the popup with a slide-out when it is visible. Otherwise it sets the clear button from
	 * the field's text, slides the popup in, closes the drawer, focuses the field with the cursor
	 * at the end and shows the keyboard. Unlike finish and onResume, it assumes the popup, field
	 * and clear views exist.
	 */
	protected void toggleSearch() {
		View popup = findViewById(R.id.aMainSearchContainer);
		AutoCompleteTextView searchField = (AutoCompleteTextView) findViewById(R.id.tSearchField);
		if (popup.getVisibility() == View.VISIBLE) {
			popup.setVisibility(View.GONE);
			Animation slideUp = AnimationUtils.loadAnimation(this,
					R.anim.abc_slide_out_top);
			popup.startAnimation(slideUp);
			searchField.clearFocus();
		} else {
			View clear = findViewById(R.id.tSearchFieldClear);
			if (!StringUtil.isEmpty(searchField.getText().toString())) {
				clear.setVisibility(View.VISIBLE);
			} else {
				clear.setVisibility(View.GONE);
			}
			Animation slideDown = AnimationUtils.loadAnimation(this,
					R.anim.abc_slide_in_top);
			popup.startAnimation(slideDown);
			popup.setVisibility(View.VISIBLE);
			closeDrawer();
			searchField.requestFocus();
			if (!StringUtil.isEmpty(searchField.getText().toString())) {
				searchField
						.setSelection(searchField.getText().length());
			}
			((InputMethodManager) AbsDefaultActivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInput(searchField,
							InputMethodManager.SHOW_IMPLICIT);
		}
	}

}
