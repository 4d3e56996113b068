// Stand-in for the bol.com Open API v4 data class com.bol.api.openapi_4_0.Promotion: a product promotion (opaque to the app) (filled by Gson).
package com.bol.api.openapi_4_0;

public class Promotion {
}
