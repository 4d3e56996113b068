// Stand-in for the bol.com Open API v4 data class com.bol.api.openapi_4_0.RefinementGroup: a refinement group of a list or search response (filled by Gson; the app never names this class, so its name is chosen here).
package com.bol.api.openapi_4_0;

import java.util.List;

public class RefinementGroup {
    private String id;
    private String name;
    private List<Refinement> refinements;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Refinement> getRefinements() {
        return refinements;
    }
}
