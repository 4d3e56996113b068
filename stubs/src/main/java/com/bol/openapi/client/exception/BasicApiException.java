// Stand-in for the bol.com Open API client's com.bol.openapi.client.exception.BasicApiException (a checked API failure).
package com.bol.openapi.client.exception;

public class BasicApiException extends Exception {

    public BasicApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
