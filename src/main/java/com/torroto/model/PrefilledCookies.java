package com.torroto.model;

/**
 * A cookie to set in the web view before a shop page loads. Part of the MTO JSON. An empty url
 * means the page's own URL.
 */
public class PrefilledCookies {

    private String url;
    private String name;
    private String value;

    public PrefilledCookies(final String url, final String name, final String value) {
        this.url = url;
        this.name = name;
        this.value = value;
    }

    /**
     * The cookie as CookieManager.setCookie takes it: name=value.
     */
    public String getCookieString() {
        return name + "=" + value;
    }

    public String getUrl() {
        return url;
    }
}
