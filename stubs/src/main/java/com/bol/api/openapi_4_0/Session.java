// Stand-in for the bol.com Open API v4 data class com.bol.api.openapi_4_0.Session: the anonymous session response (filled by Gson).
package com.bol.api.openapi_4_0;

public class Session {
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }
}
