// Stand-in for the Facebook SDK's com.facebook.CallbackManager (the SDK is not served): the app hands its
// activity results to it, and it passes each on to the callback registered for that request code.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
