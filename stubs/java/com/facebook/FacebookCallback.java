// Stand-in for the Facebook SDK's com.facebook.FacebookCallback (the SDK is not served): how a login or a
// share ends.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
