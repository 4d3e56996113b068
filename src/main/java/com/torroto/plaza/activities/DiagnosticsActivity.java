/*
 * Runs per-shop self-tests and lists their outcomes. onCreate builds one start button for all
 * shops and one for each Shop value. A click calls runTest, which clears the result area, starts
 * the spinner and asks the shop's dao for its test results inside runAsync. The results are handed
 * back to populateTestResult on the UI thread. runTest and populateTestResult share testCounter,
 * which counts the tests still outstanding, so stopSpinner hides the progress bar only after the
 * last one reports.
 */
package com.torroto.plaza.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torroto.dao.ShopDao;
import com.torroto.diagnose.TestResult;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.asyncDto.AsyncResult;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.activities.utils.IntentHandlerUtil;
import com.torroto.plaza.fragments.BaseFragment;
import com.torroto.shops.Shop;
import com.torroto.utils.Log;
import com.torroto.utils.ShopHelper;
import com.torroto.utils.StringUtil;

import java.util.List;

public class DiagnosticsActivity extends BaseActivity {

    /**
     * Set in onCreate; populateTestResult and populateBrowseButton rely on it being set before
     * they run.
     */
    private LayoutInflater inflater;
    /**
     * Number of started tests whose results have not been shown yet. runTest raises it and
     * populateTestResult lowers it.
     */
    private int testCounter;

    private void populateTestResult(final Shop owner, List<TestResult> result) {
	// The counter is lowered before stopSpinner so the last result to arrive sees zero and hides
	// the progress bar. For example, with three tests running, the first two results leave the bar
	// visible.
	testCounter--;
	stopSpinner();
	View mainContainer = inflater.inflate(R.layout.tem_diagnostics_result, null);
	LinearLayout resultHolder = (LinearLayout) findViewById(R.id.aDiagnosticResultHolder);
	// Index 0 puts each newly arrived shop block above the blocks that arrived earlier.
	resultHolder.addView(mainContainer, 0);

	TextView title = (TextView) mainContainer.findViewById(R.id.tDiagnosticTitle);
	LinearLayout resultContainer = (LinearLayout) mainContainer.findViewById(R.id.tDiagnosticResultHolder);

	// Set title
	title.setText(ShopHelper.getOwnerTitle(this, owner));
	for (final TestResult test : result) {
	    View child = inflater.inflate(R.layout.tem_diagnostic_result_item, null);
	    resultContainer.addView(child);

	    TextView log = (TextView) child.findViewById(R.id.tDiagnosticItemText);
	    TextView reason = (TextView) child.findViewById(R.id.tDiagnosticItemReason);
	    TextView url = (TextView) child.findViewById(R.id.tDiagnosticItemUrl);
	    log.setText(test.getType().name());
	    // The test type name is shown green for a passed test and red for a failed one.
	    log.setTextColor(test.isResult() ? Color.GREEN : Color.RED);
	    // An empty reason hides its row instead of leaving a blank line.
	    if (StringUtil.isEmpty(test.getReason())) {
		reason.setVisibility(View.GONE);
	    } else {
		reason.setText(test.getReason());
	    }
	    url.setText(test.getUrl());

	    url.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    ActivityUtils.openExternalUrl(DiagnosticsActivity.this, test.getUrl());
		}
	    });
	    // Only tests that carry a parsed page get a clickable name. It opens the parsed page view
	    // for that URL and shop, and a parse failure is only logged.
	    if (test.getParsedPage() != null) {
		log.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			try {
			    Intent i = IntentHandlerUtil.getParsedPageIntent(DiagnosticsActivity.this,
				    new AsyncResult<>(test.getParsedPage()), test.getUrl(), owner);
			    startActivity(i);
			} catch (IntentHandlerUtil.UnableToParseException e) {
			    Log.e("DE_PLAZA_COM", e.getMessage(), e);
			}
		    }
		});
	    }
	}

    }

    @Override
    public BaseFragment getFragment() {
	// No fragment is hosted here; all views are built directly into the layout.
	return null;
    }

    private void runTest(final Shop owner) {
	startSpinner();
	// Clear prev
	LinearLayout container = (LinearLayout) findViewById(R.id.aDiagnosticResultHolder);
	container.removeAllViews();

	// With a null owner only the message is shown and no test is started.
	ActivityUtils.showInfo(this, "Running test " + (owner == null ? "ALL" : owner.name()));
	if (owner != null) {
	    // The counter is raised on the UI thread before the task is handed to runAsync, so the
	    // matching decrement posted back later cannot run first.
	    testCounter++;
	    final ShopDao dao = ShopHelper.getDao(owner);
	    runAsync(new Runnable() {
		@Override
		public void run() {

		    // The dao test runs inside the runAsync task. populateTestResult touches views, so it
		    // is posted back with runOnUiThread.
		    List<TestResult> result = dao.test();

		    runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    populateTestResult(owner, result);
			}
		    });

		}
	    });

	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	// Reset before super.onCreate so the spinner logic starts with no outstanding tests.
	testCounter = 0;
	super.onCreate(savedInstanceState);
	setContentView(R.layout.act_diagnostics);
	inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	// Put all shop as the button
	populateBrowseButton(null);
	for (final Shop shop : Shop.values()) {
	    populateBrowseButton(shop);
	}
    }

    /**
     * Create a button which starts the test for the given shop, or for all shops if it is null
     * 
     * @param owner
     */
    public View populateBrowseButton(final Shop owner) {
	View girdViewContainer = inflater.inflate(R.layout.tem_browse, null);
	TextView txtTitle = (TextView) girdViewContainer.findViewById(R.id.tBrowseTitle);
	txtTitle.setText("Start the test");
	// The all-shops button has no shop logo, so it uses the launcher icon.
	int ownerLogo = owner == null ? R.mipmap.ic_launcher : ShopHelper.getOwnerLogo(owner);
	ImageView ownerLogoImg = (ImageView) girdViewContainer.findViewById(R.id.tBrowseLogo);
	ownerLogoImg.setImageResource(ownerLogo);
	girdViewContainer.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// The all-shops button calls runTest once for each Shop value, and each call raises
		// testCounter.
		if (owner == null) {
		    for (Shop shop : Shop.values()) {
			runTest(shop);
		    }
		} else {
		    runTest(owner);
		}
	    }
	});
	LinearLayout container = (LinearLayout) findViewById(R.id.aDiagnosticButtonHolder);
	container.addView(girdViewContainer);
	// The view is also returned, though onCreate ignores the return value.
	return girdViewContainer;
    }

    @Override
    public void startSpinner() {
	findViewById(R.id.aDiagnosticProgressBar).setVisibility(View.VISIBLE);
    }

    @Override
    public void stopSpinner() {
	// While tests are still outstanding, the progress bar stays visible.
	if (testCounter == 0) {
	    findViewById(R.id.aDiagnosticProgressBar).setVisibility(View.GONE);
	}
    }
}
