/*
 * Drives the profile screens under Robolectric against the test backend. Each test seeds users,
 * videos and views through the VideoTest helpers and the backend's HTTP API. It then opens a
 * screen the way the app starts it, waits for the asynchronous load, and checks texts and started
 * intents. Backend.start runs before every test, and the default time zone is reset after each one
 * because the own-profile test changes it. The upload test also starts the upload service and
 * holds its background split in a list, then steps the main looper one task at a time so it can
 * record each progress label the grid shows.
 */
package sa.ch.raply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sa.ch.raply.VideoTest.field;
import static sa.ch.raply.VideoTest.login;
import static sa.ch.raply.VideoTest.signUp;
import static sa.ch.raply.VideoTest.text;
import static sa.ch.raply.VideoTest.unique;
import static sa.ch.raply.VideoTest.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import sa.talrolor.base.retrofit.VideoServerModel;
import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.utils.UserAuth;
import sa.ch.raply.model.BeatsObject;
import sa.ch.raply.model.VideoConversionModel;
import sa.ch.raply.utils.RaplyUtils;

/**
 * Jobs 9 and 10: another user's profile (his details, public videos only) and my own profile
 * (stats, all my videos, upload progress, logout, leaderboard, record).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Gives the upload test a fresh folder for its fake take file; JUnit deletes the folder after
     * each test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Before
    public void setUp() {
        // Runs before each test so the seeding calls and the screens reach a running backend.
        Backend.start();
    }

    @After
    public void defaultTimeZone() {
        // Passing null makes the JVM fall back to the system zone, so a zone set by one test does
        // not leak into the next.
        TimeZone.setDefault(null);
    }

    @Test
    public void otherProfileShowsHisDetailsAndPublicVideosOnly() throws Exception {
        String other = unique("oz");
        signUp(other, "Oz", "Other");
        // Only the public video may reach the other user's grid; the private one is seeded to show
        // that it is left out.
        VideoServerModel shown = video(other, "Public bars", true);
        video(other, "Secret bars", false);
        // Two recorded views, so both the profile total and the tile must read 2.
        view(shown.getId());
        view(shown.getId());
        // Logging in as a different account makes this a visit to someone else's profile rather
        // than one's own.
        login("visitor");

        // ActivityOtherProfile.openActivity is called on a plain host activity, and the intent it
        // queues is replayed into the real screen, so the test uses exactly the extras the app
        // puts in that intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityOtherProfile.openActivity(host, other);
        ActivityOtherProfile activity = Robolectric.buildActivity(ActivityOtherProfile.class, shadowOf(host).getNextStartedActivity()).setup().get();
        View root = activity.getWindow().getDecorView();
        RecyclerView grid = activity.findViewById(R.id.feed_rv);
        // The name, the adapter and the laid-out child arrive asynchronously, so they are checked
        // together within the 10000 ms limit. Exactly one child proves the private video was
        // filtered out.
        assertTrue(Backend.idleUntil(() -> text(root, R.id.user_name).equals("Oz\nOther") && grid.getAdapter() != null
                && grid.getChildCount() == 1, 10000));
        // The count and rank are read back from the backend's details rather than fixed, because
        // rank depends on every user stored on the backend.
        JsonObject details = details(other);
        assertEquals(details.get("count").getAsString(), text(root, R.id.videos_count));
        assertEquals("00m 06s", text(root, R.id.rapping_time));
        // The expected label is the server's raw rank passed through RaplyUtils.getFormatedRank.
        assertEquals(RaplyUtils.getFormatedRank(details.get("rank").getAsInt()), text(root, R.id.rank));
        assertEquals("2", text(root, R.id.views));
        assertEquals(1, grid.getAdapter().getItemCount());
        View item = grid.getChildAt(0);
        assertEquals("Public bars", text(item, R.id.adapter_feed_title));
        assertEquals("2 views", text(item, R.id.adapter_feed_views));

        // Tapping the tile must open the multi-video pager, with the tapped video's id inside its
        // VIDEOS_IK extra.
        item.performClick();
        Intent pager = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMultiVideoDetails.class.getName(), pager.getComponent().getClassName());
        assertTrue(pager.getStringExtra("VIDEOS_IK").contains(shown.getId()));
    }

    @Test
    public void myProfileShowsStatsAndAllMyVideosAndItsButtonsWork() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // half an hour off a whole hour
        // The logged-in account owns both seeded videos, so its own profile must also list the
        // private one.
        String me = login("me");
        VideoServerModel shown = video(me, "Out there", true);
        video(me, "Draft bars", false);
        view(shown.getId());

        ActivityProfile activity = openProfile();
        View root = activity.getWindow().getDecorView();
        RecyclerView grid = activity.findViewById(R.id.feed_rv);
        // Two children this time, because the owner sees private videos as well as public ones.
        assertTrue(Backend.idleUntil(() -> text(root, R.id.user_name).equals("me\nTester") && grid.getAdapter() != null
                && grid.getChildCount() == 2, 10000));
        // The count of 2 includes the draft, unlike the other-profile grid, which shows one video.
        assertEquals("2", text(root, R.id.videos_count));
        // The loading bar must be hidden once the data has arrived.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("00m 06s", text(root, R.id.rapping_time));
        assertEquals(RaplyUtils.getFormatedRank(details(me).get("rank").getAsInt()), text(root, R.id.rank));
        // Only the public video received a view, so the total is 1.
        assertEquals("1", text(root, R.id.views));
        // newest first: the private one shows as a draft, without a view count
        View draft = grid.getChildAt(0);
        assertEquals("Draft bars", text(draft, R.id.adapter_feed_title));
        assertEquals(View.VISIBLE, draft.findViewById(R.id.adapter_feed_draft).getVisibility());
        assertEquals(View.GONE, draft.findViewById(R.id.adapter_feed_views).getVisibility());
        // The public tile comes second and keeps its view count; the label has no singular form,
        // hence "1 views".
        assertEquals("1 views", text(grid.getChildAt(1), R.id.adapter_feed_views));
        // a tap while the grid is being rebuilt is dropped
        grid.getAdapter().notifyDataSetChanged();
        draft.performClick();
        // Null here means the click queued no intent at all.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Each getNextStartedActivity call removes the intent it returns, so every click below is
        // checked against its own intent only.
        activity.findViewById(R.id.rank_layout).performClick();
        assertEquals(ActivityLeaderBoard.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_feed).performClick();
        // The feed button leads to the permission screen, which is the way into recording.
        assertEquals(ActivityAskPermissions.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.logout).performClick();
        // Logout both clears the stored login and closes the screen.
        assertFalse(UserAuth.isLogin());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myProfileFollowsAnUploadUntilItsVideoIsSaved() throws Exception {
        String me = login("uploader");
        // the take splits into 5 parts, 3 go out at once; the split waits until released
        File take = mFolder.newFile("take.mp4");
        // Writes 4 MiB plus 100 bytes of zeros; the comment above states that this size yields
        // five parts.
        try (FileOutputStream out = new FileOutputStream(take)) {
            out.write(new byte[4 * 1024 * 1024 + 100]);
        }
        List<Runnable> split = new ArrayList<>();
        // Robolectric's AsyncTask executor is replaced by split::add, so the service's background
        // work is collected instead of run until split.forEach releases it. It must be set before
        // the service starts.
        ShadowPausedAsyncTask.overrideExecutor(split::add);
        // The model carries the take path, a nanoTime prefix so that runs do not collide, the
        // title checked on the finished tile, the public flag, a 4000 ms length and the beat's id
        // and file name.
        VideoConversionModel model = new VideoConversionModel();
        model.setMergedRapWithOriginalVoiceVideoPath(take.getAbsolutePath());
        model.setPrefix("up" + System.nanoTime());
        model.setTitle("Fresh upload");
        model.setIsPublic(true);
        model.setVideoLength(4000);
        BeatsObject beat = new BeatsObject();
        beat.setId("1");
        beat.setFileName("Splash.m4a");
        model.setBeatObject(beat);
        // The model travels as JSON under VIDEO_MODEL, serialised with the Gson instance from
        // InjectUtils.getGsonObj.
        Intent start = new Intent().putExtra("VIDEO_MODEL", InjectUtils.getGsonObj().toJson(model));
        // startCommand(0, 1) passes no flags and start id 1, so the upload is already running
        // before any profile exists and the profile has to find it by binding.
        Robolectric.buildService(ServiceUploadContentV1.class, start).create().startCommand(0, 1);

        ActivityProfile activity = openProfile();
        RecyclerView grid = activity.findViewById(R.id.feed_rv);
        // field reads the activity's mUploadServiceObject reflectively; a non-null value means the
        // profile holds the upload service.
        assertTrue(Backend.idleUntil(() -> field(activity, "mUploadServiceObject") != null && grid.getAdapter() != null, 10000));
        // a pull to refresh after the service is bound puts the upload first in the grid
        activity.onRefresh();
        assertTrue(Backend.idleUntil(() -> grid.getChildCount() == 1
                && grid.getChildAt(0).findViewById(R.id.uploading_view).getVisibility() == View.VISIBLE, 10000));
        // While the split is still held, the tile reads the gathering stage at 0%.
        assertEquals("Video - Gathering Info - 0%", text(grid.getChildAt(0), R.id.upload_video_textview));

        // one main-looper task at a time, so every progress line the grid shows is seen
        List<String> progress = new ArrayList<>();
        // Releasing the held split lets the parts be produced, and the upload then reports back
        // through main-looper tasks.
        split.forEach(Runnable::run);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        // The loop ends when the uploading overlay hides or after 20 s of wall time. While the
        // looper is empty it sleeps 5 ms so background threads can post more work.
        while (grid.getChildAt(0).findViewById(R.id.uploading_view).getVisibility() == View.VISIBLE
                && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(5);
                continue;
            }
            // Running a single task and reading the label after it catches stages that a full idle
            // would skip; each new label is kept once, in order of appearance.
            looper.runOneTask();
            String line = text(grid.getChildAt(0), R.id.upload_video_textview);
            if (!progress.contains(line))
                progress.add(line);
        }
        // Worked example: with three of five parts sent together, the label jumps from 0/5 to 3/5,
        // which is 60%, and the fourth part gives 80%. The fifth part ends the upload and hides
        // the overlay, so no 5/5 line appears. The sublist starts at the 0/5 line so that earlier
        // gathering labels are ignored.
        assertEquals(Arrays.asList("Uploading Video - 0/5 - 0%", "Uploading Video - 3/5 - 60%", "Uploading Video - 4/5 - 80%"),
                progress.subList(progress.indexOf("Uploading Video - 0/5 - 0%"), progress.size()));
        // Once uploaded, the same tile shows the saved video's title.
        assertEquals("Fresh upload", text(grid.getChildAt(0), R.id.adapter_feed_title));
        // The backend's list of this user's videos must contain the new title; the response
        // doubles as the failure message.
        String mine = Backend.get(Backend.API + "api/videos/user/" + me);
        assertTrue(mine, mine.contains("Fresh upload"));
    }

    /**
     * Starts ActivityProfile from the very intent ActivityProfile.openActivity queues on a
     * throwaway host, and returns the screen after setup.
     */
    private static ActivityProfile openProfile() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityProfile.openActivity(host);
        return Robolectric.buildActivity(ActivityProfile.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /**
     * Records one view through the backend's views endpoint; the asserts show that each call
     * raises that video's count by one.
     */
    private static void view(String videoId) throws IOException {
        VideoTest.put("api/videos/views", "{\"userId\":\"\",\"videoId\":\"" + videoId + "\"}");
    }

    /**
     * Fetches the user's details from the backend and returns the "result" object, from which the
     * tests read "count" and "rank".
     */
    private static JsonObject details(String email) throws IOException {
        return new JsonParser().parse(Backend.get(Backend.API + "api/enjoyers/" + email + "/details"))
                .getAsJsonObject().getAsJsonObject("result");
    }
}
