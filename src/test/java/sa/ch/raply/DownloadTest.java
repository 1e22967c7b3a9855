/*
 * Drives a video download end to end under Robolectric and checks what the user sees. One test
 * taps the pager's download button, grants the storage permission, and runs the started
 * DownloadVideoService by hand. It then checks the progress and result notifications (ids 1 and
 * 2), the saved file's name and bytes, the tap intent, and the media-scan broadcast. The other
 * test covers two failures: a file the server lacks, and a write blocked by a plain file named
 * Camera. Each test starts from the Backend server and the storage state that setUp prepares.
 */
package sa.ch.raply;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import sa.talrolor.base.retrofit.VideoServerModel;

/**
 * Job 16: the pager's download button -> RaplyUtils.downloadFile -> DownloadVideoService ->
 * ApiCall.downloadVideo into DCIM/Camera, with its notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The application all notifications, started services, toasts and broadcasts are read from.
     */
    private Application app;
    /**
     * DCIM/Camera under public storage; the download must create it, so its absence is checked
     * first.
     */
    private File camera;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        PublicStorage.align();
        app = RuntimeEnvironment.getApplication();
        // a fresh storage: no camera folder yet, the download makes it
        camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // Guards the later checks: a folder left by an earlier run would let the download pass
        // without making it.
        assertFalse(camera.exists());
    }

    /**
     * Shadow of the system notification manager, looked up again on each call so every check reads
     * the current set of posted notifications.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Runs the service as the system does for the intent the app started. */
    private void runService(Intent started) {
        // Flags 0 and start id 1; the service's work runs from its start command, which is what
        // produces the notifications checked next.
        Robolectric.buildService(DownloadVideoService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void theDownloadButtonSavesTheVideoInTheCameraFolderAndNotifies() throws Exception {
        VideoServerModel video = VideoTest.video("download.pager@raply.example", "Download me", true);
        ActivityMultiVideoDetails pager = VideoTest.openLoaded(video);
        View page = VideoTest.currentPage(pager).getView();

        // without the storage permission the button asks for it; the download starts once granted
        page.findViewById(R.id.download_layout).performClick();
        // Before the grant, the click only asks for the permission, so no service has been started
        // yet.
        assertNull(shadowOf(app).getNextStartedService());
        ShadowActivity.PermissionsRequest asked = shadowOf(pager).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Simulates the system's answer to that exact request, reusing its request code and
        // permission array, which is what makes the pager start the download.
        pager.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadVideoService.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getString(R.string.downloading_started), ShadowToast.getTextOfLatestToast());

        runService(started);
        // the progress notification stands until the answer reaches the main thread
        long end = System.currentTimeMillis() + 10000;
        // Polls by sleeping only, so no main-thread task runs meanwhile; the answer that ends the
        // progress notification therefore cannot run before notification 1 is seen. It gives up
        // after 10 s.
        while (notifications().getNotification(1) == null && System.currentTimeMillis() < end)
            Thread.sleep(20);
        Notification progress = notifications().getNotification(1);
        // The progress bar is indeterminate, and the text is the URL being fetched.
        assertTrue(progress.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        assertEquals(video.getDownloadUrl(), progress.extras.getString(Notification.EXTRA_TEXT));

        // Notification 2 is the result; once it exists, the progress one must be gone.
        assertTrue(Backend.idleUntil(() -> notifications().getNotification(2) != null, 20000));
        assertNull(notifications().getNotification(1));
        File[] saved = camera.listFiles();
        assertEquals(1, saved.length);
        // The saved name must be beatvideo_, then digits, then .mp4; for example beatvideo_42.mp4
        // matches. The name is passed as the message so a failure shows it.
        assertTrue(saved[0].getName(), saved[0].getName().matches("beatvideo_\\d+\\.mp4"));
        // Fetches the same URL directly and compares bytes, so the file must equal the server's
        // content exactly.
        assertArrayEquals(new OkHttpClient().newCall(new Request.Builder().url(video.getDownloadUrl()).build()).execute().body().bytes(),
                Files.readAllBytes(saved[0].toPath()));
        Notification done = notifications().getNotification(2);
        assertEquals(app.getString(R.string.download_video_complete_text, video.getDownloadUrl()),
                done.extras.getString(Notification.EXTRA_TEXT));
        // tapping it opens the saved video, the gallery was told of the new file
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/*", open.getType());
        assertEquals("sa.ch.raply.provider", open.getData().getAuthority());
        assertTrue(open.getData().getPath().endsWith(saved[0].getName()));
        // Masks out one bit, so other flags may also be set, but the read grant on the content URI
        // must be present.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        boolean scanned = false;
        // Ors over every broadcast sent, so any single scan request for exactly the saved file's
        // absolute path is enough.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents())
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcast.getAction())
                    && broadcast.getData().getPath().equals(saved[0].getAbsolutePath());
        assertTrue(scanned);
    }

    @Test
    public void aFileTheServerDoesNotHaveEndsInAFailureNotificationThatReopensTheApp() throws Exception {
        // The nanoTime part makes a name no earlier run can have stored on the server.
        String missing = "none" + System.nanoTime() + ".mp4_finalized_watermark.mp4";
        DownloadVideoService.downloadFile(app, Backend.API + "api/media/userContent/download/" + missing);
        runService(shadowOf(app).getNextStartedService());

        // the server's answer is the one failure reported
        assertTrue(Backend.idleUntil(() -> notifications().getNotification(2) != null, 20000));
        // The condition is never true, so this waits the full 500 ms, leaving time for any second
        // failure notification to replace the one read next.
        Backend.idleUntil(() -> false, 500);
        Notification failed = notifications().getNotification(2);
        // The text is the app's error string followed directly by the server's message, No file:
        // plus the requested name.
        assertEquals(app.getString(R.string.error_download_video) + "No file: " + missing,
                failed.extras.getString(Notification.EXTRA_TEXT));
        assertNull(notifications().getNotification(1));
        Intent reopen = shadowOf(failed.contentIntent).getSavedIntent();
        assertEquals(ActivitySplash.class.getName(), reopen.getComponent().getClassName());
        // Exact equality, so these two flags and no others are set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, reopen.getFlags());
        // A failed download leaves no Camera folder behind.
        assertFalse(camera.exists());

        // a write that fails (a file where the folder should be) is reported once, as the failure
        assertTrue(camera.createNewFile());
        DownloadVideoService.downloadFile(app, VideoTest.video("download.fail@raply.example", "No room", true).getDownloadUrl());
        runService(shadowOf(app).getNextStartedService());
        // Notification 2 still holds the first failure, whose text ends with that name; the wait
        // lasts until the new download's result replaces it.
        assertTrue(Backend.idleUntil(() -> !notifications().getNotification(2).extras.getString(Notification.EXTRA_TEXT).endsWith(missing), 20000));
        assertTrue(notifications().getNotification(2).extras.getString(Notification.EXTRA_TEXT)
                .startsWith(app.getString(R.string.error_download_video)));
    }
}
