// Stand-in for the bol.com Open API v4 data class com.bol.api.openapi_4_0.Attribute: one product specification (filled by Gson; the app never names this class, so its name is chosen here).
package com.bol.api.openapi_4_0;

public class Attribute {
    private String key;
    private String label;
    private String value;

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
