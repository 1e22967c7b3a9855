/*
 * Runs a two-step upload while showing progress text. First ApiCall.uploadVideo sends the
 * converted video. Then a VideoServerModel built from the returned conversion data is sent with
 * saveVideo. Each step answers through an IApiResult with either data or an error string. An error
 * shows a toast and closes the screen, and success of the second step also closes it. Local
 * recordings are cleared between the steps, only after the first step succeeds.
 */
package sa.ch.raply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import sa.talrolor.base.component.BaseSimpleActivity;
import sa.talrolor.base.listeners.IApiResult;
import sa.talrolor.base.retrofit.VideoServerModel;
import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.utils.ObjectUtils;
import sa.talrolor.base.utils.TimeUtils;
import sa.talrolor.base.utils.UserAuth;
import sa.talrolor.base.view.utils.ViewUtils;
import sa.ch.raply.model.VideoConversionModel;
import sa.ch.raply.utils.ApiCall;
import sa.ch.raply.utils.RaplyUtils;

public class ActivityUploading extends BaseSimpleActivity {

    private static final String VIDEO_MODEL = "VIDEO_MODEL";

    private TextView mProgressTextView;

    private ProgressBar mProgressProgressView;

    private VideoConversionModel mVideoModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_uploading);
        mProgressTextView = findViewById(R.id.upload_video_textview);
        mProgressProgressView = findViewById(R.id.progress_bar);

        String videoModel = getIntent().getStringExtra(VIDEO_MODEL);
        // When the extra is absent, mVideoModel stays null and is still passed to uploadVideo.
        if (!ObjectUtils.isNull(videoModel)) {
            mVideoModel = InjectUtils.getGsonObj().fromJson(videoModel, VideoConversionModel.class);
        }
        // A recreated activity (rotation, restore) does not start the same upload again.
        if (savedInstanceState == null)
            uploadVideo();
    }

    private void uploadVideo() {
        mProgressTextView.setText(getString(R.string.uploading_video));
        new ApiCall<>(new IApiResult<VideoConversionModel>() {
            @Override
            public void onResult(VideoConversionModel data, String error) {
                // A non-null error wins over any data and stops the chain before the save step.
                if (!ObjectUtils.isNull(error)) {
                    ViewUtils.showToast(error);
                    finish();
                    return;
                }

                // Recordings are deleted only after the server accepted the upload, so a failed
                // upload leaves them on the device.
                RaplyUtils.clearRecordedVideos();
                saveVideoInDatabase(data);
            }
        }).uploadVideo(mVideoModel);
    }

    /**
     * Copies the returned conversion onto the server record. The description is always empty, and
     * a null audio file name becomes "" so that field is never null.
     */
    private void saveVideoInDatabase(VideoConversionModel data) {
        VideoServerModel serverModel = new VideoServerModel();
        serverModel.setVideoTitle(data.getTitle());
        serverModel.setUserId(UserAuth.getUserId());
        serverModel.setVideoDescription("");
        // getBeatObject() must be non-null here, or building the record fails before any request
        // is sent.
        serverModel.setBeatId(data.getBeatObject().getId());
        serverModel.setIsAutoTunned(data.isAutoTunningEnabled());
        serverModel.setCreatedDate(TimeUtils.getCurrentUtcDate());
        serverModel.setVideoFile(data.getServerVideoFileName());
        serverModel.setAudioFile(ObjectUtils.isNull(data.getServerAudioFileName()) ? "" : data.getServerAudioFileName());
        // The merge flag is taken from isHeadphonesConnected on the conversion.
        serverModel.setIsMergeRequire(data.isHeadphonesConnected());
        serverModel.setIsPublic(data.isPublic());
        serverModel.setVideoPrefix(data.getPrefix());

        mProgressTextView.setText("Finalizing Process...");
        new ApiCall<>(new IApiResult<VideoServerModel>() {
            @Override
            public void onResult(VideoServerModel data, String error) {
                // Either way the screen closes; an error is shown first.
                if (!ObjectUtils.isNull(error)) {
                    ViewUtils.showToast(error);
                    finish();
                    return;
                }
                finish();

            }
        }).saveVideo(serverModel);
    }

    @Override
    protected String getActivityName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The model goes as JSON under VIDEO_MODEL, and onCreate parses it back with the same Gson
     * instance.
     */
    public static void openActivity(Activity activity, VideoConversionModel model) {
        Intent intent = new Intent(activity, ActivityUploading.class);
        intent.putExtra(VIDEO_MODEL, InjectUtils.getGsonObj().toJson(model, VideoConversionModel.class));
        activity.startActivity(intent);
    }

}
