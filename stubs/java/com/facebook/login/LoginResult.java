// Stand-in for the Facebook SDK's com.facebook.login.LoginResult (the SDK is not served): a login that
// succeeded, with its access token.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken mAccessToken;

    public LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
