// Stand-in for the bol.com Open API v4 data class com.bol.api.openapi_4_0.MediaEntry: an image or media entry of a product (filled by Gson).
package com.bol.api.openapi_4_0;

public class MediaEntry {
    private String type;
    private String key;
    private String url;

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }
}
