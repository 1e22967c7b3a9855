// Stand-in for the Facebook SDK's com.facebook.FacebookRequestError (the SDK is not served): why a graph
// request got no data.
package com.facebook;

public final class FacebookRequestError {

    private final String mErrorMessage;

    FacebookRequestError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
