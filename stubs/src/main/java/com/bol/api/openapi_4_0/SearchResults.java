// Stand-in for the bol.com Open API v4 search response (same shape as a list response; type name chosen by the app's connector, filled by Gson).
package com.bol.api.openapi_4_0;

public class SearchResults extends ListResults {
}
