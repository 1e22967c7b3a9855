package sa.ch.raply;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import sa.talrolor.base.utils.PrefsManager;
import sa.talrolor.base.utils.StringUtils;
import sa.talrolor.base.utils.UserAuth;
import sa.ch.raply.utils.ApiCall;

/**
 * Receives the push token and the push messages. A message may carry "title", "body" (or a
 * notification part with them) and "videoId"; the notification it shows opens that video.
 */
public class RaplyMessagingService extends FirebaseMessagingService {

    private static final String TOKEN_PREF_KEY = "FIREBASE_MESSENGING_TOKEN";
    private static final String CHANNEL_ID = "raplyMessages";

    /**
     * Sends the stored token for the logged-in user; a guest or a device without a token yet has
     * nothing to register.
     */
    public static void sendRegistrationToServer() {
        if (UserAuth.isLogin() && !StringUtils.isEmpty(PrefsManager.getString(TOKEN_PREF_KEY, null))) {
            new ApiCall<String>(null).saveFcmToken();
        }
    }

    @Override
    public void onNewToken(String token) {
        PrefsManager.putString(TOKEN_PREF_KEY, token);
        sendRegistrationToServer();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String body = data.get("body");
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }

        Intent intent;
        String videoId = data.get("videoId");
        if (videoId != null) {
            // The same link the upload notification uses; ActivityFeedDetail loads the video by id.
            intent = new Intent(this, ActivityFeedDetail.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("raply://raply.example/video/detail?videoId=" + videoId));
        } else {
            intent = new Intent(this, ActivitySplash.class);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_raply_notification_icon)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // Each message gets its own id, so a new one does not replace an unread one.
        notificationManager.notify((int) System.currentTimeMillis(), notification);
    }
}
