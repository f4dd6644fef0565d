package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphResponse (sign-in services are not rebuilt here): only the
 * error, null when the request succeeded.
 */
public class GraphResponse {

    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
