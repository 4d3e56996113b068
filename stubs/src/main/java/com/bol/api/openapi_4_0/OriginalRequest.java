// Stand-in for the originalRequest block of a bol.com Open API v4 list or search response (filled by Gson).
package com.bol.api.openapi_4_0;

import java.util.List;

public class OriginalRequest {
    private Category category;
    /** The active refinements of the request. */
    private List<RefinementGroup> refinementGroups;
    /** The search term and retail id sent; the connector fills them from its request when the response leaves them out. */
    private String q;
    private String ra;

    public Category getCategory() {
        return category;
    }

    public List<RefinementGroup> getRefinementGroups() {
        return refinementGroups;
    }

    public String getQ() {
        return q;
    }

    public void setQ(String q) {
        this.q = q;
    }

    public String getRa() {
        return ra;
    }

    public void setRa(String ra) {
        this.ra = ra;
    }
}
