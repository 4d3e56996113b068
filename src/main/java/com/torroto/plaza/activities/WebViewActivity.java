/*
 * Shows a web page or a block of HTML inside an embedded WebView, driven by the action and extras
 * of the launching intent. onCreate configures the view, progress reporting and downloads, then
 * hands the intent to handleIntent, which sets the title and either prepares and schedules a URL
 * load through openUrl or loads the HTML at once. openUrl sets up cookie handling, including
 * cookies prefilled from the owner shop's data access object, then posts the load 300 ms later on
 * a handler that onDestroy clears. finish steps back through the page history before closing,
 * while exit and the home item close at once.
 */
package com.torroto.plaza.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.torroto.dao.ShopDao;
import com.torroto.model.PrefilledCookies;
import com.torroto.plaza.BuildConfig;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.fragments.BaseFragment;
import com.torroto.shops.Shop;
import com.torroto.utils.Log;
import com.torroto.utils.ShopHelper;
import com.torroto.utils.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewActivity extends BaseChildActivity {
    private static final String TAG = "Main";

    /*The values we can pass with an intent*/
    /**
     * String. The URL to load in the page
     */
    public static final String PARAM_URL = "url";
    /**
     * String (html format). Only in combination with action=loadData
     */
    public static final String PARAM_DATA = "data";
    /**
     * Name resolved with Shop.valueOf into owner, which chooses the fallback title, the
     * WebViewClient and the prefilled cookies.
     */
    public static final String PARAM_OWNER = "Owner";
    /**
     * Optional; when empty the owner's title is shown, or the app name when there is no owner
     * either.
     */
    public static final String PARAM_TITLE = "title";
    /**
     * use loadUrl command
     */
    public static final String ACTION_OPEN_URL = "openUrl";
    /**
     * use loadData command
     */
    public static final String ACTION_LOAD_DATA = "loadData";
    public static final int REQ = 154841111;
    public static final String CLOSE_WEB_URL = "http://close.me";

    /**
     * HTML from PARAM_DATA, loaded only for ACTION_LOAD_DATA.
     */
    public String dataToLoad;
    private String urlToLoad = null;
    private WebView webview;
    private ViewFlipper switcher;
    private Handler handler = new Handler();
    /**
     * Held for callers through setCurrentUrl and getCurrentUrl; this class does not update it
     * itself.
     */
    private String currentUrl;
    /**
     * One-shot flag: onResume reloads the current page once and clears it.
     */
    private boolean refreshOnResume;
    /**
     * Null when the intent names no owner; then the title falls back to the app name and
     * setCookies writes nothing.
     */
    private Shop owner;
    public boolean withCookies = false;
    /**
     * Title restored when loading reaches 100%; onProgressChanged replaces it with a loading text
     * while below that.
     */
    public String title;

    private String getOwnerTitle(Shop owner) {
        if (owner == null)
            return getString(R.string.app_name);

        return ShopHelper.getOwnerTitle(this, owner);
    }

    /**
     * Reads every extra again on each call, so a new intent replaces URL, data and title; owner is
     * only replaced when the new intent names one, otherwise the previous owner stays.
     */
    private void handleIntent(Intent intent, Bundle savedInstanceState) {
        this.urlToLoad = intent.getStringExtra(PARAM_URL);
        this.dataToLoad = intent.getStringExtra(PARAM_DATA);
        this.title = intent.getStringExtra(PARAM_TITLE);
        String owner = intent.getStringExtra(PARAM_OWNER);
        if (!StringUtil.isEmpty(owner))
            this.owner = Shop.valueOf(owner);

        String action = intent.getAction();
        if (!StringUtil.isEmpty(this.title))
            setTitle(this.title);
        else
            setTitle(getOwnerTitle(this.owner));

        // Reads back the title actually set, so title also holds the owner or app-name fallback
        // for use when progress hits 100.
        this.title = getTitle().toString();


        // An open-URL intent is handled even with saved state so cookies and the client are set
        // up, but openUrl then skips the load and the state restored in onRestoreInstanceState
        // stands; load-data intents are skipped entirely with saved state, and any other action
        // loads nothing.
        if (ACTION_OPEN_URL.equals(action)) {
            if (!StringUtil.isEmpty(this.urlToLoad))
                openUrl(savedInstanceState);
            else {
                // finish may step back in the WebView history instead of closing when pages were
                // already shown, for example after onNewIntent.
                finish();
                Log.e("DE_PLAZA_COM", "URL may not be null for this action");
            }
        } else if (ACTION_LOAD_DATA.equals(action) && savedInstanceState == null) {
            if (!StringUtil.isEmpty(dataToLoad))
                loadData();
            else {
                finish();
                Log.e("DE_PLAZA_COM", "DATA may not be null for this action");
            }
        }
    }

    private void loadData() {
        // Relative links in the HTML resolve against the given base URL; no history URL is passed.
        webview.loadDataWithBaseURL("fake://fake/fake", dataToLoad, "text/html", "UTF-8", null);
    }

    /**
     * Closes through exit rather than finish, so the activity ends instead of stepping back in
     * history; does nothing when no URL was given.
     */
    private void openExternal() {
        if (urlToLoad != null) {
            ActivityUtils.openExternalUrl(this, urlToLoad);
            exit();
        }
    }

    private void openUrl(Bundle savedInstanceState) {//handle an URL
        Log.d("DE_PLAZA_COM", this.urlToLoad);
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookie and mixed-content settings exist only from Lollipop (API 21), hence
        // the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webview, true);
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // A malformed URL only skips this host cookie and is logged; the load is still scheduled
        // below.
        try {
            URL url = new URL(this.urlToLoad);
            cookieManager.setCookie(url.getHost(), "plaza");
        } catch (MalformedURLException e) {
            Log.e("DE_PLAZA_COM", "", e);
        }

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setWebViewClient(ShopHelper.getWebViewClient(this, owner));

        final Map<String, String> extraHeaders = new HashMap<String, String>();

        // Called for its side effect of writing the owner's prefilled cookies before the delayed
        // load runs.
        if (setCookies()) {

        }
        // With saved state nothing is loaded, because restoreState brings the page back; onDestroy
        // removes this callback, so a pending load is dropped if the activity is destroyed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (savedInstanceState == null)
                    webview.loadUrl(WebViewActivity.this.urlToLoad, extraHeaders);
            }
        }, 300);


    }

    /**
     * Closes directly, skipping the history step in finish.
     */
    @Override
    public void exit() {
        super.finish();
    }

    @Override
    public void finish() {
        // navigate back inside the web view before closing the activity
        if (webview != null && webview.canGoBack())
            webview.goBack();
        else
            super.finish();
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    @Override
    public BaseFragment getFragment() {
        return null;
    }

    public boolean isRefreshOnResume() {
        return refreshOnResume;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The progress feature is requested first because Android requires window features before
     * content is added; super receives null instead of the saved state, which only steers
     * handleIntent and onRestoreInstanceState; handleIntent runs last because openUrl and loadData
     * use webview.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_PROGRESS);
        ownerizeGui();
        super.onCreate(null, R.layout.webclient);
        switcher = (ViewFlipper) findViewById(R.id.aWebClientViewSwitcher);
        webview = (WebView) findViewById(R.id.webview);
        final ProgressBar loadingProgressBar;
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

        loadingProgressBar = (ProgressBar) findViewById(R.id.act_web_progressbar);


        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setAllowFileAccess(false);

        // agent stays null here, so the fixed mobile user agent below is the one set.
        String agent = null;
        if (getOwner() != null) {
        }
        if (StringUtil.isEmpty(agent))
            agent = "Mozilla/5.0 (Linux; Android 5.0; SM-G900F Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/37.0.0.0 Mobile Safari/537.36";
        Log.d("DE_PLAZA_COM", "Webview Useragent: " + agent);
        webview.getSettings().setUserAgentString(agent);


        // Remote debugging of page contents is on only in debug builds; the call needs KitKat (API
        // 19).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }

        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("DE_PLAZA_COM", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId());
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int p) {
                super.onProgressChanged(view, p);
                loadingProgressBar.setProgress(p);

                // At 100 the stored title returns and the bar hides; below it, e.g. p = 40, the
                // title shows the loading text and the subtitle "40%".
                if (p == 100) {
                    setTitle(title);
                    loadingProgressBar.setVisibility(View.INVISIBLE);
                    setSubtitle("");
                } else {
                    setTitle(getString(R.string.loading));
                    setSubtitle(p + "%");
                    loadingProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // File access stays off for the page itself and for scripts running from file URLs.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAllowFileAccess(false);
        webview.getSettings().setAllowFileAccessFromFileURLs(false);
        webview.getSettings().setAllowUniversalAccessFromFileURLs(false);

        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are handed to whatever app handles ACTION_VIEW for the URL instead of
                // being fetched here.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });

        handleIntent(getIntent(), savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Pending delayed loads are removed before the WebView is cleared and destroyed; webview then
     * becomes null, which finish and onResume check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        urlToLoad = null;
        dataToLoad = null;
        if (webview != null) {
            webview.clearHistory();
            webview.clearCache(true);
            webview.destroy();
            webview = null;
        }
    }

    /**
     * Passing null as saved state makes a new intent always load its URL or data.
     */
    @Override
    public void onNewIntent(Intent newIntent) {
        handleIntent(newIntent, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        switch (item.getItemId()) {
            // Closes at once through super.finish, not stepping back through page history.
            case android.R.id.home:
                super.finish();
                break;
            case R.id.menuOpenExternal:
                openExternal();
                break;
            // Unknown items return false without asking the superclass.
            default:
                handled = false;
        }
        return handled;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the history and page saved in onSaveInstanceState, which is why openUrl skips
        // loading when saved state exists.
        webview.restoreState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshOnResume && webview != null) {
            refreshOnResume = false;
            webview.reload();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webview.saveState(outState);
    }

    /**
     * Loads urlToLoad again, dropping any navigation since, unlike the reload in onResume which
     * repeats the current page.
     */
    public void reload() {
        webview.loadUrl(urlToLoad);
    }

    /**
     * Writes each of the owner's prefilled cookies, using urlToLoad for cookies that carry no URL;
     * returns true only when the owner has a DAO with at least one cookie, e.g. two cookies give
     * true, none or no owner give false.
     */
    public boolean setCookies() {
        boolean cookiesSet = false;
        ShopDao dao = owner != null ? ShopHelper.getDao(owner) : null;
        if (dao != null) {
            List<PrefilledCookies> cookies = dao.getPrefilledCookies();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            for (PrefilledCookies cookie : cookies) {
                String url = cookie.getUrl();
                if (StringUtil.isEmpty(url)) {
                    url = this.urlToLoad;
                }
                cookieManager.setCookie(url, cookie.getCookieString());
            }
            cookiesSet = !cookies.isEmpty();
        }
        return cookiesSet;

    }

    public void setCurrentUrl(String url) {
        this.currentUrl = url;

    }

    public void setRefreshOnResume(boolean refreshOnResume) {
        this.refreshOnResume = refreshOnResume;
    }

    /**
     * Shows child 1 of the flipper, stopSpinner returns to child 0; both do nothing while switcher
     * is null.
     */
    @Override
    public void startSpinner() {
        if (switcher != null)
            switcher.setDisplayedChild(1);
    }

    @Override
    public void stopSpinner() {
        if (switcher != null)
            switcher.setDisplayedChild(0);
    }


}
