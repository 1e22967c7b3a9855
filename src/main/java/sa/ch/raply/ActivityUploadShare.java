/*
 * Shows a share dialog for an uploaded video over a transparent window with the action bar hidden.
 * A service starts it with the video model serialized to JSON in an extra. onCreate parses the
 * model back and hands it to DialogVideoShare together with a Facebook CallbackManager. Results
 * from activities started during sharing come back through onActivityResult to that manager, and a
 * dismiss callback finishes the activity.
 */
package sa.ch.raply;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.facebook.CallbackManager;

import sa.talrolor.base.component.BaseSimpleActivity;
import sa.talrolor.base.retrofit.VideoServerModel;
import sa.talrolor.base.utils.InjectUtils;
import sa.ch.raply.views.dialogs.DialogVideoShare;

public class ActivityUploadShare extends BaseSimpleActivity implements DialogInterface.OnDismissListener {

    private static final String IK_VIDEO_MODEL = "IK_VIDEO_MODEL";

    private CallbackManager callbackManager;

    private VideoServerModel mVideoServerModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The orientation is locked to portrait only below Android O. On O and later the call is
        // skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_upload_share);

        // getSupportActionBar returns null when the theme has no action bar, so this line needs a
        // theme that provides one.
        getSupportActionBar().hide();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // Created before the dialog, so the same manager instance receives the results forwarded
        // in onActivityResult.
        callbackManager = CallbackManager.Factory.create();

        String videoModel = getIntent().getStringExtra(IK_VIDEO_MODEL);
        // A missing extra gives null, and Gson's fromJson turns null into a null model.
        mVideoServerModel = InjectUtils.getGsonObj().fromJson(videoModel, VideoServerModel.class);

        new DialogVideoShare(mVideoServerModel, callbackManager, this, true).show(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Without this forwarding, the Facebook SDK never sees the result of the share or login
        // activity it started.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getActivityName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onClick(View v) {

    }

    public static void openActivity(ServiceUploadContentV1 service, VideoServerModel model) {
        Intent intent = new Intent(service, ActivityUploadShare.class);
        // The model travels as a JSON string, so only fields that Gson serializes reach the
        // dialog.
        intent.putExtra(IK_VIDEO_MODEL, InjectUtils.getGsonObj().toJson(model, VideoServerModel.class));
        // The caller is a Service, which has no task of its own, so starting an activity from it
        // needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        finish();
    }
}
