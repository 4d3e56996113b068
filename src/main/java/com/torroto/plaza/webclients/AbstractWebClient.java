/*
 * Shared base for the shop WebView clients: it holds the owning WebViewActivity, hands non-web
 * URLs to other apps, and looks up payment domains by host suffix. Subclasses implement
 * currentUrl, and the shown ones pass it to setCurrentUrl so the activity holds the latest URL.
 */
package com.torroto.plaza.webclients;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebViewClient;

import com.torroto.plaza.activities.WebViewActivity;
import com.torroto.utils.Log;
import com.torroto.utils.StringUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWebClient extends WebViewClient {
    protected WebViewActivity activity;

    protected AbstractWebClient(WebViewActivity activity) {
        this.activity = activity;
    }

    public boolean canHandleProtocol(String url) {
        if (url != null) {
            String lowerUrl = url.toLowerCase();

            Log.i("URL ", lowerUrl);

            if (!lowerUrl.startsWith("http:") && !lowerUrl.startsWith("https://") && !lowerUrl.startsWith("/")) {


                Intent i = new Intent(Intent.ACTION_VIEW);
                // The intent carries the URL as given; only the scheme test above ignores case.
                i.setData(Uri.parse(url));
                // Querying first keeps startActivity from throwing ActivityNotFoundException when
                // nothing can open the URI.
                List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(i, 0);
                if (resInfo != null && !resInfo.isEmpty()) {
                    activity.startActivity(i);
                    return false;
                }
            }
        }
        return true;
    }

    public abstract void currentUrl(String url);

    public WebViewActivity getActivity() {
        return activity;
    }

    /**
     * A null URL or an empty host gives null; otherwise the host is lowercased and the first list
     * entry it ends with is returned.
     */
    public String getIdealDomain(URL url) {
        if (url == null) {
            return null;
        } else {
            final String host = url.getHost();
            if (StringUtil.isEmpty(host)) {
                return null;
            }
            List<String> idealDomains = new ArrayList<String>();
            final String lowerHost = host.toLowerCase();
            for (String domain : idealDomains) {
                if (lowerHost.endsWith(domain)) {
                    return domain;
                }
            }
        }
        return null;

    }

    public void setActivity(WebViewActivity activity) {
        this.activity = activity;
    }

    public void setCurrentUrl(String url) {
        activity.setCurrentUrl(url);
    }
}
