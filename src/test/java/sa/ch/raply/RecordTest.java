/*
 * Exercises the recording flow under Robolectric: the permission screen, both recorder activities,
 * countdown and take timing, filter swipes, the beat dialog, and the processing that ends in a
 * preview intent. Most tests get a ready recorder from TakeRecorder, advance time with
 * TakeRecorder.idle, read the playing beats from TakeRecorder.playing, and decode the
 * VideoConversionModel carried by the preview intent. State the screens do not show, namely the
 * camera filter index and the recorder's beat list, is read or changed by reflection. The test
 * that sets the Kolkata zone relies on the @After method to reset it.
 */
package sa.ch.raply;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.otaliastudios.cameraview.Camera1;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import sa.ch.raply.adapter.AdapterSelectBeats;
import sa.ch.raply.model.BeatsObject;
import sa.ch.raply.model.VideoConversionModel;
import sa.ch.raply.utils.RaplyUtils;

/** Job 12: the recorder, its beats and the processing of a take. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    @Test
    public void recordsATakeOverTheDefaultBeatAndOpensThePreview() {
        // open(false) gives a recorder without headphones. The counter starts at the default
        // beat's 02:00, and that beat is already playing.
        ActivityRecord record = TakeRecorder.open(false);
        TextView countdown = record.findViewById(R.id.start_counter);
        assertEquals("02:00", ((TextView) record.findViewById(R.id.counter_textView)).getText().toString());
        assertEquals(Collections.singletonList("Splash.m4a"), TakeRecorder.playing());

        // After 100 ms the countdown shows 3, and the beat has been stopped for it.
        record.findViewById(R.id.start_stop).performClick();
        TakeRecorder.idle(100);
        assertEquals("3", countdown.getText().toString());
        assertEquals(Collections.emptyList(), TakeRecorder.playing());
        // The countdown ends about 3000 ms after the tap; then the red square marks recording and
        // the beat plays again.
        TakeRecorder.idle(3000);
        assertEquals(View.VISIBLE, record.findViewById(R.id.red_square).getVisibility());
        assertEquals(Collections.singletonList("Splash.m4a"), TakeRecorder.playing());
        // Worked timing: 100 + 3000 + 1900 = 5000 ms after the first tap, minus the 3000 ms
        // countdown, leaves the 2000 ms take asserted below.
        TakeRecorder.idle(1900);
        record.findViewById(R.id.start_stop).performClick();
        // Processing runs in the background, so the test waits up to 20 s for a queued start. peek
        // leaves the intent in the queue for the next line.
        Backend.idleUntil(() -> shadowOf(record).peekNextStartedActivity() != null, 20000);

        Intent preview = shadowOf(record).getNextStartedActivity();
        assertEquals(ActivityPreview.class.getName(), preview.getComponent().getClassName());
        VideoConversionModel take = TakeRecorder.model(preview);
        // The merged video file is named after the model's prefix.
        assertEquals(take.getPrefix() + ".mp4", new File(take.getMergedRapWithOriginalVoiceVideoPath()).getName());
        // Once processing is done, no file starting with temp_ may remain in external storage.
        assertEquals(0, Environment.getExternalStorageDirectory().list((dir, name) -> name.startsWith("temp_")).length);
        assertEquals(2000, take.getVideoLength());
        assertFalse(take.isHeadphonesConnected());
        assertEquals("Splash.m4a", take.getBeatObject().getFileName());
    }

    @Test
    public void permissionScreenOpensTheRecorderOnlyOnceAllAreGranted() {
        // The request button is reached by its position, as the second child of the screen's root
        // layout.
        ActivityAskPermissions ask = Robolectric.buildActivity(ActivityAskPermissions.class).setup().get();
        ((ViewGroup) ((ViewGroup) ask.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        // Pops the system permission dialog's intent, so the later check sees the recorder start.
        shadowOf(ask).getNextStartedActivity(); // the system's permission dialog
        String[] all = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(all)));
        for (int granted : new int[]{2, 4}) { // a partial grant keeps the user here
            shadowOf(ask.getApplication()).grantPermissions(Arrays.copyOf(all, granted));
            // The results array is all zeros, which equals PERMISSION_GRANTED. Yet two grants
            // (CAMERA and RECORD_AUDIO, the head of all) keep the screen open, so the screen goes
            // by the permissions actually granted, and only all four let it finish.
            ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
            assertEquals(granted == 4, ask.isFinishing());
        }
        // Only the full grant queued the recorder.
        assertEquals(ActivityRecord.class.getName(), shadowOf(ask).getNextStartedActivity().getComponent().getClassName());

        // a recorder whose storage permission is refused closes instead of asking again
        shadowOf(ask.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both recorder classes must ask for storage first and finish when it is refused.
        for (Class<? extends Activity> type : Arrays.asList(ActivityRecord.class, ActivityRecordCameraLib.class)) {
            Activity recorder = Robolectric.buildActivity(type).setup().get();
            ShadowActivity.PermissionsRequest storage = shadowOf(recorder).getLastRequestedPermission();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, storage.requestedPermissions[0]);
            recorder.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            assertTrue(recorder.isFinishing());
        }
    }

    @Test
    public void stoppingRestartingOrLeavingDuringTheCountdownCapturesNothing() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // half an hour off a whole hour
        Backend.start();
        TakeRecorder.watchPlayers();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // This link is how ActivityRecordCameraLib opens from outside, so it is built with the
        // link as its intent.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("raply://raply.example/camera"));
        for (ActivityController<? extends Activity> controller : Arrays.asList(Robolectric.buildActivity(ActivityRecord.class),
                Robolectric.buildActivity(ActivityRecordCameraLib.class, link))) {
            Activity recorder = TakeRecorder.ready(controller.setup().get());
            assertEquals("02:00", ((TextView) recorder.findViewById(R.id.counter_textView)).getText().toString());
            View start = recorder.findViewById(R.id.start_stop);
            // The first tap starts the countdown, and the second, at 1000 ms, falls inside its
            // 3000 ms.
            start.performClick();
            TakeRecorder.idle(1000);
            start.performClick();
            TakeRecorder.idle(3000);
            // Even after the countdown would have ended, nothing records and no beat plays.
            assertEquals(View.GONE, recorder.findViewById(R.id.red_square).getVisibility());
            assertEquals(Collections.emptyList(), TakeRecorder.playing());

            // a restart during the countdown keeps the take that follows it
            start.performClick();
            TakeRecorder.idle(1000);
            recorder.findViewById(R.id.restart_recording).performClick();
            // Worked timing: the restart pauses 1000 ms, counts down for 3000 ms, then records for
            // 700 ms before the stop tap, so the take asserted below is 700 ms give or take 50.
            TakeRecorder.idle(1000 + 3000 + 700);
            start.performClick();
            assertTrue(Backend.idleUntil(() -> shadowOf(recorder).peekNextStartedActivity() != null, 20000));
            assertEquals(700, TakeRecorder.model(shadowOf(recorder).getNextStartedActivity()).getVideoLength(), 50);

            start.performClick();
            TakeRecorder.idle(1000);
            // Leaving mid-countdown: the activity is paused, stopped and destroyed 1000 ms into
            // the countdown, and 3000 ms later no beat may have started.
            controller.pause().stop().destroy();
            TakeRecorder.idle(3000);
            assertEquals(Collections.emptyList(), TakeRecorder.playing());
        }
    }

    @Test
    public void withTheServerUnreachableTheRecorderSaysSoAndKeepsItsBundledBeats() throws Exception {
        Backend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // try-with-resources closes Backend.offline, so the backend is reachable again even if an
        // assert fails.
        try (AutoCloseable offline = Backend.offline()) {
            ActivityRecord record = Robolectric.buildActivity(ActivityRecord.class).setup().get();
            // The toast reports that the server could not be reached, while the beat label still
            // names the bundled Splash beat.
            assertTrue(Backend.idleUntil(() -> ShadowToast.shownToastCount() > 0, 10000));
            assertEquals("Splash", ((TextView) record.findViewById(R.id.audio_name)).getText().toString());
        }
    }

    @After
    public void defaultTimeZone() {
        TimeZone.setDefault(null);
    }

    @Test
    public void withHeadphonesTheVoiceIsSplitOffAndAutoTuned() throws Exception {
        // open(true) starts the recorder as if headphones were plugged in. take records 1500 ms
        // and returns the preview intent.
        ActivityRecord record = TakeRecorder.open(true);
        VideoConversionModel take = TakeRecorder.model(TakeRecorder.take(record, 1500));
        assertTrue(take.isHeadphonesConnected());
        assertTrue(take.isAutoTunningEnabled());
        assertEquals(1500, take.getVideoLength());
        // With headphones, the beat path points at the original Splash file in
        // ORIGINAL_BEATS_DIRECTORY.
        assertEquals(RaplyUtils.ORIGINAL_BEATS_DIRECTORY + "Splash.m4a", take.getRapAudioPath());
        // the voice track: the take's sound only, as long as the take
        List<Track> tracks = MovieCreator.build(take.getOriginalAudioPath()).getTracks();
        // "soun" is the MP4 handler type of an audio track, so a single such track means no
        // picture went into the voice file.
        assertEquals(1, tracks.size());
        assertEquals("soun", tracks.get(0).getHandler());
        // Closes the track before the same file is measured again.
        tracks.get(0).close();
        assertEquals(1500, RaplyUtils.getVideoLength(record, take.getOriginalAudioPath()));
        // the auto-tuned voice made from it by the native filter
        assertArrayEquals(Files.readAllBytes(new File(take.getOriginalAudioPath()).toPath()),
                Files.readAllBytes(new File(take.getFilteredAudioPath()).toPath()));
    }

    @Test
    public void swipesStepFiltersOnlyWhileIdleAndRestartDropsTheTake() throws Exception {
        ActivityRecord record = TakeRecorder.open(false);
        View camera = record.findViewById(R.id.camera_view);
        View tutorial = record.findViewById(R.id.tutorials_layout);
        // The tutorial overlay is visible on first open, and the first swipe dismisses it.
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        int filter = filterPosition();
        // A swipe from x=100 to x=500 steps the filter one way; the reverse swipe steps it back to
        // the starting index.
        swipe(camera, 100, 500);
        assertEquals(View.GONE, tutorial.getVisibility());
        assertNotEquals(filter, filterPosition());
        swipe(camera, 500, 100);
        assertEquals(filter, filterPosition());

        record.findViewById(R.id.start_stop).performClick();
        // 4000 ms puts the recorder 1000 ms into a take, after the 3000 ms countdown; a swipe must
        // then leave the filter alone.
        TakeRecorder.idle(4000);
        swipe(camera, 100, 500);
        assertEquals(filter, filterPosition());
        // restart: the running take is dropped, and after a second the countdown starts again
        record.findViewById(R.id.restart_recording).performClick();
        // At 1100 ms the 1000 ms pause after the restart is over, the countdown shows 3, and the
        // dropped take has produced no preview.
        TakeRecorder.idle(1100);
        TextView countdown = record.findViewById(R.id.start_counter);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals("3", countdown.getText().toString());
        assertNull(shadowOf(record).peekNextStartedActivity());
        // 1100 + 2900 = 4000 ms covers the pause and the countdown, and the extra 700 ms is the
        // new take.
        TakeRecorder.idle(2900 + 700);
        record.findViewById(R.id.start_stop).performClick();
        Backend.idleUntil(() -> shadowOf(record).peekNextStartedActivity() != null, 20000);
        // one preview, of the second take only
        assertEquals(700, TakeRecorder.model(shadowOf(record).getNextStartedActivity()).getVideoLength(), 50);
        // Another second must not bring a late preview for the dropped take.
        TakeRecorder.idle(1000);
        assertNull(shadowOf(record).peekNextStartedActivity());
    }

    @Test
    public void beatDialogDownloadsMissingBeatsPlaysAndSelects() throws Exception {
        ActivityRecord record = TakeRecorder.open(false);
        // Deleting these two bundled beats from the phone makes their rows need a download.
        for (String name : new String[]{"night_drive.wav", "boom_bap.wav"})
            new File(RaplyUtils.ORIGINAL_BEATS_DIRECTORY + name).delete();
        BeatsObject gone = new BeatsObject();
        gone.setBeatName("Gone");
        gone.setFileName("gone.wav");
        gone.setDuration(60);
        // This beat's URL points at a backend file that does not exist, which drives the error
        // path below.
        gone.setBeatURL(Backend.API + "api/beats/file/gone.wav");
        // beatList returns the recorder's own list, so the added beat appears in the dialog as a
        // fifth row.
        beatList(record).add(gone);

        record.findViewById(R.id.audio_name).performClick();
        // 100 ms lets the fragment transaction commit before the dialog is looked up by its tag.
        TakeRecorder.idle(100);
        DialogFragment dialog = (DialogFragment) record.getSupportFragmentManager().findFragmentByTag("DIALOG_SELECT_BEATS_TAG");
        RecyclerView list = dialog.getView().findViewById(R.id.dialog_beats_recyclerview);
        assertEquals(5, list.getAdapter().getItemCount());

        // play a beat that is not on the phone: downloaded, then played
        View nightDrive = row(list, 1);
        // Row 1's beat is missing from the phone, so its play button must download it and then
        // play it.
        nightDrive.findViewById(R.id.play_stop_music).performClick();
        assertTrue(Backend.idleUntil(() -> TakeRecorder.playing().contains("night_drive.wav"), 10000));
        assertEquals(View.GONE, nightDrive.findViewById(R.id.download_imgview).getVisibility());
        nightDrive.findViewById(R.id.play_stop_music).performClick();
        assertEquals(Collections.emptyList(), TakeRecorder.playing());
        // a playing row that scrolling binds to another beat starts idle
        nightDrive.findViewById(R.id.play_stop_music).performClick();
        // Rebinding the playing row's holder to position 3, as scrolling would, must reset its
        // play state.
        AdapterSelectBeats.VH recycled = (AdapterSelectBeats.VH) list.getChildViewHolder(nightDrive);
        ((AdapterSelectBeats) list.getAdapter()).onBindViewHolder(recycled, 3);
        assertFalse(recycled.isPlaying());

        // a beat the server does not have: the error is shown and nothing is written
        row(list, 4).findViewById(R.id.play_stop_music).performClick();
        Backend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        // The backend's 404 shows as a toast, no playable gone.wav is left behind, and the row
        // still offers a download.
        assertEquals("Error from server side with code: 404", ShadowToast.getTextOfLatestToast());
        assertFalse(RaplyUtils.checkBeatIsAvailableToPlay("gone.wav"));
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.download_imgview).getVisibility());

        // tap a row whose beat is missing: downloaded, then selected
        row(list, 2).performClick();
        TextView beat = record.findViewById(R.id.audio_name);
        assertTrue(Backend.idleUntil(() -> "Boom Bap".contentEquals(beat.getText()), 10000));
        // The counter follows the selected beat: 02:00 for Splash, 01:50 for Boom Bap.
        assertEquals("01:50", ((TextView) record.findViewById(R.id.counter_textView)).getText().toString());
        TakeRecorder.idle(100);
        // After 100 ms more, the dialog has been dismissed.
        assertNull(record.getSupportFragmentManager().findFragmentByTag("DIALOG_SELECT_BEATS_TAG"));
    }

    @Test
    public void cameraLibRecorderOpensFromALinkAndBackGoesToTheFeed() {
        TakeRecorder.open(false);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("raply://raply.example/camera"));
        // The package manager resolves the link to ActivityRecordCameraLib, so the manifest routes
        // it there.
        assertEquals(ActivityRecordCameraLib.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ActivityRecordCameraLib recorder = TakeRecorder.ready(Robolectric.buildActivity(ActivityRecordCameraLib.class, link).setup().get());
        VideoConversionModel take = TakeRecorder.model(TakeRecorder.take(recorder, 1000));
        // The camera-lib take is written to disk at the merged path.
        assertTrue(new File(take.getMergedRapWithOriginalVoiceVideoPath()).exists());
        recorder.findViewById(R.id.cross_icon).performClick();
        // The close icon opens the feed.
        assertEquals(ActivityFeeds.class.getName(), shadowOf(recorder).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the current filter index from the Camera1 singleton by reflection; the swipe checks
     * compare it before and after.
     */
    private static int filterPosition() throws Exception {
        Field field = Camera1.class.getDeclaredField("mFilterPosition");
        field.setAccessible(true);
        return field.getInt(Camera1.getInstance());
    }

    /**
     * Sends down, move and up events at y=400, 10 ms apart and sharing down time t. The move sits
     * at the midpoint, for example 300 for a swipe from 100 to 500.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 400, 0));
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<BeatsObject> beatList(ActivityRecord record) throws Exception {
        Field field = ActivityRecord.class.getDeclaredField("mBeatList");
        field.setAccessible(true);
        return (ArrayList<BeatsObject>) field.get(record);
    }

    /**
     * Scrolls to the row and idles 50 ms so that it gets laid out;
     * findViewHolderForAdapterPosition only finds rows that are laid out.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        TakeRecorder.idle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
