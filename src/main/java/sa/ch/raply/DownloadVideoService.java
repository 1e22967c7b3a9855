/*
 * Downloads a video in the background and reports through notifications. downloadFile starts the
 * service with the URL. onHandleIntent runs on the IntentService worker thread: it posts a
 * progress notification, calls ApiCall.downloadVideo, and in the callback replaces that
 * notification with a status one. On success the status notification opens the saved file through
 * FileProvider in a video viewer. On error it opens ActivitySplash and shows the error text
 * appended to a message.
 */
package sa.ch.raply;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import java.io.File;

import sa.talrolor.base.listeners.IApiResult;
import sa.talrolor.base.utils.AppUtils;
import sa.talrolor.base.utils.ObjectUtils;
import sa.ch.raply.utils.ApiCall;

public class DownloadVideoService extends IntentService {
    private static final String TAG = "DownloadVideoService";

    private static final String VIDEO_TITLE = "VIDEO_TITLE";
    private static final String VIDEO_DOWNLOAD_URL = "VIDEO_DOWNLOAD_URL";
    /**
     * Separate ids let the progress notification be cancelled on its own. A new status
     * notification replaces any earlier one posted under id 2.
     */
    private final static int DOWNLOAD_NOTIFICATION_ID = 1;
    private final static int STATUS_NOTIFICATION_ID = 2;

    private NotificationManager notificationManager;
    private Context mContext;

    public DownloadVideoService() {
        super(TAG);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Both fields are set before super.onStartCommand queues the intent, so they exist when
        // onHandleIntent later runs on the worker thread.
        mContext = getApplicationContext();
        notificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        final String videoTitle = intent.getStringExtra(VIDEO_TITLE);
        // A null intent here makes createNotification build the progress form, with no tap action.
        Notification downloadNotification = createNotification(getString(R.string.app_name), videoTitle, null);
        notificationManager.notify(DOWNLOAD_NOTIFICATION_ID, downloadNotification);

        AppUtils.logEvent("startingdownloading");
        new ApiCall<>(new IApiResult<String>() {
            @Override
            public void onResult(String result, String error) {
                Notification statusNotification;
                if (ObjectUtils.isNull(error)) {
                    File file = new File(result);
                    // The authority must match a FileProvider declared for the app, or
                    // getUriForFile throws IllegalArgumentException.
                    Uri photoURI = FileProvider.getUriForFile(mContext, "sa.ch.raply.provider", file);
                    Intent respIntent = new Intent(Intent.ACTION_VIEW);
                    respIntent.setDataAndType(photoURI, "video/*");
                    // Lets the app that opens the video read the content URI without needing
                    // storage permission.
                    respIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    statusNotification = createNotification(getString(R.string.app_name), String.format(getString(R.string.download_video_complete_text), videoTitle), respIntent);
                } else {
                    Intent respIntent = new Intent(mContext, ActivitySplash.class);
                    // CLEAR_TOP with SINGLE_TOP brings an existing ActivitySplash back to the top
                    // instead of stacking a new copy.
                    respIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    statusNotification = createNotification(getString(R.string.app_name), getString(R.string.error_download_video) + error, respIntent);
                }
                // The progress notification is cancelled before the status notification is posted,
                // so this download leaves only the status notification showing.
                notificationManager.cancel(DOWNLOAD_NOTIFICATION_ID);
                notificationManager.notify(STATUS_NOTIFICATION_ID, statusNotification);
            }
        }).downloadVideo(intent.getStringExtra(VIDEO_DOWNLOAD_URL));
    }

    /**
     * A null intent gives the progress form, an indeterminate bar with no tap action. A non-null
     * intent gives a status notification that can be tapped. With auto-cancel off, both stay after
     * they are tapped.
     */
    private Notification createNotification(String title, String message, Intent intent) {

        PendingIntent pendingIntent = null;
        if (!ObjectUtils.isNull(intent)) {
            pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        }

        Notification statusNotification = null;
        if (pendingIntent != null) {
            statusNotification = new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setAutoCancel(false)
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .build();

        } else {
            statusNotification = new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setAutoCancel(false)
                    .setProgress(100, 0, true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .build();
        }

        return statusNotification;
    }


    /**
     * Each call queues one intent. IntentService handles queued intents one at a time on its
     * single worker thread. The URL is also put in as the title, so notifications show the URL.
     */
    public static void downloadFile(Context activity, String url) {
        Intent intent = new Intent(activity, DownloadVideoService.class);
        intent.putExtra(VIDEO_DOWNLOAD_URL, url);
        intent.putExtra(VIDEO_TITLE, url);
        activity.startService(intent);
    }
}
