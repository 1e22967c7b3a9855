// Stand-in for the Facebook SDK's com.facebook.AccessToken (the SDK is not served). Sign-in is not
// rebuilt: the token, the user id and the user's /me object (JSON) come with the login result, and graph
// requests made with this token answer from that object.
package com.facebook;

public final class AccessToken {

    private final String mToken;
    private final String mUserId;
    private final String mGraphMe;

    public AccessToken(String token, String userId, String graphMe) {
        mToken = token;
        mUserId = userId;
        mGraphMe = graphMe;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    String getGraphMe() {
        return mGraphMe;
    }
}
