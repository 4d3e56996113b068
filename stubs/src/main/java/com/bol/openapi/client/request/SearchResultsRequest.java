// Stand-in for the bol.com Open API client's com.bol.openapi.client.request.SearchResultsRequest (a catalog search query).
package com.bol.openapi.client.request;

public class SearchResultsRequest extends ListResultRequest {
    private final String q;

    public SearchResultsRequest(String term) {
        this.q = term;
    }

    public String getQ() {
        return q;
    }

    /** The field to search in; the app never sets one, so the API searches everywhere. */
    public String getSearchfield() {
        return null;
    }
}
