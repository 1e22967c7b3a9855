/*
 * Uploads a recording to the server in chunks from a started Android service, keeping a foreground
 * progress notification up the whole time. A start intent carries the recording model as JSON.
 * When headphones were connected, the audio is sent first and the video after it; otherwise only
 * the video is sent. A background task moves the file into a folder named by the model's prefix
 * and splits it. Several parts then upload at once, and each reply may start another until none is
 * pending or in flight. When the video's parts are done, the server is asked to save the video,
 * and listeners, a result notification and the share screen report the outcome.
 */
package sa.ch.raply;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sa.talrolor.base.listeners.IApiResult;
import sa.talrolor.base.retrofit.VideoServerModel;
import sa.talrolor.base.utils.AppUtils;
import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.utils.ObjectUtils;
import sa.ch.raply.model.VideoConversionModel;
import sa.ch.raply.utils.AmplitudeEvents;
import sa.ch.raply.utils.ApiCall;
import sa.ch.raply.utils.RaplyUtils;
import sa.ch.raply.utils.split.SplitUtils;

public class ServiceUploadContentV1 extends Service {

    /**
     * Intent extra key: startUpload stores the model under it as JSON and onHandleIntent reads it
     * back.
     */
    private static final String VIDEO_MODEL = "VIDEO_MODEL";

    private static final String TYPE_AUDIO = "audio";
    private static final String TYPE_VIDEO = "video";

    private VideoConversionModel mVideoModel;
    private String mTitle;
    /**
     * Percent of real parts completed, from 0 to 100. uploadPart recomputes it and screens read it
     * through getmUploadProgress.
     */
    private int mUploadProgress = 0;
    /**
     * Parts of the file now uploading, with the placeholder at index 0. Each split replaces the
     * list, so the audio parts are dropped when the video split arrives.
     */
    private List<SplitContainer> mAllParts;
    /**
     * True from the start of an upload until it fails or the video is saved. Reply handlers check
     * it to drop late replies.
     */
    private boolean isStarted;
    private static final int FOREGROUND_ID = 1338;


    /**
     * Listeners told of progress and outcome. onHandleIntent replaces the list, so any listener
     * bound before a start is dropped.
     */
    private ArrayList<IServiceUploadContent> mCallBacks;
    public int mUploadAttempts;
    /**
     * Set on each start and cleared on destroy. It is the only handle screens get, since onBind
     * returns null.
     */
    private static ServiceUploadContentV1 instance;

    public String getmTitle() {
        return mTitle;
    }

    public VideoConversionModel getmVideoModel() {
        return mVideoModel;
    }

    /**
     * Serialises the model with the shared Gson instance so onHandleIntent can rebuild it on the
     * service side. Each call starts a fresh upload on the running service.
     */
    public static void startUpload(ActivityVideoTitle activityVideoTitle, VideoConversionModel videoModel) {
        Intent intent = new Intent(activityVideoTitle, ServiceUploadContentV1.class);
        intent.putExtra(VIDEO_MODEL, InjectUtils.getGsonObj().toJson(videoModel, VideoConversionModel.class));
        activityVideoTitle.startService(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // a stopped service takes no more callbacks
        instance = null;
    }

    /**
     * Returns null when no service is running, and in that case the callback is not kept anywhere.
     */
    public static ServiceUploadContentV1 getInstanceBindCallback(IServiceUploadContent callback){
        if(!ObjectUtils.isNull(instance)) {
            instance.bindCallback(callback);
        }
        return instance;
    }

    private void bindCallback(IServiceUploadContent callback) {
        if (ObjectUtils.isNull(mCallBacks))
            mCallBacks = new ArrayList<>();
        mCallBacks.add(callback);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This is set before the intent is handled, so getInstanceBindCallback returns this
        // service until it is destroyed. It stays null until the first start.
        instance = this;
        if (intent != null)
            onHandleIntent(intent);
        // The Service default result lets the system restart the service. A restart may bring a
        // null intent, which the check above skips.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Resets all per-upload state before reading the model. A second start while an upload runs
     * resets it as well.
     */
    protected void onHandleIntent(@Nullable Intent intent) {
        mUploadAttempts = 0;
        mUploadProgress = 0;
        isStarted = true;
        mCallBacks = new ArrayList<>();
        mAllParts = new ArrayList<>();
        mVideoModel = InjectUtils.getGsonObj().fromJson(intent.getStringExtra(VIDEO_MODEL), VideoConversionModel.class);

        // Audio goes first here; handleUploadComplete then chains the video upload.
        if (mVideoModel.isHeadphonesConnected())
            uploadAudioFile();
        else
            uploadVideo();
    }

    private void uploadVideo() {
        // Progress 0 shows as an indeterminate bar while the file is being split.
        startForeground(FOREGROUND_ID, updateNotification(mVideoModel.getTitle(), "Video - Gathering Info", 0));
        new AsynctaskCreateUploadParts(mVideoModel.getMergedRapWithOriginalVoiceVideoPath(),
                TYPE_VIDEO).execute();
    }

    private void uploadAudioFile() {
        startForeground(FOREGROUND_ID, updateNotification(mVideoModel.getTitle(), "Audio - Gathering Info", 0));
        // Uploads the filtered audio when auto-tuning was on, and the raw recording otherwise.
        String audioPath = mVideoModel.isAutoTunningEnabled() ? mVideoModel.getFilteredAudioPath() : mVideoModel.getOriginalAudioPath();
        new AsynctaskCreateUploadParts(audioPath, TYPE_AUDIO).execute();
    }

    private void onSplitComplete(List<SplitContainer> list, String typeToUpload) {
        // The split task returns null when it caught an IOException.
        if (ObjectUtils.isNull(list)) {
            handleErrorInUpload("The recording could not be split for upload");
            return;
        }
        mAllParts.clear();
        mAllParts.addAll(list);
        // Start at most 4 parts at once; each finished part starts the next pending one
        int maxParts = list.size() > 4 ? 4 : list.size();
        // Index 0 is the placeholder, on which uploadPart only refreshes the notification, so this
        // loop starts up to three real parts. With 2 real parts (3 entries), maxParts is 3 and
        // both real parts start.
        for (int ii = 0; ii < maxParts; ii++) {
            uploadPart(mAllParts.get(ii), typeToUpload);
        }
    }

    private void uploadPart(SplitContainer splitContainer, String type) {
        // Only "video" maps to the Video label; any other type is shown as Audio.
        String uploadingTitle = (type.equalsIgnoreCase(TYPE_VIDEO)) ? "Video" : "Audio";
        List<SplitContainer> downloadedParts = new ArrayList<>();
        for (SplitContainer part : mAllParts) {
            if (part.getmStatus().equalsIgnoreCase("completed"))
                downloadedParts.add(part);
        }
        // The placeholder never becomes "completed", so it is left out of the count: with 5 real
        // parts (6 entries) and 3 done, this gives 3*100/5 = 60.
        mUploadProgress = (int) ((downloadedParts.size() * 100.f) / (mAllParts.size() - 1));
        // Gives text like "Uploading Video - 3/5". updateNotification appends the percent, and the
        // shared id replaces the current progress notification.
        startForeground(FOREGROUND_ID, updateNotification(mVideoModel.getTitle(), String.format("Uploading %s - %s/%s", uploadingTitle, String.valueOf(downloadedParts.size()), String.valueOf(mAllParts.size() - 1)), mUploadProgress));
        // The placeholder is never sent, but reaching this point still refreshed the progress
        // above.
        if (splitContainer.getmStatus().equalsIgnoreCase("ignore"))
            return;
        // Marked before the request so the completion scan below sees this part as still in
        // flight.
        splitContainer.setmStatus("inProgress");
        new ApiCall<SplitContainer>(new IApiResult<SplitContainer>() {
            @Override
            public void onResult(SplitContainer result, String error) {
                // After a failure the upload has ended, and parts still in flight change nothing.
                if (!isStarted)
                    return;
                // A part that cannot be sent ends the upload as failed.
                if (!ObjectUtils.isNull(error)) {
                    handleErrorInUpload(error);
                    return;
                }
                result.setmStatus("completed");
                // Walks in list order past the placeholder and starts the first pending part. If
                // an in-progress part comes before any pending one, the scan ends without starting
                // anything, and that part's own reply continues the chain. Only when no entry is
                // pending or in progress are all parts done.
                for (SplitContainer container : mAllParts) {
                    if (container.getmStatus().equalsIgnoreCase("pending")) {
                        uploadPart(container, type);
                        return;
                    }

                    if (container.getmStatus().equalsIgnoreCase("inProgress"))
                        return;
                }
                // For audio this starts the video upload; for video it asks the server to save.
                handleUploadComplete(type);
            }
        }).uploadPart(splitContainer, mVideoModel.getPrefix(), type);
    }

    private void handleUploadComplete(String type) {
        if (type.equalsIgnoreCase(TYPE_VIDEO)) {
            new ApiCall<VideoServerModel>(new IApiResult<VideoServerModel>() {
                @Override
                public void onResult(VideoServerModel result, String error) {
                    if (!ObjectUtils.isNull(error)) {
                        handleErrorInUpload(error);
                        return;
                    }

                    // Local recordings are cleared only after the server has confirmed the save.
                    RaplyUtils.clearRecordedVideos();
                    onVideoSaved(result);
                }
            }).savingVideoByStreamingServer(mVideoModel);
        } else {
            // The audio is done, so the video goes next through a new split, which resets
            // mAllParts.
            uploadVideo();
        }
    }

    private void handleErrorInUpload(String error) {
        isStarted = false;
        try {
            // onComplete with null is how listeners learn of a failure. The catch sits outside the
            // loop, so a listener that throws skips the rest of the list but not the cleanup
            // below.
            if (mCallBacks.size() > 0) {
                for (IServiceUploadContent serviceUploadContent : mCallBacks) {
                    if (!ObjectUtils.isNull(serviceUploadContent))
                        serviceUploadContent.onComplete(null);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        resultNotification(
                mVideoModel.getTitle(),
                getString(R.string.internet_issue_uploading),
                getString(R.string.detail_logs) + error,
                getString(R.string.failure) + " :(", null);
        // Passing true removes the progress notification. The failure message uses its own id,
        // 1212, so it stays.
        stopForeground(true);
        stopSelf();
    }

    private void onVideoSaved(VideoServerModel result) {
        isStarted = false;
        if (mCallBacks.size() > 0) {
            for (IServiceUploadContent serviceUploadContent : mCallBacks) {
                if (!ObjectUtils.isNull(serviceUploadContent))
                    serviceUploadContent.onComplete(result);
            }
        }

        // Picks the public or private success event pair by the model's visibility flag and passes
        // both of its entries.
        RaplyUtils.logAmpEvent(
                mVideoModel.isPublic() ? AmplitudeEvents.EVENT_PUBLIC_SUCCESS[0] : AmplitudeEvents.EVENT_PRIVATE_SUCCESS[0],
                mVideoModel.isPublic() ? AmplitudeEvents.EVENT_PUBLIC_SUCCESS[1] : AmplitudeEvents.EVENT_PRIVATE_SUCCESS[1]
        );

        resultNotification(
                mVideoModel.getTitle(),
                getString(R.string.uploaded_rap),
                getString(R.string.uploaded_rap),
                "Got success!!",
                result);

        // Opens the share screen from the service context before stopping.
        ActivityUploadShare.openActivity(this, result);
        stopSelf();
        stopForeground(true);
    }

    /**
     * Posts the final success or failure notification, separate from the foreground progress one.
     */
    @SuppressLint("WrongConstant")
    private void resultNotification(String title, String subject, String content, String ticker, VideoServerModel result) {
        NotificationCompat.Builder builder;
        // Channels exist only from API 26. Older releases ignore the channel id, so an empty one
        // is passed.
        String channelId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? createNotificationChannel() : "";
        PendingIntent pendingIntent = null;
        // Only a saved video gets a tap action: a view intent to the feed detail screen with the
        // video's id in its data.
        if (null != result) {
            Intent intent = new Intent(this, ActivityFeedDetail.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("raply://raply.example/video/detail?videoId=" + result.getId()));
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent for this request code, so a
            // tap opens the newest video.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_raply_notification_icon)
                .setContentTitle(title)
                .setContentText(subject)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setContentIntent(pendingIntent)
                .setTicker(ticker)
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
                .setAutoCancel(true);

        NotificationManager notificationManager
                = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id means each result replaces the previous result notification, while the
        // foreground one under 1338 is separate.
        notificationManager.notify(1212, builder.build());
    }

    /**
     * Builds the ongoing progress notification. It also sends the same text to each listener and
     * stores it in mTitle: subtitle "Uploading Video - 3/5" with 60 gives "Uploading Video - 3/5 -
     * 60%".
     */
    private Notification updateNotification(String title, String subtitle, int percent) {
        try {
            if (mCallBacks.size() > 0) {
                for (IServiceUploadContent callBack : mCallBacks)
                    if (!ObjectUtils.isNull(callBack))
                        callBack.onProgressUpdate(subtitle.concat(" - ").concat(String.valueOf(percent)).concat("%"), percent);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        mTitle = subtitle.concat(" - ").concat(String.valueOf(percent)).concat("%");
        String channelId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? createNotificationChannel() : "";
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setSound(null)
                .setProgress(100, percent, percent == 0)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getString(R.string.uploading_rap))
                .setContentText(subtitle)
                .setTicker(getString(R.string.uploading_your_rap) + ": " + title)
                .setAutoCancel(true);

        return nBuilder.build();
    }

    /**
     * Called for every notification. Creating a channel whose id already exists keeps the user's
     * settings for it, and the id is returned for the builder.
     */
    @RequiresApi(26)
    private String createNotificationChannel() {
        String name = ServiceUploadContentV1.class.getName();
        String id = "uploadContentService";
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        mChannel.setLightColor(Color.BLUE);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.createNotificationChannel(mChannel);
        return id;
    }

    /**
     * The list can hold the same callback twice, and remove drops only its first occurrence.
     */
    public void removeCallback(IServiceUploadContent callback) {
        AppUtils.logEvent("callback removed");
        mCallBacks.remove(callback);
    }

    public boolean isStarted() {
        return isStarted;
    }

    public int getmUploadProgress() {
        return mUploadProgress;
    }

    /**
     * Implemented by screens bound through getInstanceBindCallback. onComplete gets the saved
     * video, or null after a failure.
     */
    public interface IServiceUploadContent {
        void onComplete(VideoServerModel result);

        void onProgressUpdate(String text, int progress);
    }

    /**
     * Moves and splits the file off the main thread. onPostExecute hands the result back on the
     * main thread, where the rest of the upload state is read and changed.
     */
    public class AsynctaskCreateUploadParts extends AsyncTask<String, Void, List<SplitContainer>> {

        private String filePath;
        private String type;

        public AsynctaskCreateUploadParts(String filePath, String type) {
            this.filePath = filePath;
            this.type = type;
        }

        @Override
        protected List<SplitContainer> doInBackground(String... strings) {
            try {
                File file = new File(filePath);
                // Moves the file into a sibling folder named by the model's prefix, the same
                // prefix sent with each part.
                File prefixFile = new File(file.getParentFile(), mVideoModel.getPrefix());
                if (!prefixFile.exists())
                    prefixFile.mkdirs();
                File fileToUse = new File(prefixFile, file.getName());
                file.renameTo(fileToUse);
               
                List<File> splits = new ArrayList<>();
                if (type.equalsIgnoreCase(TYPE_VIDEO)) {
                    // The model path is updated to the moved file before splitting, so later steps
                    // read the new location.
                    mVideoModel.setMergedRapWithOriginalVoiceVideoPath(fileToUse.getAbsolutePath());
                    splits = SplitUtils.split(mVideoModel.getMergedRapWithOriginalVoiceVideoPath());
                } else if (type.equalsIgnoreCase(TYPE_AUDIO)) {
                    mVideoModel.setAudioToUpload(fileToUse.getAbsolutePath());
                    splits = SplitUtils.split(mVideoModel.getAudioToUpload());
                }

                List<SplitContainer> list = new ArrayList<>();
                for (File splitFile : splits) {
                    list.add(new SplitContainer(splitFile, "pending"));
                }
                // Placeholder first entry that is never uploaded
                list.add(0, new SplitContainer(new File("/"), "ignore"));
                return list;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<SplitContainer> splitContainers) {
            super.onPostExecute(splitContainers);
            onSplitComplete(splitContainers, type);
        }
    }

    /**
     * One chunk of the file and its upload state: "pending", "inProgress", "completed" or
     * "ignore", compared without regard to case.
     */
    public class SplitContainer {
        private File mFile;
        private String mStatus;

        public SplitContainer(File mFile, String mStatus) {
            this.mFile = mFile;
            this.mStatus = mStatus;
        }

        public File getmFile() {
            return mFile;
        }

        public void setmFile(File mFile) {
            this.mFile = mFile;
        }

        public String getmStatus() {
            return mStatus;
        }

        public void setmStatus(String mStatus) {
            this.mStatus = mStatus;
        }
    }
}
