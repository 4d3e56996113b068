// Stand-in for the bol.com Open API v4 data class com.bol.api.openapi_4_0.AttributeGroup: a group of product specifications (filled by Gson; the app never names this class, so its name is chosen here).
package com.bol.api.openapi_4_0;

import java.util.List;

public class AttributeGroup {
    private List<Attribute> attributes;

    public List<Attribute> getAttributes() {
        return attributes;
    }
}
