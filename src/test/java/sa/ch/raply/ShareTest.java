/*
 * Tests the share sheet and the download that precedes a share, under Robolectric with the backend
 * running. Each test seeds a video through VideoTest and opens the sheet either from the video
 * pager or from ActivityUploadShare. It then taps a target and checks the started intent, the file
 * under DCIM, the dialogs and the toasts. setUp starts the backend and calls PublicStorage.align,
 * which puts DCIM inside the external storage the FileProvider serves; the content URIs asserted
 * here depend on that. A target looks for the file under DCIM by the video prefix, and when the
 * file is already there no download dialog appears.
 */
package sa.ch.raply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import sa.talrolor.base.retrofit.VideoServerModel;

/**
 * Job 15: the share sheet (DialogVideoShare) and its download first (DialogDownloadVideo).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        PublicStorage.align();
    }

    /** The app's own upload-share screen (upload mode) for a video. */
    private static Activity openUploadShare(VideoServerModel video) {
        // The video goes to the screen as JSON under IK_VIDEO_MODEL; opening the screen shows the
        // sheet, which sheet() then fetches.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("IK_VIDEO_MODEL", new Gson().toJson(video));
        intent.setClass(RuntimeEnvironment.getApplication(), ActivityUploadShare.class);
        return Robolectric.buildActivity(ActivityUploadShare.class, intent).setup().get();
    }

    /**
     * Returns the latest dialog Robolectric saw, so it must be called right after whatever showed
     * the sheet.
     */
    private static Dialog sheet() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The place a download lands: DCIM plus the video prefix and ".mp4".
     */
    private static File dcimFile(VideoServerModel video) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), video.getVideoPrefix() + ".mp4");
    }

    @Test
    public void shareFromThePagerDownloadsTheVideoWithProgressThenHandsItToFacebook() throws Exception {
        VideoServerModel video = VideoTest.video("share.pager@raply.example", "Pager share", true);
        ActivityMultiVideoDetails pager = VideoTest.openLoaded(video);
        View view = VideoTest.currentPage(pager).getView();
        // The current page's share button opens the sheet, whose header carries the video title.
        view.findViewById(R.id.share_layout).performClick();
        Dialog sheet = sheet();
        assertEquals("Share! Pager share", ((TextView) sheet.findViewById(R.id.header)).getText().toString());
        // This target needs the file first, so a download dialog opens on top of the sheet.
        sheet.findViewById(R.id.facebook).performClick();

        Dialog download = ShadowDialog.getLatestDialog();
        TextView percent = download.findViewById(R.id.progress_bar);
        File saved = dcimFile(video);
        // Waits up to 20 s for the share intent that is started for result.
        assertTrue(Backend.idleUntil(() -> shadowOf(pager).peekNextStartedActivityForResult() != null, 20000));
        // the whole file, as the server holds it, with the percent label at 100%
        assertEquals(64, saved.length());
        assertEquals("100%", percent.getText().toString());
        // Both dialogs are closed once the share intent has gone out.
        assertFalse(download.isShowing());
        assertFalse(sheet.isShowing());

        Intent facebook = shadowOf(pager).getNextStartedActivityForResult().intent;
        // The intent goes to the package named here with ACTION_SEND. Its stream is a content URI
        // from the app's provider ending in the saved file's name, not a raw file path.
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals(Intent.ACTION_SEND, facebook.getAction());
        Uri stream = facebook.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("sa.ch.raply.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(saved.getName()));

        // a second share finds the file in place: no download, straight to Messenger
        view.findViewById(R.id.share_layout).performClick();
        Dialog again = sheet();
        again.findViewById(R.id.messenger).performClick();
        // The latest dialog is still the sheet, which shows that no download dialog opened.
        assertEquals(again, ShadowDialog.getLatestDialog());
        assertEquals("com.facebook.orca", shadowOf(pager).getNextStartedActivityForResult().intent.getPackage());
    }

    @Test
    public void uploadModeMoreSharesTheLinkAndCancelClosesTheScreen() throws Exception {
        VideoServerModel video = VideoTest.video("share.more@raply.example", "More share", true);
        Activity screen = openUploadShare(video);
        Dialog sheet = sheet();
        // In upload mode the sheet shows its uploaded indicator.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.uploaded).getVisibility());
        sheet.findViewById(R.id.more).performClick();
        // More opens a chooser. The send intent wrapped in it carries a text link with
        // "share.more" and "data=" followed by the prefix.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("share.more") && text.contains("data=" + video.getVideoPrefix()));
        // the link needs no file: nothing was downloaded, and closing the sheet closes the screen
        assertFalse(dcimFile(video).exists());
        // The finish is only seen after the main looper has run its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        Activity other = openUploadShare(video);
        sheet().findViewById(R.id.cancel).performClick();
        // Cancel starts nothing and still closes the screen.
        assertNull(shadowOf(other).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
    }

    @Test
    public void instagramTargetsOnlyStartWhenInstagramCanTakeThem() throws Exception {
        VideoServerModel video = VideoTest.video("share.insta@raply.example", "Insta share", true);
        // mkdirs returns false when the folder already exists, hence the isDirectory fallback. The
        // 8-byte file written next means no download happens.
        assertTrue(dcimFile(video).getParentFile().mkdirs() || dcimFile(video).getParentFile().isDirectory());
        java.nio.file.Files.write(dcimFile(video).toPath(), new byte[8]);

        // no Instagram on the phone: a toast, nothing started
        Activity screen = openUploadShare(video);
        // With no app to take the feed share, a toast appears and nothing starts. The story share
        // also starts nothing, and the screen finishes once the looper idles.
        sheet().findViewById(R.id.instagram).performClick();
        assertEquals("Instagram App is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen = openUploadShare(video);
        sheet().findViewById(R.id.stories).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        // Instagram installed: the feed share goes to its activity, the story to its story action
        ComponentName feed = new ComponentName("com.instagram.android", "com.instagram.share.ShareHandlerActivity");
        ComponentName story = new ComponentName("com.instagram.android", "com.instagram.share.StoryActivity");
        IntentFilter sendFilter = new IntentFilter(Intent.ACTION_SEND);
        sendFilter.addCategory(Intent.CATEGORY_DEFAULT);
        sendFilter.addDataType("video/*");
        IntentFilter storyFilter = new IntentFilter("com.instagram.share.ADD_TO_STORY");
        storyFilter.addCategory(Intent.CATEGORY_DEFAULT);
        storyFilter.addDataType("video/mp4");
        // Registers the two activities with a send filter for video and a story-action filter for
        // mp4, so intent resolution now finds both.
        ShadowPackageManager phone = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        phone.addActivityIfNotPresent(feed);
        phone.addIntentFilterForActivity(feed, sendFilter);
        phone.addActivityIfNotPresent(story);
        phone.addIntentFilterForActivity(story, storyFilter);

        screen = openUploadShare(video);
        sheet().findViewById(R.id.instagram).performClick();
        Intent toFeed = shadowOf(screen).getNextStartedActivity();
        assertEquals(feed, toFeed.getComponent());
        assertEquals("sa.ch.raply.provider", ((Uri) toFeed.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // The read-grant flag lets the receiving app open the provider URI.
        assertTrue((toFeed.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        screen = openUploadShare(video);
        sheet().findViewById(R.id.stories).performClick();
        Intent toStory = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.instagram.share.ADD_TO_STORY", toStory.getAction());
        assertEquals("video/mp4", toStory.getType());
        // The story intent names the video in a content_url extra containing the prefix.
        assertTrue(toStory.getStringExtra("content_url").contains(video.getVideoPrefix()));
    }

    @Test
    public void aVideoTheServerDoesNotHaveIsRetriedWithoutTheWatermarkThenReported() throws Exception {
        VideoServerModel video = VideoTest.video("share.missing@raply.example", "Missing share", true);
        // nanoTime keeps this name apart from files of other runs.
        String missing = "gone" + System.nanoTime() + ".mp4";
        // The URL ends in _finalized_watermark.mp4, the form that is retried without that suffix.
        video.setDownloadUrl(Backend.API + "api/media/userContent/download/" + missing + "_finalized_watermark.mp4");
        Activity screen = openUploadShare(video);
        sheet().findViewById(R.id.facebook).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        // Waits up to 20 s for the download dialog to close after both attempts.
        assertTrue(Backend.idleUntil(() -> !download.isShowing(), 20000));

        // the retry asked for the plain name; its error alone is shown, nothing shared
        assertEquals("No file: " + missing, ShadowToast.getTextOfLatestToast());
        // The first attempt's 404 text must not appear; only the retry's error is shown.
        assertFalse(ShadowToast.showedToast("Error from server side with code: 404"));
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertFalse(dcimFile(video).exists());

        // a name that only mentions a watermark is not retried
        String named = "watermark" + System.nanoTime() + ".mp4";
        // Here "watermark" only begins the name, so there is no retry and the error names the same
        // file.
        video.setDownloadUrl(Backend.API + "api/media/userContent/download/" + named);
        openUploadShare(video);
        sheet().findViewById(R.id.facebook).performClick();
        Dialog named404 = ShadowDialog.getLatestDialog();
        assertTrue(Backend.idleUntil(() -> !named404.isShowing(), 20000));
        assertEquals("No file: " + named, ShadowToast.getTextOfLatestToast());
    }
}
