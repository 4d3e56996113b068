// Stand-in for the bol.com Open API v4 data class com.bol.api.openapi_4_0.Entry: a key/value entry, e.g. a product URL (filled by Gson).
package com.bol.api.openapi_4_0;

public class Entry {
    private String value;

    public String getValue() {
        return value;
    }
}
