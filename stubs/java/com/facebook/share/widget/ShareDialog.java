// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog (the SDK is not served). show hands
// the video to the Facebook app as on a phone: ACTION_SEND of type video/* with the video's local url,
// for result 64207, to package "com.facebook.katana". That result, through the CallbackManager, is a
// success (RESULT_OK; post id from extra "post_id") or a cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareVideoContent;

public final class ShareDialog {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK)
                            callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("post_id")));
                        else
                            callback.onCancel();
                        return true;
                    }
                });
    }

    public void show(ShareVideoContent content) {
        mActivity.startActivityForResult(buildShareIntent(content, FACEBOOK_PACKAGE),
                CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode());
    }

    static Intent buildShareIntent(ShareVideoContent content, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, content.getVideo().getLocalUrl());
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
