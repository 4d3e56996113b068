// Stand-in for the bol.com Open API v4 data class com.bol.api.openapi_4_0.RequestAuthToken: the auth-token response (opaque to the app) (filled by Gson).
package com.bol.api.openapi_4_0;

public class RequestAuthToken {
}
