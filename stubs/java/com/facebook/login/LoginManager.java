// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (the SDK is not served). Sign-in is not
// rebuilt: logInWithReadPermissions starts no activity, it only marks a login as pending. Its result
// arrives as on a phone, through the app's onActivityResult and CallbackManager with request code 64206:
// RESULT_CANCELED is a cancel; RESULT_OK with extras "access_token", "user_id" and "graph_me" (the user's
// /me object as JSON) is a success; RESULT_OK without "access_token" is an error. A result while no login
// is pending is not taken.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {

    private static LoginManager sInstance;

    private boolean mIsLoginPending;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null)
            sInstance = new LoginManager();
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return LoginManager.this.onActivityResult(resultCode, data, callback);
                    }
                });
    }

    /**
     * Starts no activity; the token of the result is taken to grant the permissions asked.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        mIsLoginPending = true;
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (!mIsLoginPending)
            return false;
        mIsLoginPending = false;
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode != Activity.RESULT_OK || token == null) {
            callback.onError(new FacebookException("Log in failed: no access token in the result"));
            return true;
        }
        AccessToken accessToken = new AccessToken(token, data.getStringExtra("user_id"), data.getStringExtra("graph_me"));
        callback.onSuccess(new LoginResult(accessToken));
        return true;
    }
}
