// Stand-in for the Facebook SDK's com.facebook.share.widget.MessageDialog (the SDK is not served): hands
// the video to Messenger as on a phone, ACTION_SEND of type video/* with the video's local url, for
// result 64208, to package "com.facebook.orca".
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.ShareVideoContent;

public final class MessageDialog {

    private static final String MESSENGER_PACKAGE = "com.facebook.orca";

    private MessageDialog() {
    }

    public static void show(Activity activity, ShareVideoContent content) {
        activity.startActivityForResult(ShareDialog.buildShareIntent(content, MESSENGER_PACKAGE),
                CallbackManagerImpl.RequestCodeOffset.Message.toRequestCode());
    }
}
