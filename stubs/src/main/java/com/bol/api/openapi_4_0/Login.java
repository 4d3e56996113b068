// Stand-in for the bol.com Open API v4 data class com.bol.api.openapi_4_0.Login: the login response (filled by Gson).
package com.bol.api.openapi_4_0;

public class Login {
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }
}
