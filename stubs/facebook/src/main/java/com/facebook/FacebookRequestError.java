package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookRequestError (sign-in services are not rebuilt here).
 */
public final class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
