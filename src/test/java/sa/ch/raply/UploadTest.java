/*
 * Runs the upload path against the test backend: a take's file is written to external storage,
 * ActivityVideoTitle starts ServiceUploadContentV1, and each test then checks the server's video
 * lists, the downloaded bytes, the notification and what the service reported. start and upload
 * build the service under Robolectric and register a callback that appends into mProgress and
 * mCompleted, so the assertions read those two lists after the service has stopped. titleScreen
 * and model build a take without recording one, while signedUp and logIn put a user into UserAuth
 * the way a login does. Most waits go through Backend.idleUntil with a time limit, and unique
 * emails and titles from System.nanoTime keep each test's server lists to its own videos.
 */
package sa.ch.raply;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import sa.ch.raply.fragments.FragmentLogin;
import sa.ch.raply.model.BeatsObject;
import sa.ch.raply.model.VideoConversionModel;
import sa.talrolor.base.retrofit.VideoServerModel;
import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.utils.UserAuth;

/** Job 14: the title screen, the upload service and its rules, ActivityUploading. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Filled by the callback registered in start, one text per onProgressUpdate, in the order the
     * service reports them; the test of the split compares the whole sequence.
     */
    private final List<String> mProgress = new ArrayList<>();
    /**
     * One entry per onComplete call; a null entry is how the refused-upload test sees that the
     * save failed.
     */
    private final List<VideoServerModel> mCompleted = new ArrayList<>();

    @Test
    public void titleLogsInFirstThenUploadsPrivatelyAndTheServerHoldsTheVideo() throws Exception {
        // Records a real one-second take with headphones on, so the preview intent points at files
        // that exist; their bytes are read now because after a successful upload the take's folder
        // is emptied.
        Intent previewIntent = TakeRecorder.take(TakeRecorder.open(true), 1000);
        VideoConversionModel take = TakeRecorder.model(previewIntent);
        byte[] video = Files.readAllBytes(new File(take.getMergedRapWithOriginalVoiceVideoPath()).toPath());
        byte[] tunedVoice = Files.readAllBytes(new File(take.getFilteredAudioPath()).toPath());
        // The preview is set up from the take's intent; its Saved button then starts the title
        // screen, whose intent is taken from the preview's shadow.
        ActivityPreview preview = Robolectric.buildActivity(ActivityPreview.class, previewIntent).setup().get();
        preview.findViewById(R.id.saved).performClick();
        ActivityVideoTitle title = Robolectric.buildActivity(ActivityVideoTitle.class, shadowOf(preview).getNextStartedActivity()).setup().get();
        // nanoTime makes email and title unique, so the server lists queried below can hold only
        // this test's video.
        String email = "title" + System.nanoTime() + "@raply.example";
        String name = "Private rap " + System.nanoTime();
        ((EditText) title.findViewById(R.id.editext)).setText(name);

        // not logged in: the login sheet comes first, the upload waits
        title.findViewById(R.id.save_privately).performClick();
        // One simulated second of main-looper time lets the login sheet settle before its state is
        // read.
        TakeRecorder.idle(1000);
        // An expanded sheet with no started service shows the upload is held back until a user is
        // logged in.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(title.findViewById(R.id.bottom_sheet)).getState());
        assertNull(shadowOf(title).peekNextStartedService());
        FragmentLogin login = (FragmentLogin) title.getSupportFragmentManager().findFragmentById(R.id.bottom_sheet);
        login.getView().findViewById(R.id.btn_facebook).performClick();
        // Hands the login fragment a result carrying a token, a user id and a graph_me JSON with
        // the email, as if the sign-in screen had returned; the server lists are then queried by
        // that email.
        login.onActivityResult(64206, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token")
                .putExtra("user_id", "fb" + System.nanoTime()).putExtra("graph_me",
                        "{\"first_name\":\"Mc\",\"last_name\":\"Title\",\"email\":\"" + email + "\"}"));
        // peekNextStartedService leaves the intent queued, so getNextStartedService can still take
        // it when the service is run.
        assertTrue(Backend.idleUntil(() -> shadowOf(title).peekNextStartedService() != null, 10000));
        Intent feed = shadowOf(title).getNextStartedActivity();
        assertEquals(ActivityFeeds.class.getName(), feed.getComponent().getClassName());
        // A private save asks the feed to open the profile; the public save in the next test
        // expects false here.
        assertTrue(feed.getBooleanExtra("REQUEST_TO_OPEN_PROFILE", false));

        // upload runs the service until it stops itself, and the share screen it starts is taken
        // from the service's shadow.
        ServiceUploadContentV1 service = upload(shadowOf(title).getNextStartedService());
        Intent share = shadowOf(service).getNextStartedActivity();
        assertEquals(ActivityUploadShare.class.getName(), share.getComponent().getClassName());

        // only fails unless exactly one video with this title is listed for the user.
        JsonObject saved = only(videos("api/videos/user/" + email), name);
        assertFalse(saved.get("isPublic").getAsBoolean());
        assertEquals(email, saved.get("userId").getAsString());
        assertTrue(saved.get("isAutoTunned").getAsBoolean());
        // The user's public list is empty, so the private choice reached the server.
        assertEquals(0, videos("api/videos/user/" + email + "/public").size());
        // Both downloads must equal the bytes read before the upload, byte for byte.
        assertArrayEquals(video, download(saved.get("videoFile").getAsString()));
        assertArrayEquals(tunedVoice, download(saved.get("audioFile").getAsString()));
        // The model given to onComplete carries the same id the server stored.
        assertEquals(saved.get("_id").getAsString(), mCompleted.get(0).getId());
        // After a successful upload the folder that held the take has no files left.
        assertEquals(0, new File(take.getMergedRapWithOriginalVoiceVideoPath()).getParentFile().list().length);

        // notification reads whatever the shadow manager holds under id 1212, so the done and
        // failed cases share one slot.
        Notification done = notification();
        assertEquals(name, done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your rap is uploaded", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens a link whose last part is videoId= plus the stored id.
        assertTrue(shadowOf(done.contentIntent).getSavedIntent().getData().toString().endsWith("videoId=" + saved.get("_id").getAsString()));

        Robolectric.buildActivity(ActivityUploadShare.class, share).setup();
        // Setting up the share screen shows a dialog at once.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void atMostThreePartsGoOutAtOnceProgressReachesTheProfileAndTheJoinedPartsAreTheOriginal() throws Exception {
        // The user exists on the server, unlike the unknown user of the refused test.
        String email = signedUp();
        // 4.5 MiB of random bytes, from a fixed seed so every run sends the same content; this
        // length leads to the five parts counted in the progress texts below.
        byte[] bytes = new byte[4 * 1024 * 1024 + 512 * 1024];
        new Random(7).nextBytes(bytes);
        String name = "Long rap " + System.nanoTime();
        ActivityVideoTitle title = titleScreen(bytes, name);
        title.findViewById(R.id.save_publicly).performClick();
        // The extra defaults to true here, so a missing extra fails just as a true one does.
        assertFalse(shadowOf(title).getNextStartedActivity().getBooleanExtra("REQUEST_TO_OPEN_PROFILE", true));
        // the split is held until the profile, opened meanwhile, is bound to the upload and shows it first
        List<Runnable> split = new ArrayList<>();
        // AsyncTask work is collected into split instead of run, so the service starts but its
        // split waits until the test releases it.
        ShadowPausedAsyncTask.overrideExecutor(split::add);
        // start, not upload: the test must act while the service is still running.
        ServiceUploadContentV1 service = start(shadowOf(title).getNextStartedService());
        ActivityProfile profile = Robolectric.buildActivity(ActivityProfile.class).setup().get();
        // Gives the profile 300 ms of main-looper time to come up before its list is refreshed.
        TakeRecorder.idle(300);
        profile.onRefresh();
        RecyclerView grid = profile.findViewById(R.id.feed_rv);
        // Waits for the first grid row to be laid out; that row is the upload in progress.
        assertTrue(Backend.idleUntil(() -> grid.findViewHolderForAdapterPosition(0) != null, 10000));
        View row = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.uploading_view).getVisibility());
        // Nothing has been split yet, so the row still shows the gathering stage at 0%.
        assertEquals("Video - Gathering Info - 0%", ((TextView) row.findViewById(R.id.upload_video_textview)).getText().toString());
        profile.findViewById(R.id.btn_feed).performClick();
        // While one upload runs, starting a new take from the profile is refused with this toast.
        assertEquals("Video uploading is already in progress, please wait to complete the first one.", ShadowToast.getTextOfLatestToast());

        // The held split runs on its own thread while idleUntil keeps advancing the main looper,
        // so the parts can go out and report back.
        new Thread(split.get(0)).start();
        assertTrue(Backend.idleUntil(() -> shadowOf(service).isStoppedBySelf(), 30000));
        // A short idle lets the grid rebind the first row after the upload has finished.
        TakeRecorder.idle(50);
        row = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(name, ((TextView) row.findViewById(R.id.adapter_feed_title)).getText().toString());
        // The finished row shows the video's title and hides the uploading view.
        assertEquals(View.GONE, row.findViewById(R.id.uploading_view).getVisibility());

        // 5 parts behind the never-sent placeholder, which the count leaves out: 3 start at once,
        // the 4th once the first 3 are done
        assertEquals(Arrays.asList("Uploading Video - 0/5 - 0%", "Uploading Video - 0/5 - 0%", "Uploading Video - 0/5 - 0%",
                "Uploading Video - 0/5 - 0%", "Uploading Video - 3/5 - 60%", "Uploading Video - 4/5 - 80%"), mProgress);
        // Once stopped by itself the service no longer reports itself started.
        assertFalse(service.isStarted());
        // One onComplete for the whole take, however many parts went out.
        assertEquals(1, mCompleted.size());
        JsonObject saved = only(videos("api/videos/user/" + email + "/public"), name);
        // The server's file equals the original bytes, so the parts were joined in the right
        // order.
        assertArrayEquals(bytes, download(saved.get("videoFile").getAsString()));
    }

    @Test
    public void saveVideoRefusedForAnUnknownUserEndsInAFailureNotification() throws Exception {
        // This email is never signed up, so the server refuses the save.
        String email = "nobody" + System.nanoTime() + "@raply.example";
        // logIn stores the user locally without any server signup.
        logIn(email);
        // 3000 zero bytes stand in as the take's video file.
        ActivityVideoTitle title = titleScreen(new byte[3000], "Lost rap");
        title.findViewById(R.id.save_privately).performClick();
        // The title screen still moves on before the upload result is known.
        assertNotNull(shadowOf(title).getNextStartedActivity());
        ServiceUploadContentV1 service = upload(shadowOf(title).getNextStartedService());

        // On failure the service opens no share screen.
        assertNull(shadowOf(service).getNextStartedActivity());
        assertEquals(1, mCompleted.size());
        // A failed upload still calls onComplete once, with null.
        assertNull(mCompleted.get(0));
        assertFalse(service.isStarted());
        Notification failed = notification();
        assertEquals("Lost rap", failed.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Upload failed, please check your internet connection", failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The big text ends with the server's message naming the unknown email.
        assertTrue(failed.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().endsWith("Unknown user: " + email));
        // A failure notification has nothing to open when tapped.
        assertNull(failed.contentIntent);
        // No video reached the user's list.
        assertEquals(0, videos("api/videos/user/" + email).size());
    }

    @Test
    public void aTakeThatCannotBeSplitOrSentEndsInAFailureNotification() throws Exception {
        signedUp();
        ActivityVideoTitle gone = titleScreen(new byte[3000], "Gone rap");
        gone.findViewById(R.id.save_privately).performClick();
        Intent goneUpload = shadowOf(gone).getNextStartedService();
        // Deleting the take's file before the service runs leaves it nothing to split.
        new File(InjectUtils.getGsonObj().fromJson(goneUpload.getStringExtra("VIDEO_MODEL"), VideoConversionModel.class)
                .getMergedRapWithOriginalVoiceVideoPath()).delete();
        // Even with the file gone the service stops itself and reports not started.
        assertFalse(upload(goneUpload).isStarted());
        assertEquals("Gone rap", notification().extras.getString(Notification.EXTRA_TITLE));

        ActivityVideoTitle offline = titleScreen(new byte[3000], "Offline rap");
        offline.findViewById(R.id.save_privately).performClick();
        // Backend.offline makes the server unreachable only inside this try block, while the
        // second upload runs.
        try (AutoCloseable unreachable = Backend.offline()) {
            upload(shadowOf(offline).getNextStartedService());
        }
        // Both failures use the same notification id, so this title shows the second notification
        // replaced the first.
        assertEquals("Offline rap", notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void uploadingActivitySendsOneMultipartThenSavesOrShowsTheError() throws Exception {
        String email = signedUp();
        // A 5000-byte take with a unique title, passed to the activity as JSON in VIDEO_MODEL.
        VideoConversionModel model = model(new byte[5000], "Whole rap " + System.nanoTime());
        ActivityController<ActivityUploading> controller = Robolectric.buildActivity(ActivityUploading.class, new Intent()
                .putExtra("VIDEO_MODEL", InjectUtils.getGsonObj().toJson(model))).setup();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape); // a rotation does not send the take again
        ActivityUploading uploading = controller.get();
        // Polls the server until the user has exactly one video.
        assertTrue(Backend.idleUntil(() -> videos("api/videos/user/" + email).size() == 1, 10000));
        JsonObject saved = only(videos("api/videos/user/" + email), model.getTitle());
        // The stored file is the 5000 zero bytes that were written.
        assertArrayEquals(new byte[5000], download(saved.get("videoFile").getAsString()));
        // After saving, the activity finishes itself.
        assertTrue(Backend.idleUntil(uploading::isFinishing, 10000));
        // Counted again once the activity has finished, so a second send would show here.
        assertEquals(1, videos("api/videos/user/" + email).size());

        // Switching to an unknown user makes the next save fail on the server.
        logIn("nobody" + System.nanoTime() + "@raply.example");
        ActivityUploading refused = Robolectric.buildActivity(ActivityUploading.class, new Intent()
                .putExtra("VIDEO_MODEL", InjectUtils.getGsonObj().toJson(model(new byte[5000], "Refused rap")))).setup().get();
        assertTrue(Backend.idleUntil(refused::isFinishing, 10000));
        // The refused save is shown as a toast beginning with the server's message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unknown user: nobody"));
    }

    /** Runs the upload service on the intent the title screen sent, with a listener bound as the feed binds, until it stops. */
    private ServiceUploadContentV1 upload(Intent intent) {
        ServiceUploadContentV1 service = start(intent);
        // Waits until the service calls stopSelf, failing after a 30000 ms limit.
        assertTrue(Backend.idleUntil(() -> shadowOf(service).isStoppedBySelf(), 30000));
        return service;
    }

    private ServiceUploadContentV1 start(Intent intent) {
        // Fails early if the intent does not target the upload service.
        assertEquals(ServiceUploadContentV1.class.getName(), intent.getComponent().getClassName());
        // Creates the service and delivers the intent through startCommand with flags 0 and start
        // id 1, as the system would after startService.
        ServiceUploadContentV1 service = Robolectric.buildService(ServiceUploadContentV1.class, intent).create().startCommand(0, 1).get();
        // Registers the listener through the service's static getInstanceBindCallback; results and
        // progress texts land in this test's lists.
        ServiceUploadContentV1.getInstanceBindCallback(new ServiceUploadContentV1.IServiceUploadContent() {
            @Override
            public void onComplete(VideoServerModel result) {
                mCompleted.add(result);
            }

            @Override
            public void onProgressUpdate(String text, int progress) {
                mProgress.add(text);
            }
        });
        return service;
    }

    /** The title screen for a take of these bytes, as the preview opens it. */
    private static ActivityVideoTitle titleScreen(byte[] video, String name) throws IOException {
        // The model goes in with a null title; the name is typed into the title field instead, as
        // a user would.
        Intent intent = new Intent().putExtra("VIDEO_MODEL_URL", InjectUtils.getGsonObj().toJson(model(video, null)));
        ActivityVideoTitle title = Robolectric.buildActivity(ActivityVideoTitle.class, intent).setup().get();
        ((EditText) title.findViewById(R.id.editext)).setText(name);
        return title;
    }

    private static VideoConversionModel model(byte[] video, String name) throws IOException {
        // A nanoTime prefix keeps each take's file name distinct within one run.
        String prefix = "a_" + System.nanoTime();
        File file = new File(Environment.getExternalStorageDirectory(), "Raply/videos/" + prefix + ".mp4");
        // Creates the Raply/videos folders first, since Files.write does not create missing
        // parents.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), video);
        VideoConversionModel model = new VideoConversionModel();
        model.setPrefix(prefix);
        model.setMergedRapWithOriginalVoiceVideoPath(file.getAbsolutePath());
        // The length is fixed at 3000 whatever the byte count.
        model.setVideoLength(3000);
        model.setTitle(name);
        BeatsObject beat = new BeatsObject();
        // Every take uses the same beat id and file name.
        beat.setId("beat-1");
        beat.setFileName("Splash.m4a");
        model.setBeatObject(beat);
        return model;
    }

    /**
     * Signs the user up on the server first, so the server accepts the saves that follow.
     */
    private static String signedUp() throws IOException {
        Backend.start();
        String email = "mc" + System.nanoTime() + "@raply.example";
        // The signup body carries only an email and a first name.
        Backend.post(Backend.API + "api/enjoyers/signup", "{\"enjoyer\":{\"emailAddress\":\"" + email + "\",\"firstName\":\"Mc\"}}");
        logIn(email);
        return email;
    }

    /** As FragmentLogin stores a login. */
    private static void logIn(String email) {
        // Starts the backend too, so tests that only log in still have a server.
        Backend.start();
        UserAuth.setUserId(email);
        UserAuth.setEmail(email);
        // The email doubles as user id and auth token.
        UserAuth.setAuthToken(email);
        UserAuth.setIsUserLoggedIn(true);
    }

    private static JsonArray videos(String path) {
        try {
            // The list is the result array of the server's JSON reply.
            return new JsonParser().parse(Backend.get(Backend.API + path)).getAsJsonObject().getAsJsonArray("result");
        } catch (IOException e) {
            // Rethrown unchecked so the method can be called inside the lambdas passed to
            // idleUntil.
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject only(JsonArray videos, String title) {
        // Fails unless the list holds exactly one video.
        assertEquals(1, videos.size());
        JsonObject video = videos.get(0).getAsJsonObject();
        assertEquals(title, video.get("videoTitle").getAsString());
        return video;
    }

    private static byte[] download(String file) throws IOException {
        // Fetches the stored file by the name the server returned in the video record.
        Request request = new Request.Builder().url(Backend.API + "api/media/userContent/download/" + file).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Any status other than 200 fails the test before the body is read.
            assertEquals(200, response.code());
            return response.body().bytes();
        }
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1212);
    }
}
